/*
 * Mutable report section holding an id, a title and the list of ReportRow lines under it, each
 * read and written through its own getter and setter.
 */
package com.ixsalia.report.models;

import java.util.ArrayList;

public class ReportSection
{
    private long id;
    private String title;
    private ArrayList<ReportRow> rows;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show in getRows;
     * rows is null until set.
     */
    public  void setRows(ArrayList<ReportRow> rows){
        this.rows = rows;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ReportRow> getRows() {
        return rows;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
