/*
 * Serializable JAXB record, rooted at the element named by ROOT_ELEMENT, that attaches one boolean
 * per LdsAccessRole constant to a pair made of a user id and an lds id. It matches
 * LdsGroupAccessRoles field for field, except that userId takes the place of groupId. The
 * no-argument constructor serves unmarshalling and the other sets the flags for callers, while
 * getters are the only readers; equals and hashCode cover the same eight fields.
 */
package com.jalbevo.teneo.manager.entity.common;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = LdsUserAccessRoles.ROOT_ELEMENT)
public class LdsUserAccessRoles implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "ldsUserAccessRoles";

    @XmlElement
    protected UUID ldsId;

    @XmlElement
    protected UUID userId;

    /**
     * All six flags default to false, which is also the value left after unmarshalling when a
     * flag's element is absent.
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

    public LdsUserAccessRoles() {
    }

    /**
     * Only the role flags come from the arguments; ldsId and userId stay null because no
     * constructor here assigns them.
     */
    public LdsUserAccessRoles(boolean pAugmenter, boolean pData, boolean pExport, boolean pImporter, boolean pSysadmin, boolean pTql) {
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

    public UUID getUserId() {
        return userId;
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
        // Compares the six flags first and then the ids with Objects.equals, which treats two null
        // ids as equal.
        LdsUserAccessRoles that = (LdsUserAccessRoles) o;
        return augmenter == that.augmenter && data == that.data && export == that.export && importer == that.importer && sysadmin == that.sysadmin && tql == that.tql && Objects.equals(ldsId, that.ldsId) && Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ldsId, userId, augmenter, data, export, importer, sysadmin, tql);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("LdsUserAccessRoles{");
        sb.append("ldsId=").append(ldsId);
        sb.append(", userId=").append(userId);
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
