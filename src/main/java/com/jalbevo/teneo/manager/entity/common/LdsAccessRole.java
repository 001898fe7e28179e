/*
 * Fixed set of lds access roles, each carrying a numeric id, a lowercase name that toString
 * returns, and a display label; fromId turns a stored id back into its constant.
 */
package com.jalbevo.teneo.manager.entity.common;

public enum LdsAccessRole {
    AUGMENTER(0, "augmenter", "Augmenter"),
    DATA(1, "data", "Data"),
    EXPORT(2, "export", "Export"),
    IMPORTER(3, "importer", "Importer"),
    SYSADMIN(4, "sysadmin", "Sysadmin"),
    TQL(5, "tql", "TQL");

    private int id;
    private String name;
    private String label;

    LdsAccessRole(int pId, String pName, String pLabel) {
        this.id = pId;
        this.name = pName;
        this.label = pLabel;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Ids 0 to 5 map one to one onto the constants. Any other value, such as 6 or -1, throws
     * IllegalArgumentException, so a new constant needs its own case here.
     */
    public static LdsAccessRole fromId(int pId) {
        switch (pId) {
            case 0:
                return AUGMENTER;
            case 1:
                return DATA;
            case 2:
                return EXPORT;
            case 3:
                return IMPORTER;
            case 4:
                return SYSADMIN;
            case 5:
                return TQL;
            default:
                throw new IllegalArgumentException("Incorrect id " + pId);
        }
    }
}
