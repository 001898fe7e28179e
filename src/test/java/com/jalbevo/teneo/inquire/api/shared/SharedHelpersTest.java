/*
 * Unit tests for the shared helper types, each run directly with no server. They cover
 * BoundValue's map form and ordering, CommandResult.join, ExecutionProgress.merge, CompressionUtil
 * round trips and ConfidentialUtil.removeIPs.
 */
package com.jalbevo.teneo.inquire.api.shared;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SharedHelpersTest {

    @Test
    void boundValueMapFormAndOrdering() {
        BoundValue stamped = new BoundValue(100L, "v");
        assertEquals(ImmutableMap.of("ts", 100L, "v", "v"), stamped.toMap());
        assertEquals(stamped, BoundValue.fromMap(stamped.toMap()));
        Map<String, Object> unstamped = BoundValue.nullValue().toMap();
        // Key order is asserted, so toMap must put ts before v even when ts is null.
        assertEquals(Arrays.asList("ts", "v"), Lists.newArrayList(unstamped.keySet()));
        assertNull(unstamped.get("ts"));

        BoundValue newer = new BoundValue(200L, "n");
        BoundValue none = new BoundValue(null, "x");
        List<BoundValue> values = Lists.newArrayList(stamped, newer, none);
        // Sorting puts the value without a timestamp first, then the higher timestamp before the
        // lower: 200 comes before 100.
        Collections.sort(values);
        assertEquals(Arrays.asList(none, newer, stamped), values);
        // The payloads differ, yet the comparison gives 0, so compareTo looks only at the
        // timestamps here.
        assertEquals(0, none.compareTo(BoundValue.nullValue()));
    }

    @Test
    void commandResultJoin() {
        Map<String, BoundValue> row1 = ImmutableMap.of("a", new BoundValue(null, 1));
        Map<String, BoundValue> row2 = ImmutableMap.of("a", new BoundValue(null, 2));
        CommandResult first = new CommandResult(true, ImmutableList.of(row1));
        CommandResult second = new CommandResult(false, ImmutableList.of(row2));

        CommandResult joined = CommandResult.join(first, second);
        // The joined result counts as a success only if both inputs succeeded; its rows are
        // concatenated in argument order.
        assertFalse(joined.isSuccess());
        assertEquals(ImmutableList.of(row1, row2), joined.getResult());
        // A null side is skipped, and joining two nulls yields null rather than an empty result.
        assertEquals(ImmutableList.of(row2), CommandResult.join(null, second).getResult());
        assertNull(CommandResult.join(null, null));
    }

    @Test
    void executionProgressMergeAddsUpAndSkipsNulls() {
        ExecutionProgress a = new ExecutionProgress(1, 2, 3, 4, 5, 6, 10.0, 0.5);
        ExecutionProgress b = new ExecutionProgress(10, 20, 30, 40, 50, 60, 20.0, 1.5);

        // Null entries are skipped and every field is added: counts give 1 + 10 = 11, the mean
        // 10.0 + 20.0 = 30.0 and the variance 0.5 + 1.5 = 2.0.
        ExecutionProgress merged = ExecutionProgress.merge(Arrays.asList(a, null, b));
        assertEquals(11, merged.getSeenResults());
        assertEquals(22, merged.getSeenSessions());
        assertEquals(33, merged.getTotalSessions());
        assertEquals(44, merged.getPagesProcessed());
        assertEquals(55, merged.getEstimatedPages());
        assertEquals(66, merged.getLastExecutionTime());
        assertEquals(30.0, merged.getMeanExecutionTime());
        assertEquals(2.0, merged.getExecutionTimeVariance());
    }

    @Test
    void compressionRoundTrips() throws Exception {
        // The non-ASCII character checks that both the byte and the String overloads keep UTF-8
        // content intact.
        byte[] bytes = "bytes \u00e9".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(bytes, CompressionUtil.decompress(CompressionUtil.compress(bytes)));
        assertEquals("text \u00e9", CompressionUtil.decompress(CompressionUtil.compress("text \u00e9")));
    }

    @Test
    void removeIPsScrubsAddressesAndPorts() {
        // An IPv4 address with a port becomes xxx.xxx.xxx.xxx:ppp, and one without a port becomes
        // just the address mask.
        assertEquals("node xxx.xxx.xxx.xxx:ppp down, xxx.xxx.xxx.xxx up",
                ConfidentialUtil.removeIPs("node 203.0.113.5:9042 down, 203.0.113.5 up"));
        // An IPv6 address is replaced by the same IPv4-shaped mask.
        assertEquals("at xxx.xxx.xxx.xxx",
                ConfidentialUtil.removeIPs("at FE80:0:0:0:202:B3FF:FE1E:8329"));
        assertEquals("no address here", ConfidentialUtil.removeIPs("no address here"));
        // Only the dotted address is masked; a plain run of digits is left untouched.
        assertEquals("xxx.xxx.xxx.xxx rejected order 10718293",
                ConfidentialUtil.removeIPs("10.1.2.3 rejected order 10718293"));
    }
}
