/*
 * A name and value pair exchanged with the manager as JAXB XML. Equality, hash code and toString
 * all use both fields, so two settings are equal only when both name and value match, nulls
 * included.
 */
package com.jalbevo.teneo.manager.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element "setting": one name/value pair. There are no setters, so unmarshalling fills
 * the annotated fields directly.
 */
@XmlRootElement(name = Setting.ROOT_ELEMENT)
public class Setting implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "setting";

    @XmlElement
    protected String name;

    /**
     * nillable makes a null value appear as an explicit nil element instead of being left out of
     * the XML.
     */
    @XmlElement(nillable = true)
    protected String value;

    /**
     * JAXB needs this no-argument constructor to create an instance before it fills the fields.
     */
    public Setting() {
    }

    public Setting(String pName, String pValue) {
        this.name = pName;
        this.value = pValue;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Setting setting = (Setting) o;
        return Objects.equals(name, setting.name) && Objects.equals(value, setting.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return "Setting{name='" + name + "', value='" + value + "'}";
    }
}
