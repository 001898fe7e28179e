/*
 * Query result message of type "start" that announces an execution with its phases, main command
 * and execution configuration. It normally carries no rows, though the longer constructor lets it
 * carry some.
 */
package com.jalbevo.teneo.inquire.api.shared.messages;

import com.jalbevo.teneo.inquire.api.shared.ExecutionConfiguration;
import com.google.common.collect.ImmutableList;

import java.util.Map;

public class StartExecution extends QueryResultMessage {

    public static final String TYPE = "start";

    /** Query phases. */
    private String phases;

    /** Main query command. */
    private String mainCommand;

    /** Execution configuration details. */
    private ExecutionConfiguration executionConfiguration;

    public StartExecution(String id, String lds, String query, long time, String phases, String mainCommand,
                          ExecutionConfiguration executionConfiguration) {
        // Passes an empty immutable list rather than null, so getResult and toString see zero rows
        // instead of a null result.
        super(TYPE, id, lds, query, time, ImmutableList.<Map<String, Object>>of());
        this.phases = phases;
        this.mainCommand = mainCommand;
        this.executionConfiguration = executionConfiguration;
    }

    /**
     * Works like the shorter constructor but takes caller-supplied rows, which may be null.
     */
    public StartExecution(String id, String lds, String query, long time, String phases, String mainCommand,
                          ExecutionConfiguration executionConfiguration, Iterable<Map<String, Object>> result) {
        super(TYPE, id, lds, query, time, result);
        this.phases = phases;
        this.mainCommand = mainCommand;
        this.executionConfiguration = executionConfiguration;
    }

    /**
     * Sets only the type, leaving phases, command, configuration and result null.
     */
    public StartExecution() {
        super(TYPE);
    }

    public String getPhases() {
        return phases;
    }

    public String getMainCommand() {
        return mainCommand;
    }

    public ExecutionConfiguration getExecutionConfiguration() {
        return executionConfiguration;
    }
}
