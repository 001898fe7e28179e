/*
 * Serializable JAXB data holder for an lds record, bound to the XML root element named by
 * ROOT_ELEMENT. Values come either from the eight-argument constructor or from unmarshalling into
 * the annotated fields after the no-argument constructor runs. Callers then read them through
 * getters, since there are no setters. equals, hashCode and toString all cover the same eleven
 * fields, so two instances match only when every field matches.
 */
package com.jalbevo.teneo.manager.entity.common;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = Lds.ROOT_ELEMENT)
public class Lds implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "lds";

    @XmlElement
    protected UUID id;

    @XmlElement
    protected String name;

    @XmlElement(nillable = true)
    protected String description;

    /**
     * Field initializers apply whenever the no-argument constructor is used, so an XML document
     * lacking weeks or shards unmarshals with 12 and 1 rather than 0.
     */
    @XmlElement
    protected int weeks = 12;

    @XmlElement
    protected String until;

    @XmlElement
    protected int shards = 1;

    @XmlElement
    protected int replicas = 0;

    @XmlElement
    protected String locale;

    @XmlElement
    protected UUID logArchiveId;

    /**
     * With nillable set, a null queryUrl is written as an element marked xsi:nil instead of being
     * left out; description and importerUrl behave the same way.
     */
    @XmlElement(nillable = true)
    protected String queryUrl;

    @XmlElement(nillable = true)
    protected String importerUrl;

    public Lds() {
    }

    /**
     * Sets every field except id, queryUrl and importerUrl, which stay null. The weeks, shards and
     * replicas arguments replace the field defaults outright, so passing 0 for weeks gives 0, not
     * 12.
     */
    public Lds(String pName, String pDescription, int pWeeks, String pUntil, int pShards, int pReplicas, String pLocale, UUID pLogArchiveId) {
        this.name = pName;
        this.description = pDescription;
        this.weeks = pWeeks;
        this.until = pUntil;
        this.shards = pShards;
        this.replicas = pReplicas;
        this.locale = pLocale;
        this.logArchiveId = pLogArchiveId;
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

    public int getWeeks() {
        return weeks;
    }

    public String getUntil() {
        return until;
    }

    public int getShards() {
        return shards;
    }

    public int getReplicas() {
        return replicas;
    }

    public String getLocale() {
        return locale;
    }

    public UUID getLogArchiveId() {
        return logArchiveId;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getImporterUrl() {
        return importerUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a plain Lds, even
        // when every field is identical.
        if (o == null || getClass() != o.getClass()) return false;
        Lds lds = (Lds) o;
        return weeks == lds.weeks && shards == lds.shards && replicas == lds.replicas && Objects.equals(id, lds.id) && Objects.equals(name, lds.name) && Objects.equals(description, lds.description) && Objects.equals(until, lds.until) && Objects.equals(locale, lds.locale) && Objects.equals(logArchiveId, lds.logArchiveId) && Objects.equals(queryUrl, lds.queryUrl) && Objects.equals(importerUrl, lds.importerUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, weeks, until, shards, replicas, locale, logArchiveId, queryUrl, importerUrl);
    }

    @Override
    public String toString() {
        // A null string field still prints inside its quotes, for example name='null'.
        final StringBuffer sb = new StringBuffer("Lds{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", weeks=").append(weeks);
        sb.append(", until='").append(until).append('\'');
        sb.append(", shards=").append(shards);
        sb.append(", replicas=").append(replicas);
        sb.append(", locale='").append(locale).append('\'');
        sb.append(", logArchiveId=").append(logArchiveId);
        sb.append(", queryUrl='").append(queryUrl).append('\'');
        sb.append(", importerUrl='").append(importerUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
