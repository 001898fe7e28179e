package com.jalbevo.teneo.inquire.api.shared.messages;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeId;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.Serializable;

/**
 * Partial data aggregation strategies.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property = "method", visible=true)
@JsonSubTypes({
        // The "method" property selects the subtype by the METHOD constants. Renaming a constant
        // changes the JSON, and previously written messages then stop deserializing.
        @JsonSubTypes.Type(value= AggregationMethod.Append.class, name = AggregationMethod.Append.METHOD),
        @JsonSubTypes.Type(value= AggregationMethod.Replace.class, name = AggregationMethod.Replace.METHOD),
        @JsonSubTypes.Type(value= AggregationMethod.Upsert.class, name = AggregationMethod.Upsert.METHOD)
})
public abstract class AggregationMethod implements Serializable {

    protected final Iterable<OrderKey> orderKeys;

    protected AggregationMethod(Iterable<OrderKey> orderKeys) {
        this.orderKeys = orderKeys;
    }

    // Defaults to an empty list of order keys, not null.
    protected AggregationMethod() {
        this.orderKeys = ImmutableList.of();
    }

    // @JsonTypeId writes this value as the "method" type property. @JsonIgnore keeps it from being
    // written a second time as an ordinary property.
    @JsonTypeId @JsonIgnore
    public abstract String getMethod();

    /**
     * The order with which the results must be presented.
     * @return Order keys or {@code null} if no order specified.
     */
    public Iterable<OrderKey> getOrderKeys() { return orderKeys; }

    // Shared instances returned whenever no order keys are given.
    private static AggregationMethod APPEND = new Append(ImmutableList.<OrderKey>of());
    private static AggregationMethod REPLACE = new Replace(ImmutableList.<OrderKey>of());

    /**
     * Append results to the main collection. The order of rows is the order in which they come from the stream.
     * @see #append(Iterable)
     */
    public static AggregationMethod append(OrderKey... orderKeys) {
        // Varargs are copied into an ImmutableList, so later writes to the caller's array do not
        // reach the method.
        return orderKeys.length == 0 ? APPEND : append(ImmutableList.copyOf(orderKeys));
    }

    /**
     * Append results to the main collection. The order of rows is the order in which they come from the stream.
     */
    public static AggregationMethod append(Iterable<OrderKey> orderKeys) {
        // An empty iterable yields the shared APPEND. Otherwise the given iterable is stored as
        // passed.
        return Iterables.isEmpty(orderKeys) ? APPEND : new Append(orderKeys);
    }

    /**
     * Replace the main collection as received from the stream. The order is the last batch order if available.
     * @see #replace(Iterable)
     */
    public static AggregationMethod replace(OrderKey... orderKeys) {
        return orderKeys.length == 0 ? REPLACE : replace(ImmutableList.copyOf(orderKeys));
    }

    /**
     * Replace the main collection as received from the stream. The order is the last batch order if available.
     */
    public static AggregationMethod replace(Iterable<OrderKey> orderKeys) {
        // An empty iterable yields the shared REPLACE. Otherwise the given iterable is stored as
        // passed.
        return Iterables.isEmpty(orderKeys) ? REPLACE : new Replace(orderKeys);
    }

    /**
     * Update and insert items received from the stream into the main collection
     * identified by provided {@code keys}.
     */
    public static AggregationMethod upsert(Iterable<OrderKey> orderKeys, Iterable<String> keys) {
        // Unlike append and replace, this has no shared instance and no empty check. Both
        // iterables are stored as passed.
        return new Upsert(orderKeys, keys);
    }

    /**
     * Append results to the main collection. The order of rows is the order in which they come from the stream.
     * @see #append(Iterable)
     */
    public static class Append extends AggregationMethod {

        static final String METHOD = "append";

        @JsonCreator
        public Append(@JsonProperty("orderKeys") Iterable<OrderKey> orderKeys) {
            super(orderKeys);
        }

        public Append() {
        }

        @Override
        public String getMethod() {
            return METHOD;
        }
    }

    /**
     * Replace the main collection as received from the stream. The order is the last batch order if available.
     * @see #replace(Iterable)
     */
    public static class Replace extends AggregationMethod {

        static final String METHOD = "replace";

        @JsonCreator
        public Replace(@JsonProperty("orderKeys") Iterable<OrderKey> orderKeys) {
            super(orderKeys);
        }

        public Replace() {
        }

        @Override
        public String getMethod() {
            return METHOD;
        }
    }

    /**
     * Update and insert items received from the stream into the main collection
     * identified by provided {@link #keys}.
     */
    public static class Upsert extends AggregationMethod {

        static final String METHOD = "upsert";
        private final Iterable<String> keys;

        @JsonCreator
        public Upsert(@JsonProperty("orderKeys") Iterable<OrderKey> orderKeys,
                      @JsonProperty("keys") Iterable<String> keys) {
            super(orderKeys);
            this.keys = keys;
        }

        /**
         * Leaves keys null and order keys empty.
         */
        public Upsert() {
            super();
            this.keys = null;
        }

        public Iterable<String> getKeys() {
            return keys;
        }

        @Override
        public String getMethod() {
            return METHOD;
        }
    }

    // One ordering column together with its direction.
    public static class OrderKey implements Serializable {

        /**
         * Key column.
         */
        private final String key;

        /**
         * Order direction.
         */
        private final Direction direction;

        @JsonCreator
        public OrderKey(@JsonProperty("key") String key, @JsonProperty("direction") Direction direction) {
            this.key = key;
            this.direction = direction;
        }

        /**
         * No-argument constructor.
         */
        public OrderKey() {
            // Both key and direction stay null.
            this(null, null);
        }

        public String getKey() {
            return key;
        }

        public Direction getDirection() {
            return direction;
        }

        /**
         * The order direction.
         */
        public static enum  Direction {
            /**
             * Jackson writes enum constants by name, so these lower-case names are the JSON
             * values.
             */
            ascending, descending
        }
    }
}
