/*
 * Describes a request to store an aggregator for an lds, as an AugmenterAction subtype that
 * Jackson builds from the "lds" and "aggregator" JSON properties. Both fields are final. The same
 * action covers a new aggregator and a changed one, and only the description tells them apart.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.Strings;

import java.text.MessageFormat;

@JsonTypeName("save-aggregator")
public class SaveAggregatorAction extends AugmenterAction {

    public static final String ACTION = "save-aggregator";

    private final AggregatorModel aggregator;
    private final String lds;

    @JsonCreator
    public SaveAggregatorAction(@JsonProperty("lds") String lds,
                                @JsonProperty("aggregator") AggregatorModel aggregator) {
        this.aggregator = aggregator;
        this.lds = lds;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public String getDescription() {
        String verb;
        // A null or empty id gives "Create aggregator X"; any other id gives "Update aggregator
        // X". A null aggregator throws here.
        if (Strings.isNullOrEmpty(aggregator.getId())) {
            verb = "Create";
        } else {
            verb = "Update";
        }
        return MessageFormat.format("{0} aggregator {1}", verb, aggregator.getName());
    }

    public AggregatorModel getAggregator() {
        return aggregator;
    }

    public String getLds() {
        return lds;
    }

    @Override
    public int getActionType() {
        return TYPE_SAVE;
    }

}
