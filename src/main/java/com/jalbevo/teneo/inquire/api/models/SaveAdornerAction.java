/*
 * Describes a request to store an adorner for an lds, as an AugmenterAction subtype that Jackson
 * builds from the "lds" and "adorner" JSON properties. Unlike the delete actions, both fields have
 * setters and can change after construction. The same action is used for a new adorner and for a
 * changed one, and only the description tells them apart.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.Strings;

import java.text.MessageFormat;

@JsonTypeName("create-adorner")
public class SaveAdornerAction extends AugmenterAction {

    public static final String ACTION = "create-adorner";

    private AdornerModel adorner;
    private String lds;

    @JsonCreator
    public SaveAdornerAction(@JsonProperty("lds") String lds,
            @JsonProperty("adorner") AdornerModel adorner) {
        this.adorner = adorner;
        this.lds = lds;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public String getDescription() {
        String verb;
        // An adorner whose id is null or empty counts as new, so the text reads "Create adorner
        // X"; any other id gives "Update adorner X". The lds is left out of the text, and a null
        // adorner throws here.
        if (Strings.isNullOrEmpty(adorner.getId())) {
            verb = "Create";
        } else {
            verb = "Update";
        }
        return MessageFormat.format("{0} adorner {1}", verb, adorner.getName());
    }

    public AdornerModel getAdorner() {
        return adorner;
    }

    public void setAdorner(AdornerModel adorner) {
        this.adorner = adorner;
    }

    public String getLds() {
        return lds;
    }

    public void setLds(String lds) {
        this.lds = lds;
    }

    @Override
    public int getActionType() {
        return TYPE_SAVE;
    }

}
