/*
 * Holds a fixed snapshot of execution progress: counts of results, sessions and pages, plus the
 * last, mean and variance of execution time. Jackson builds it from JSON through the annotated
 * constructor, whose property names match the getters. There are no setters, so every value is
 * fixed at construction. The static merge folds any number of snapshots into one by adding each
 * field, and toString lists all eight values.
 */
package com.jalbevo.teneo.inquire.api.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Represents the last known progress.
 */
public class ExecutionProgress implements Serializable {

    /** Total number of events seen in the given execution. */
    private final long seenResults;
    /** Number of sessions seen. */
    private final long seenSessions;
    /** Total number of sessions eligible for execution. */
    private final long totalSessions;
    /** Number pages processed. */
    private final int pagesProcessed;
    /** Estimated number of pages. */
    private final int estimatedPages;
    /** The last execution time observed. */
    private final long lastExecutionTime;
    /** Mean execution time. */
    private final double meanExecutionTime;
    /** Variance of the execution time. */
    private final double executionTimeVariance;

    /**
     * Every argument is bound by its JSON property name, so the order of properties in the JSON
     * does not matter.
     */
    @JsonCreator
    public ExecutionProgress(@JsonProperty("seenResults") long seenResults,
                             @JsonProperty("seenSessions") long seenSessions,
                             @JsonProperty("totalSessions") long totalSessions,
                             @JsonProperty("pagesProcessed") int pagesProcessed,
                             @JsonProperty("estimatedPages") int estimatedPages,
                             @JsonProperty("lastExecutionTime") long lastExecutionTime,
                             @JsonProperty("meanExecutionTime") double meanExecutionTime,
                             @JsonProperty("executionTimeVariance") double executionTimeVariance) {
        this.seenResults = seenResults;
        this.seenSessions = seenSessions;
        this.totalSessions = totalSessions;
        this.pagesProcessed = pagesProcessed;
        this.estimatedPages = estimatedPages;
        this.lastExecutionTime = lastExecutionTime;
        this.meanExecutionTime = meanExecutionTime;
        this.executionTimeVariance = executionTimeVariance;
    }

    public long getSeenResults() {
        return seenResults;
    }

    public long getSeenSessions() {
        return seenSessions;
    }

    public long getTotalSessions() {
        return totalSessions;
    }

    public int getPagesProcessed() {
        return pagesProcessed;
    }

    public int getEstimatedPages() {
        return estimatedPages;
    }

    public long getLastExecutionTime() {
        return lastExecutionTime;
    }

    public double getMeanExecutionTime() {
        return meanExecutionTime;
    }

    public double getExecutionTimeVariance() {
        return executionTimeVariance;
    }

    @Override
    public String toString() {
        return "ExecutionProgress{" +
                "seenResults=" + seenResults +
                ", seenSessions=" + seenSessions +
                ", totalSessions=" + totalSessions +
                ", pagesProcessed=" + pagesProcessed +
                ", estimatedPages=" + estimatedPages +
                ", lastExecutionTime=" + lastExecutionTime +
                ", meanExecutionTime=" + meanExecutionTime +
                ", executionTimeVariance=" + executionTimeVariance +
                '}';
    }

    /**
     * Adds each field across all snapshots, timing fields included, so the merged mean and
     * variance are the sums of the inputs' values. For example, snapshots with means 2.0 and 3.0
     * merge to a mean of 5.0, and 10 plus 20 processed pages give 30.
     */
    public static ExecutionProgress merge(Iterable<ExecutionProgress> progresses) {

        // Because every total starts at zero, an empty iterable, or one holding only nulls, yields
        // an all-zero snapshot rather than null.
        long seenResults = 0;
        long seenSessions = 0;
        long totalSessions = 0;
        int pagesProcessed = 0;
        int estimatedPages = 0;
        long lastExecutionTime = 0;
        double meanExecutionTime = 0;
        double executionTimeVariance = 0;
        for(ExecutionProgress progress: progresses) {
            // Null entries are skipped, but a null iterable itself throws NullPointerException
            // when the loop starts.
            if (progress != null) {
                seenResults += progress.getSeenResults();
                seenSessions += progress.getSeenSessions();
                totalSessions += progress.getTotalSessions();
                // The page counts are int, so a total past Integer.MAX_VALUE wraps to a negative
                // number without any error.
                pagesProcessed += progress.getPagesProcessed();
                estimatedPages += progress.getEstimatedPages();
                lastExecutionTime += progress.getLastExecutionTime();
                meanExecutionTime += progress.getMeanExecutionTime();
                executionTimeVariance += progress.getExecutionTimeVariance();
            }
        }

        // A new instance is returned and none of the inputs is changed.
        return new ExecutionProgress(seenResults, seenSessions, totalSessions, pagesProcessed, estimatedPages,
                lastExecutionTime, meanExecutionTime, executionTimeVariance);
    }
}
