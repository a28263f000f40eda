/*
 * Holds an order-type code and name plus several Integer flag arrays, most of them paired with a
 * default array of the same starting contents. Getters return the arrays themselves, and setters
 * or with-methods replace the reference, so a caller that edits a returned array changes this
 * object's state. Marking the default arrays final fixes only the reference, not the elements.
 */
package com.ixsalia.entity;

/**
 * Description:订单类型的映射类
 *
 * @key code订单类型的标识
 */

public class OrderFlagConfig {
    /**
     * code starts as "0", while name and names stay null until their setters run.
     */
    private String code = "0";
    private String name;
    private String[] names;
    /**
     * typeIds and defaultTypeIds start as two distinct arrays with equal contents, so setTypeIds
     * never alters the default.
     */
    private Integer[] typeIds = {0, 10006};
    private  Integer[] defaultTypeIds = {0, 10006};

    private Integer[] flagsInProductDoc = {8, 5, 0, 1, 9, 10, 11, 14, 15, 17, 18, 19};
    private final Integer[] productDocFlagsDefault = {8, 5, 0, 1, 9, 10, 11, 14, 15, 17, 18, 19};
    private Integer[] reverseFlags = {1, -1, 0, -4, -2, -6, 7, -9, -8, 5, 4, -11};
    /**
     * Holds the same first twelve entries as reverseFlags, with 8 and -10 appended, fourteen in
     * all.
     */
    private final Integer[] reverseFlagsExtended = {1, -1, 0, -4, -2, -6, 7, -9, -8, 5, 4, -11, 8, -10};

    private Integer[] dineInTypes = {6, 4, 16};
    private final Integer[] dineInTypesDefault = {6, 4, 16};
    private Integer[] takeAwayTypes = {2, 3, 4, 5, 6};
    private final Integer[] takeAwayTypesDefault = {2, 3, 4, 5, 6};


    /** The rows of one page of the online pay report's list (the reports' page, ReportUtils.PAGE_SIZE). */
    public int getPageSize() {
        return com.ixsalia.report.models.ReportUtils.PAGE_SIZE;
    }

    public void setTypeIds(Integer[] typeIds) {
        this.typeIds = typeIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer[] getReverseFlagsExtended() {
        return reverseFlagsExtended;
    }

    public Integer[] getTypeIds() {
        return typeIds;
    }

    public Integer[] getFlagsInProductDoc() {
        return flagsInProductDoc;
    }

    public Integer[] getDineInTypesDefault() {
        return dineInTypesDefault;
    }

    public Integer[] getTakeAwayTypesDefault() {
        return takeAwayTypesDefault;
    }

    public Integer[] getDineInTypes() {
        return dineInTypes;
    }

    public Integer[] getTakeAwayTypes() {
        return takeAwayTypes;
    }

    public String getCode() {
        return code;
    }

    public Integer[] getReverseFlags() {
        return reverseFlags;
    }

    public String[] getNames() {
        return names;
    }

    public String getName() {
        return name;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setFlagsInProductDoc(Integer[] flagsInProductDoc) {
        this.flagsInProductDoc = flagsInProductDoc;
    }

    /**
     * Unlike the void setters, withDineInTypes and withTakeAwayTypes return this so they can be
     * chained.
     */
    public OrderFlagConfig withDineInTypes(Integer[] dineInTypes) {
        this.dineInTypes = dineInTypes;
        return this;
    }

    public OrderFlagConfig withTakeAwayTypes(Integer[] takeAwayTypes) {
        this.takeAwayTypes = takeAwayTypes;
        return this;
    }

    public void setReverseFlags(Integer[] reverseFlags) {
        this.reverseFlags = reverseFlags;
    }

    public Integer[] getDefaultTypeIds() {
        return defaultTypeIds;
    }

    public Integer[] getProductDocFlagsDefault() {
        return productDocFlagsDefault;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
