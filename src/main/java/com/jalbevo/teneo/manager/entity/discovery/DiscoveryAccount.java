/*
 * A discovery account, carried as JAXB XML, with id, name, description and a list of Setting
 * entries. Equality, hash code and toString include the settings list. Two accounts therefore
 * match only if their lists hold equal settings in the same order, and the hash follows the list's
 * current contents.
 */
package com.jalbevo.teneo.manager.entity.discovery;

import com.jalbevo.teneo.manager.entity.Setting;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root element "discoveryAccount". There are no setters, so unmarshalling fills the annotated
 * fields directly. The short constructor leaves id null; the server assigns it.
 */
@XmlRootElement(name = DiscoveryAccount.ROOT_ELEMENT)
public class DiscoveryAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "discoveryAccount";

    @XmlElement
    protected UUID id;

    @XmlElement
    protected String name;

    /**
     * nillable lets a null description be written as an explicit nil element.
     */
    @XmlElement(nillable = true)
    protected String description;

    /**
     * Stored as given; getSettings returns this same reference.
     */
    @XmlElement
    protected List<Setting> settings;

    /**
     * JAXB uses this empty constructor before it fills the fields.
     */
    public DiscoveryAccount() {
    }

    public DiscoveryAccount(String pName, String pDescription, List<Setting> pSettings) {
        this(null, pName, pDescription, pSettings);
    }

    public DiscoveryAccount(UUID pId, String pName, String pDescription, List<Setting> pSettings) {
        this.id = pId;
        this.name = pName;
        this.description = pDescription;
        this.settings = pSettings;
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

    public List<Setting> getSettings() {
        return settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscoveryAccount account = (DiscoveryAccount) o;
        // The list is compared and hashed by its contents at call time. It must not change while
        // the account is a key in a hash-based collection, or later lookups use a different hash.
        return Objects.equals(id, account.id) && Objects.equals(name, account.name) && Objects.equals(description, account.description) && Objects.equals(settings, account.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, settings);
    }

    @Override
    public String toString() {
        return "DiscoveryAccount{id=" + id + ", name='" + name + "', description='" + description + "', settings=" + settings + "}";
    }
}
