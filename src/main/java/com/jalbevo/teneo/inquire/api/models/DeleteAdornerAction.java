/*
 * Describes a request to delete one adorner from an lds, as an AugmenterAction subtype that
 * Jackson builds from JSON by passing the "lds" and "adorner" properties to the constructor. Both
 * fields are final, so an instance never changes after creation.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.text.MessageFormat;

@JsonTypeName("delete-adorner")
public class DeleteAdornerAction extends AugmenterAction {

    public static final String ACTION = "delete-adorner";

    private final String lds;
    private final AdornerModel adorner;

    @JsonCreator
    public DeleteAdornerAction(@JsonProperty("lds") String lds,
                               @JsonProperty("adorner") AdornerModel adorner) {
        this.lds = lds;
        this.adorner = adorner;
    }

    public String getLds() {
        return lds;
    }

    public AdornerModel getAdorner() {
        return adorner;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public String getDescription() {
        // Needs a non-null adorner, because its name is read here; a null lds prints as "null".
        return MessageFormat.format("Delete adorner {0} from {1}",
                adorner.getName(), lds);
    }

    @Override
    public int getActionType() {
        return TYPE_DELETE;
    }

}
