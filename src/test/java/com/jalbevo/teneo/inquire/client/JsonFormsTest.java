/*
 * Checks that ClientApi.objectMapper writes and reads the client's messages and models without
 * losing their kind. AggregationMethod and AugmenterAction subtypes come back as the same
 * subclass, and query messages keep their rows and configuration. A Guava Table is written as rows
 * and read back as one. Most checks go through roundTrip, which writes and reads a value against
 * one TypeReference, so both sides use the same declared type.
 */
package com.jalbevo.teneo.inquire.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalbevo.teneo.inquire.api.models.AdornerModel;
import com.jalbevo.teneo.inquire.api.models.AggregatorModel;
import com.jalbevo.teneo.inquire.api.models.AugmenterAction;
import com.jalbevo.teneo.inquire.api.models.DeleteAdornerAction;
import com.jalbevo.teneo.inquire.api.models.DeleteAggregatorAction;
import com.jalbevo.teneo.inquire.api.models.SaveAdornerAction;
import com.jalbevo.teneo.inquire.api.models.SaveAggregatorAction;
import com.jalbevo.teneo.inquire.api.models.UpdateAugmentersAction;
import com.jalbevo.teneo.inquire.api.shared.ExecutionConfiguration;
import com.jalbevo.teneo.inquire.api.shared.messages.AggregationMethod;
import com.jalbevo.teneo.inquire.api.shared.messages.AggregationMethod.OrderKey;
import com.jalbevo.teneo.inquire.api.shared.messages.FinalResult;
import com.jalbevo.teneo.inquire.api.shared.messages.PartialUpdate;
import com.jalbevo.teneo.inquire.api.shared.messages.StartExecution;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The JSON forms that ClientApi's object mapper reads and writes.
 */
class JsonFormsTest {

    /**
     * Writes with a writer bound to the same TypeReference that reads, so a list of a polymorphic
     * base type is handled as that base type in both directions; any value that cannot make the
     * trip fails the test with the mapper's exception.
     */
    private <T> T roundTrip(Object value, TypeReference<T> type) throws Exception {
        return ClientApi.objectMapper.readValue(ClientApi.objectMapper.writerFor(type).writeValueAsString(value), type);
    }

    @Test
    void aggregationMethodsKeepTheirKind() throws Exception {
        // A descending key is used so the assertion after the trip shows that order keys and their
        // direction survive inside the Append form.
        OrderKey key = new OrderKey("count", OrderKey.Direction.descending);
        // The three factories give three different subclasses, and list order is kept through the
        // trip, so indexes 0, 1 and 2 must come back as Append, Replace and Upsert.
        List<AggregationMethod> methods = roundTrip(Arrays.asList(AggregationMethod.append(key),
                AggregationMethod.replace(), AggregationMethod.upsert(ImmutableList.of(key), ImmutableList.of("id"))),
                new TypeReference<List<AggregationMethod>>() {});

        assertInstanceOf(AggregationMethod.Append.class, methods.get(0));
        assertEquals(OrderKey.Direction.descending, methods.get(0).getOrderKeys().iterator().next().getDirection());
        assertInstanceOf(AggregationMethod.Replace.class, methods.get(1));
        // getKeys is copied into an ArrayList so the comparison is element by element, whatever
        // collection type the mapper rebuilt.
        assertEquals(ImmutableList.of("id"), Lists.newArrayList(((AggregationMethod.Upsert) methods.get(2)).getKeys()));
    }

