/*
 * Describes a request to delete one aggregator from an lds, as an AugmenterAction subtype that
 * Jackson builds from JSON by passing the "lds" and "aggregator" properties to the constructor.
 * Both fields are final, so an instance never changes after creation, and getActionType reports it
 * as a delete.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.text.MessageFormat;

@JsonTypeName("delete-aggregator")
public class DeleteAggregatorAction extends AugmenterAction {

    public static final String ACTION = "delete-aggregator";

    private final String lds;
    private final AggregatorModel aggregator;

    @JsonCreator
    public DeleteAggregatorAction(@JsonProperty("lds") String lds,
                                  @JsonProperty("aggregator") AggregatorModel aggregator) {
        this.lds = lds;
        this.aggregator = aggregator;
    }

    public String getLds() {
        return lds;
    }

    public AggregatorModel getAggregator() {
        return aggregator;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public String getDescription() {
        // Needs a non-null aggregator, because its name is read here.
        return MessageFormat.format("Delete aggregator {0} from {1}",
                aggregator.getName(), lds);
    }

    @Override
    public int getActionType() {
        return TYPE_DELETE;
    }

}
