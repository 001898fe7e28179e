/*
 * A manager group with id, name and description, bound to XML by JAXB on its fields. Equality and
 * hash code cover all three fields. A group built locally with a null id therefore differs from
 * the server's copy once that copy carries an id.
 */
package com.jalbevo.teneo.manager.entity.common;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element "group". There are no setters, so unmarshalling fills the annotated fields
 * directly. The short constructor leaves id null; the server assigns it.
 */
@XmlRootElement(name = Group.ROOT_ELEMENT)
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "group";

    @XmlElement
    protected UUID id;

    @XmlElement
    protected String name;

    /**
     * nillable writes a null description as an explicit nil element instead of omitting it.
     */
    @XmlElement(nillable = true)
    protected String description;

    /**
     * No-argument constructor that JAXB uses to instantiate the group before it sets the fields.
     */
    public Group() {
    }

    public Group(String pName, String pDescription) {
        this(null, pName, pDescription);
    }

    public Group(UUID pId, String pName, String pDescription) {
        this.id = pId;
        this.name = pName;
        this.description = pDescription;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Group group = (Group) o;
        // Objects.equals treats two nulls as equal, so two unsaved groups with the same name and
        // description compare equal.
        return Objects.equals(id, group.id) && Objects.equals(name, group.name) && Objects.equals(description, group.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description);
    }

    @Override
    public String toString() {
        return "Group{id=" + id + ", name='" + name + "', description='" + description + "'}";
    }
}
