/*
 * Serializable JAXB record, rooted at the element named by ROOT_ELEMENT, that ties a group id to
 * an lds id and holds one boolean flag for each LdsAccessRole constant. Instances come from the
 * flag-only constructor or from unmarshalling through the no-argument constructor, and are read
 * only through getters. equals and hashCode both use the two ids and all six flags, which keeps
 * them consistent for hash-based collections.
 */
package com.jalbevo.teneo.manager.entity.common;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = LdsGroupAccessRoles.ROOT_ELEMENT)
public class LdsGroupAccessRoles implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "ldsGroupAccessRoles";

    @XmlElement
    protected UUID ldsId;

    @XmlElement
    protected UUID groupId;

    /**
     * Flags start false, so a role element missing from the XML leaves that role unset.
     */
    @XmlElement
    protected boolean augmenter = false;

    @XmlElement
    protected boolean data = false;

    @XmlElement
    protected boolean export = false;

    @XmlElement
    protected boolean importer = false;

    @XmlElement
    protected boolean sysadmin = false;

    @XmlElement
    protected boolean tql = false;

    public LdsGroupAccessRoles() {
    }

    /**
     * Sets only the six flags, so ldsId and groupId remain null. Two instances built with the same
     * flags are therefore equal as long as both ids stay null.
     */
    public LdsGroupAccessRoles(boolean pAugmenter, boolean pData, boolean pExport, boolean pImporter, boolean pSysadmin, boolean pTql) {
        this.augmenter = pAugmenter;
        this.data = pData;
        this.export = pExport;
        this.importer = pImporter;
        this.sysadmin = pSysadmin;
        this.tql = pTql;
    }

    public UUID getLdsId() {
        return ldsId;
    }

    public UUID getGroupId() {
        return groupId;
    }

    public boolean isAugmenter() {
        return augmenter;
    }

    public boolean isData() {
        return data;
    }

    public boolean isExport() {
        return export;
    }

    public boolean isImporter() {
        return importer;
    }

    public boolean isSysadmin() {
        return sysadmin;
    }

    public boolean isTql() {
        return tql;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LdsGroupAccessRoles that = (LdsGroupAccessRoles) o;
        return augmenter == that.augmenter && data == that.data && export == that.export && importer == that.importer && sysadmin == that.sysadmin && tql == that.tql && Objects.equals(ldsId, that.ldsId) && Objects.equals(groupId, that.groupId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ldsId, groupId, augmenter, data, export, importer, sysadmin, tql);
    }

    @Override
    public String toString() {
        // Lists both ids and then all six flags in declaration order, for example
        // LdsGroupAccessRoles{ldsId=null, groupId=null, augmenter=true, data=false, ...}.
        final StringBuffer sb = new StringBuffer("LdsGroupAccessRoles{");
        sb.append("ldsId=").append(ldsId);
        sb.append(", groupId=").append(groupId);
        sb.append(", augmenter=").append(augmenter);
        sb.append(", data=").append(data);
        sb.append(", export=").append(export);
        sb.append(", importer=").append(importer);
        sb.append(", sysadmin=").append(sysadmin);
        sb.append(", tql=").append(tql);
        sb.append('}');
        return sb.toString();
    }
}