    @Test
    void queryMessagesCarryRowsAndConfiguration() throws Exception {
        // The null argument shows that a StartExecution with that field empty still makes the
        // trip; rows are maps from column name to value.
        StartExecution start = roundTrip(new StartExecution("q1", "lds", "la s.id", 5, null, "la",
                new ExecutionConfiguration(ExecutionConfiguration.TimeEstimate.immediate),
                ImmutableList.of(ImmutableMap.of("s.id", "a"))), new TypeReference<StartExecution>() {});
        assertEquals(ExecutionConfiguration.TimeEstimate.immediate, start.getExecutionConfiguration().getTimeEstimate());
        // getResult is copied into a list so the rows compare by content against the
        // ImmutableList.
        assertEquals(ImmutableList.of(ImmutableMap.of("s.id", "a")), Lists.newArrayList(start.getResult()));

        PartialUpdate partial = roundTrip(new PartialUpdate("q1", "lds", "la s.id", 5,
                ImmutableList.of(ImmutableMap.of("s.id", "b")), AggregationMethod.append()),
                new TypeReference<PartialUpdate>() {});
        // append() with no order keys still comes back as Append rather than being read as some
        // other method.
        assertInstanceOf(AggregationMethod.Append.class, partial.getAggregationMethod());
        assertEquals("b", partial.getResult().iterator().next().get("s.id"));
        // A FinalResult built with no arguments has a null result, and its toString ends with that
        // field.
        assertTrue(new FinalResult().toString().endsWith("result=null}"));
    }

    @Test
    void tableIsWrittenAsRowsAndReadBack() throws Exception {
        // Rows 7 and 9 are written but read back as rows 0 and 1, so row keys are not kept; rows
        // are renumbered by position when read.
        Table<Integer, String, Object> table = HashBasedTable.create();
        table.put(7, "name", "x");
        table.put(7, "count", 2);
        table.put(9, "ratio", 0.5);

        String json = ClientApi.objectMapper.writeValueAsString(table);
        @SuppressWarnings("unchecked")
        Table<Integer, String, Object> read = ClientApi.objectMapper.readValue(json, Table.class);
        // Row 7 is expected at index 0 and row 9 at index 1, so the test relies on rows being
        // written in insertion order.
        Map<String, Object> first = read.row(0), second = read.row(1);

        assertEquals(ImmutableMap.of("name", "x", "count", 2), first);
        assertEquals(ImmutableMap.of("ratio", 0.5), second);

        // Of the four fields only "at" and "ok" survive; the null value and the array with a
        // nested object are dropped while reading, and Guava tables reject null values in any
        // case.
        @SuppressWarnings("unchecked")
        Table<Integer, String, Object> unmapped = ClientApi.objectMapper.readValue(
                "[{\"a\":null,\"tags\":[1,{\"b\":2}],\"at\":1700000000000,\"ok\":true}]", Table.class);
        // The number is beyond int range, so it is expected back as a Long, hence the L suffix.
        assertEquals(ImmutableMap.of("at", 1700000000000L, "ok", true), unmapped.row(0));
        assertEquals(1, unmapped.rowKeySet().size());
    }

    @Test
    void augmenterActionsReadBackByTheirTypeIds() throws Exception {
        // The adorner has an id and the aggregator none; the expected descriptions pair these with
        // "Update" and "Create".
        AdornerModel adorner = new AdornerModel("a1", "Adorner");
        AggregatorModel aggregator = new AggregatorModel(null, "Aggregator");
        // Five different subtypes go through as AugmenterAction; each must be rebuilt from the
        // type id written with it.
        List<AugmenterAction> actions = roundTrip(Arrays.asList(new SaveAdornerAction("lds", adorner),
                new DeleteAdornerAction("lds", adorner), new SaveAggregatorAction("lds", aggregator),
                new DeleteAggregatorAction("lds", aggregator), new UpdateAugmentersAction("lds")),
                new TypeReference<List<AugmenterAction>>() {});

        assertEquals(Arrays.asList("Update adorner Adorner", "Delete adorner Adorner from lds",
                "Create aggregator Aggregator", "Delete aggregator Aggregator from lds", "Update augmenters for lds"),
                Lists.transform(actions, AugmenterAction::getDescription));
        // Both save actions report TYPE_SAVE, both deletes TYPE_DELETE, and UpdateAugmentersAction
        // reports TYPE_PERFORM.
        assertEquals(Arrays.asList(AugmenterAction.TYPE_SAVE, AugmenterAction.TYPE_DELETE, AugmenterAction.TYPE_SAVE,
                AugmenterAction.TYPE_DELETE, AugmenterAction.TYPE_PERFORM),
                Lists.transform(actions, AugmenterAction::getActionType));
        // The two delete actions share TYPE_DELETE, so this class check shows the concrete subtype
        // itself is restored, not only the action type.
        assertInstanceOf(DeleteAdornerAction.class, actions.get(1));
    }
}
