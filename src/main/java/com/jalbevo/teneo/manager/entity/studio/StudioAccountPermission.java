/*
 * Enumerates the twelve Studio permissions. Each has a numeric id, a camel-case name matching the
 * flag fields of the permissions classes, and a display label. fromId turns a stored id back into
 * a constant.
 */
package com.jalbevo.teneo.manager.entity.studio;

public enum StudioAccountPermission {
	TENEO_ADMIN(0, "teneoAdmin", "Teneo admin"),
	GLOBAL(1, "global", "Global"),
	EXPORTER(2, "exporter", "Exporter"),
	EXPORT_IP_SETUP(3, "exportIPSetup", "Export IP setup"),
	PUBLISH_TO_FILE(4, "publishToFile", "Publish to file"),
	PUBLISH_TO_PRODUCTION(5, "publishToProduction", "Publish to production"),
	MODIFY_PUBLISH_ENVIRONMENTS(6, "modifyPublishEnvironments", "Modify publish environments"),
	MODIFY_QUALITY_SETTINGS(7, "modifyQualitySettings", "Modify quality settings"),
	EXPORT_AS_LIBRARY(8, "exportAsLibrary", "Export as library"),
	VIEW_LIBRARIES(9, "viewLibraries", "View libraries"),
	DELETE_LIBRARIES(10, "deleteLibraries", "Delete libraries"),
	LINK_LDSS(11, "linkLdss", "Link LDSs");

	private int id;

	private String name;

	private String label;

	private StudioAccountPermission(int pId, String pName, String pLabel) {
		this.id = pId;
		this.name = pName;
		this.label = pLabel;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the camel-case name, for example "exportIPSetup". Enum.name() instead returns
	 * "EXPORT_IP_SETUP", and valueOf accepts only the latter form.
	 */
	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		// String concatenation and logging therefore show the camel-case name rather than the
		// constant name.
		return name;
	}

	/**
	 * Ids 0 to 11 map one to one onto the constants; for example, fromId(5) gives
	 * PUBLISH_TO_PRODUCTION. Any other value, including a negative one, throws
	 * IllegalArgumentException.
	 */
	public static StudioAccountPermission fromId(int pId) {
		switch (pId) {
			case 0:
				return TENEO_ADMIN;
			case 1:
				return GLOBAL;
			case 2:
				return EXPORTER;
			case 3:
				return EXPORT_IP_SETUP;
			case 4:
				return PUBLISH_TO_FILE;
			case 5:
				return PUBLISH_TO_PRODUCTION;
			case 6:
				return MODIFY_PUBLISH_ENVIRONMENTS;
			case 7:
				return MODIFY_QUALITY_SETTINGS;
			case 8:
				return EXPORT_AS_LIBRARY;
			case 9:
				return VIEW_LIBRARIES;
			case 10:
				return DELETE_LIBRARIES;
			case 11:
				return LINK_LDSS;
			default:
				throw new IllegalArgumentException("Incorrect id " + pId);
		}
	}
}
