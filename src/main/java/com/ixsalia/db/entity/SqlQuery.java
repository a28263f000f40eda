package com.ixsalia.db.entity;

/**
 * Fields start as empty strings rather than null. A query built up as text: sql is the select,
 * args its bind arguments comma-separated, columns what the reader binds or reads as its callers
 * say, keys the column names a row is read by.
 */
public class SqlQuery {
    public String code = "";
    public String title = "";
    public String note = "";
    public String sql = "";
    public String args = "";
    public String columns = "";
    public String keys = "";
}
