package com.ixsalia.db.entity;

/**
 * Fields start as empty strings rather than null.
 */
public class SqlQuery {
    public String code = "";
    public String title = "";
    public String note = "";
}
