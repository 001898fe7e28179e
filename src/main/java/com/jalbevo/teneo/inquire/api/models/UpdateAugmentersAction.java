/*
 * Carries only an lds name and stands for running the augmenters of that lds, not for storing or
 * deleting a single adorner or aggregator. Jackson builds it from the "lds" JSON property, and the
 * lds stays settable afterwards.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("update-augmenters")
public class UpdateAugmentersAction extends AugmenterAction {

    public static final String ACTION = "update-augmenters";

    private String lds;

    @JsonCreator
    public UpdateAugmentersAction(@JsonProperty("lds") String lds) {
        this.lds = lds;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public String getDescription() {
        // String concatenation turns a null lds into the text "Update augmenters for null" instead
        // of throwing.
        return "Update augmenters for " + lds;
    }

    public String getLds() {
        return lds;
    }

    public void setLds(String lds) {
        this.lds = lds;
    }

    @Override
    public int getActionType() {
        return TYPE_PERFORM;
    }

}
