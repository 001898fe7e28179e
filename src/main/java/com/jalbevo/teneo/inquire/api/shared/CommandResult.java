/*
 * Holds the outcome of a command: a success flag plus rows, where each row maps a name to a
 * BoundValue. join merges two results, and cloneResult copies the rows into a Guava ImmutableList.
 * The row maps themselves are shared, not copied.
 */
package com.jalbevo.teneo.inquire.api.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.Map;

public class CommandResult implements Serializable {

  private final boolean success;
  private final Iterable<Map<String, BoundValue>> result;

  public CommandResult(boolean success, Iterable<Map<String, BoundValue>> result) {
    this.success = success;
    this.result = result;
  }

  public boolean isSuccess() {
    return success;
  }

  public Iterable<Map<String, BoundValue>> getResult() {
    return result;
  }


  public static CommandResult join(CommandResult result1, CommandResult result2) {
    CommandResult result;
    // Either side may be null: one null returns a copy of the other, and both null returns null.
    // With both present, the result succeeds only if both do, and its rows are result1's followed
    // by result2's.
    if (result1 == null && result2 != null) {
      result = result2.cloneResult();
    } else if (result1 != null && result2 == null) {
      result = result1.cloneResult();
    } else if (result1 == null && result2 == null) {
      result = null;
    } else {
      result = new CommandResult(
          result1.isSuccess() && result2.isSuccess(),
          ImmutableList.copyOf(Iterables.concat(result1.getResult(), result2.getResult())));
    }

    return result;
  }

  public static CommandResult empty() {
    // An empty result counts as a success by default.
    return empty(true);
  }

  public static CommandResult empty(boolean success) {
    return new CommandResult(success, ImmutableList.of());
  }

  public CommandResult cloneResult() {
    // ImmutableList.copyOf throws NullPointerException if result is null or holds a null row.
    return new CommandResult(success, ImmutableList.copyOf(this.result));
  }
}
