/*
 * Records which of twelve Studio permissions a single user holds within an account, as JAXB-bound
 * boolean flags under the studioAccountUserPermissions element. It carries the same flags as the
 * group variant, named as in StudioAccountPermission. The twelve-argument constructor takes the
 * flags in that enum's id order, 0 through 11. No constructor sets the account or user id, so both
 * stay null unless unmarshalling or a subclass fills them. equals and hashCode are inherited from
 * Object, so two instances compare by identity.
 */
package com.jalbevo.teneo.manager.entity.studio;

import java.io.Serializable;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = StudioAccountUserPermissions.ROOT_ELEMENT)
public class StudioAccountUserPermissions implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static String ROOT_ELEMENT = "studioAccountUserPermissions";

	/**
	 * Paired with userId, identifies whose permissions these are. Neither constructor assigns
	 * either id.
	 */
	@XmlElement
	protected UUID accountId;

	@XmlElement
	protected UUID userId;

	/**
	 * All flags default to false, so an instance built with the no-arg constructor grants nothing
	 * until values are unmarshalled.
	 */
	@XmlElement
	protected boolean teneoAdmin = false;

	@XmlElement
	protected boolean global = false;

	@XmlElement
	protected boolean exporter = false;

	@XmlElement
	protected boolean exportIPSetup = false;

	@XmlElement
	protected boolean publishToFile = false;

	@XmlElement
	protected boolean publishToProduction = false;

	@XmlElement
	protected boolean modifyPublishEnvironments = false;

	@XmlElement
	protected boolean modifyQualitySettings = false;

	@XmlElement
	protected boolean exportAsLibrary = false;

	@XmlElement
	protected boolean viewLibraries = false;

	@XmlElement
	protected boolean deleteLibraries = false;

	@XmlElement
	protected boolean linkLdss = false;

	public StudioAccountUserPermissions() {}

	/**
	 * Argument positions match StudioAccountPermission ids: position 0 is teneoAdmin, position 5
	 * is publishToProduction and position 11 is linkLdss. The booleans are easy to misorder
	 * without a compile error.
	 */
	public StudioAccountUserPermissions(boolean pTeneoAdmin, boolean pGlobal, boolean pExporter, boolean pExportIPSetup,
	                                    boolean pPublishToFile, boolean pPublishToProduction, boolean pModifyPublishEnvironments,
	                                    boolean pModifyQualitySettings, boolean pExportAsLibrary, boolean pViewLibraries,
	                                    boolean pDeleteLibraries, boolean pLinkLdss) {
		this.teneoAdmin = pTeneoAdmin;
		this.global = pGlobal;
		this.exporter = pExporter;
		this.exportIPSetup = pExportIPSetup;
		this.publishToFile = pPublishToFile;
		this.publishToProduction = pPublishToProduction;
		this.modifyPublishEnvironments = pModifyPublishEnvironments;
		this.modifyQualitySettings = pModifyQualitySettings;
		this.exportAsLibrary = pExportAsLibrary;
		this.viewLibraries = pViewLibraries;
		this.deleteLibraries = pDeleteLibraries;
		this.linkLdss = pLinkLdss;
	}

	public UUID getAccountId() {
		return accountId;
	}

	public UUID getUserId() {
		return userId;
	}

	/**
	 * Returns only this flag's stored value. Flags are independent, so a true teneoAdmin says
	 * nothing about the other eleven.
	 */
	public boolean isTeneoAdmin() {
		return teneoAdmin;
	}

	public boolean isGlobal() {
		return global;
	}

	public boolean isExporter() {
		return exporter;
	}

	public boolean isExportIPSetup() {
		return exportIPSetup;
	}

	public boolean isPublishToFile() {
		return publishToFile;
	}

	public boolean isPublishToProduction() {
		return publishToProduction;
	}

	public boolean isModifyPublishEnvironments() {
		return modifyPublishEnvironments;
	}

	public boolean isModifyQualitySettings() {
		return modifyQualitySettings;
	}

	public boolean isExportAsLibrary() {
		return exportAsLibrary;
	}

	public boolean isViewLibraries() {
		return viewLibraries;
	}

	public boolean isDeleteLibraries() {
		return deleteLibraries;
	}

	public boolean isLinkLdss() {
		return linkLdss;
	}

	@Override
	public String toString() {
		// Lists both ids and every flag in declaration order. A null id prints as the text null.
		final StringBuffer sb = new StringBuffer("StudioAccountUserPermissions{");
		sb.append("accountId=").append(accountId);
		sb.append(", userId=").append(userId);
		sb.append(", teneoAdmin=").append(teneoAdmin);
		sb.append(", global=").append(global);
		sb.append(", exporter=").append(exporter);
		sb.append(", exportIPSetup=").append(exportIPSetup);
		sb.append(", publishToFile=").append(publishToFile);
		sb.append(", publishToProduction=").append(publishToProduction);
		sb.append(", modifyPublishEnvironments=").append(modifyPublishEnvironments);
		sb.append(", modifyQualitySettings=").append(modifyQualitySettings);
		sb.append(", exportAsLibrary=").append(exportAsLibrary);
		sb.append(", viewLibraries=").append(viewLibraries);
		sb.append(", deleteLibraries=").append(deleteLibraries);
		sb.append(", linkLdss=").append(linkLdss);
		sb.append('}');
		return sb.toString();
	}
}
