/*
 * Checks that a Settings built by its builder keeps the later value when a key is put twice, drops
 * entries whose value is null, and gives values back as strings. It also checks that the numeric
 * getters fall back to the default when a key is missing or its text does not parse.
 */
package com.jalbevo.teneo.manager.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalbevo.teneo.manager.entity.Setting;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void mergeOverwritesAndPutAllSkipsNullValues() {
        Settings base = Settings.builder().put("a", 1).put("b", "x").build();
        Settings merged = Settings.builder().put(base)
                .putAll(Arrays.asList(new Setting("b", "y"), new Setting("c", null))).build();

        assertEquals("1", merged.get("a"));
        assertEquals("y", merged.get("b"));
        assertFalse(merged.getAsMap().containsKey("c"));
        assertEquals("a=1;b=y;", merged.toDelimitedString(';'));
    }

    @Test
    void typedGettersFallBackToDefaults() {
        Settings settings = Settings.builder().put("int", "2.5").put("long", 7L).put("flag", "yes")
                .put("double", 1.5).build();

        assertEquals(9, settings.getAsInt("int", 9));
        assertEquals(7L, settings.getAsLong("long", 0L));
        assertEquals(1.5, settings.getAsDouble("double", 0.0));
        assertEquals(3, settings.getAsInt("missing", 3));
        // A present value other than true reads as false here, not as the default.
        assertFalse(settings.getAsBoolean("flag", true));
        assertEquals(true, settings.getAsBoolean("missing", true));
        assertNull(settings.get("missing"));
    }
}
