package com.jalbevo.teneo.inquire.api.shared;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Pairs a value of any type with an optional epoch timestamp, so values can be sorted newest first
 * and converted to and from a two-entry map under the keys "ts" and "v". equals and hashCode look
 * only at the value, while compareTo looks only at the timestamp. As a result, two values with
 * different timestamps can be equal yet still sort apart.
 */
public class BoundValue implements Comparable<BoundValue>, Serializable {

  /**
   * Reversed natural order of Long, so a larger, newer timestamp compares as smaller and sorts
   * first.
   */
  private final static Ordering<Long> ordering = Ordering.<Long>natural().reverse();

  private final Long timestamp;
  private final Object value;

  public BoundValue(Long timestamp, Object value) {
    this.timestamp = timestamp;
    this.value = value;
  }

  public boolean isType(Class type) {
    // False for a null value; true for subclasses too, so an Integer value passes
    // isType(Number.class).
    return value != null && type.isAssignableFrom(value.getClass());
  }

  public boolean isNullValue() {
    return value == null;
  }

  public boolean isIterable() {
    return !isNullValue() && isType(Iterable.class);
  }

  public <V> V getValue() {
    // Unchecked cast, so a wrong type fails with ClassCastException where the caller assigns the
    // result, not here.
    return (V) value;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public DateTime getTimestampAsDateTime() {
    // A Long argument selects Joda's Object-instant constructor, and Joda reads a null instant
    // there as the current time.
    return new DateTime(timestamp, DateTimeZone.UTC);
  }

  public boolean isNullTimestamp() {
    return timestamp == null;
  }

  /**
   * The ordering is reversed, so the newest timestamp comes first: 200 sorts before 100. A value
   * without a timestamp sorts ahead of one that has a timestamp, and two without one compare equal.
   */
  @Override
  public int compareTo(BoundValue o) {
    int c;
    if (this.timestamp != null && o.timestamp != null) {
      c = ordering.compare(timestamp, o.timestamp);
    } else if (this.timestamp == null && o.timestamp != null) {
      c = -1;
    } else if (this.timestamp != null) {
      c = 1;
    } else {
      c = 0;
    }
    return c;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Only value feeds the hash, matching equals, which also ignores timestamp.
    hash = 53 * hash + Objects.hashCode(this.value);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final BoundValue other = (BoundValue) obj;
    if (!Objects.equals(this.value, other.value)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    if (!isNullValue()) {
      // Returns null itself, not the text "null", when the value is null.
      return value.toString();
    } else {
      return null;
    }
  }

  public Map<String, Object> toMap() {
    return toMap(getTimestamp(), getValue());
  }

  public static Map<String, Object> toMap(Long timestamp, Object value) {
    Map<String, Object> map;
    // Guava's ImmutableMap rejects nulls, so it is used only when both parts are present.
    // Otherwise a LinkedHashMap with capacity 2 and load factor 1 keeps the order "ts" then "v"
    // and accepts nulls. Only this second kind of map can be modified.
    if (timestamp != null && value != null) {
      map = ImmutableMap.of(TIME_FIELD, timestamp, VALUE_FIELD, value);
    } else {
      map = new LinkedHashMap<>(2, 1);
      map.put(TIME_FIELD, timestamp);
      map.put(VALUE_FIELD, value);
    }
    return map;
  }

  public static BoundValue fromMap(Map<String, Object> map) {
    // A missing key gives null. A "ts" entry that is not a Long throws ClassCastException.
    return new BoundValue((Long) map.get(TIME_FIELD), map.get(VALUE_FIELD));
  }

  /**
   * BoundValue with null value and null timestamp.
   *
   * @return Empty BoundValue
   */
  public static BoundValue nullValue() {
    return new BoundValue(null, null);
  }

  /**
   * Map keys shared by toMap and fromMap, so both sides must use the same pair.
   */
  private final static String VALUE_FIELD = "v";
  private final static String TIME_FIELD = "ts";

  /**
   * Wraps any object with no timestamp, so such values sort ahead of every timestamped one.
   */
  public static Function<Object, BoundValue> objectToBoundValue = (Object o) -> new BoundValue(null, o);

}
