/*
 * Polymorphic base for augmenter actions. Jackson reads the action field, picks the registered
 * subclass whose type name matches, and leaves that field in place for the subclass's own getter.
 */
package com.jalbevo.teneo.inquire.api.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An action on the augmenters of an lds. The JSON "action" field holds the subclass's type id,
 * which is also what getAction() returns; description and actionType are written but not read
 * back, since each subclass computes them.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "action")
@JsonSubTypes({
        // Only the subclasses listed here can be read. The tests expect an entry with an
        // unregistered action name to be left out of getActions and reported among the import
        // errors.
        @JsonSubTypes.Type(SaveAdornerAction.class),
        @JsonSubTypes.Type(DeleteAdornerAction.class),
        @JsonSubTypes.Type(SaveAggregatorAction.class),
        @JsonSubTypes.Type(DeleteAggregatorAction.class),
        @JsonSubTypes.Type(UpdateAugmentersAction.class)
})
@JsonIgnoreProperties(value = {"description", "actionType"}, allowGetters = true)
public abstract class AugmenterAction {

    public static final int TYPE_SAVE = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_PERFORM = 2;

    public abstract String getAction();

    public abstract String getDescription();

    /**
     * One of TYPE_SAVE, TYPE_DELETE and TYPE_PERFORM.
     */
    public abstract int getActionType();
}
