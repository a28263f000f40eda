/*
 * Carries the settings of one search field (enabled flag, label, tag, hint, prefix, suffix, alias,
 * pattern, mode and choice items), two code lists, and a second group of charge-list query values
 * read through getters. Setters are plain assignments; only setMode returns this for chaining.
 * Nothing here validates or combines values; callers read them back and apply them.
 */
package com.ixsalia.db.entity;

public class SearchCondition {
    /**
     * A new condition starts disabled with mode 0, and all its strings and items start null.
     */
    private boolean enabled = false;
    private String label;
    private String tag;
    private String hint;
    private String prefix;
    private String suffix;
    private String alias;
    private String pattern;
    private int mode = 0;
    private String[] items;
    /**
     * excludeCodes and defaultCodes start as two separate arrays holding the same eight codes.
     * Replacing excludeCodes through setExcludeCodes therefore leaves getDefaultCodes unchanged.
     */
    private String[] excludeCodes = new String[]{"370004", "370005", "370007", "370009", "370010", "370011", "370016", "370018"};
    private String[] defaultCodes = new String[]{"370004", "370005", "370007", "370009", "370010", "370011", "370016", "370018"};

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Keeps the caller's array, not a copy, so later edits to its elements change this condition.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the stored array itself; writing into it changes the defaults of this condition.
     */
    public String[] getDefaultCodes() {
        return defaultCodes;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPattern() {
        return pattern;
    }

    public int getMode() {
        return mode;
    }

    public String[] getItems() {
        return items;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setExcludeCodes(String[] excludeCodes) {
        this.excludeCodes = excludeCodes;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns the live array, not a copy, like getDefaultCodes.
     */
    public String[] getExcludeCodes() {
        return excludeCodes;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public SearchCondition setMode(int mode) {
        this.mode = mode;
        return this;
    }

    // ---- the charge list's search (BPartnerChargeDao.buildListSql / buildReportSql): the time
    // range (start, end), a selection with its arguments, grouping and order, the operation time
    // bounds, whether only rows not yet uploaded count, and the member's mobile ----
    private String[] range;
    private String condition;
    private String[] conditionArgs;
    private String groupBy;
    private String having;
    private String sortOrder;
    private String beginTime;
    private String endTime;
    private boolean update;
    private String mobile;

    /**
     * Returns the stored array by reference, as the other array getters do.
     */
    public String[] getRange() { return range; }
    public String getCondition() { return condition; }
    public String[] getConditionArgs() { return conditionArgs; }
    public String getGroupBy() { return groupBy; }
    public String getHaving() { return having; }
    public String getSortOrder() { return sortOrder; }
    public String getBeginTime() { return beginTime; }
    public String getEndTime() { return endTime; }
    public boolean isUpdate() { return update; }
    public String getMobile() { return mobile; }
}
