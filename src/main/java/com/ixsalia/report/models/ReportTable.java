/*
 * Holds a report table for display: a name and subtitle, two lists of key/value summary lines,
 * rows as string maps, an optional footer, header captions and column names. Both constructors
 * store the lists and arrays they receive as they are, without copying.
 */
package com.ixsalia.report.models;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public class ReportTable
{
    private String name;
    private String subtitle;
    private ArrayList<KeyValuePair> primaryItems;
    private ArrayList<KeyValuePair> secondaryItems;
    private ArrayList<HashMap<String,String>> rows;
    private String footer;
    private String[] headers;
    private String[] columns;



    /**
     * Full constructor; footer may be null, as its annotation marks.
     */
    public ReportTable(String name, String subtitle, ArrayList<KeyValuePair> primaryItems, ArrayList<KeyValuePair> secondaryItems, ArrayList<HashMap<String, String>> rows, @Nullable String footer, String[] headers, String[] columns) {
        this.name = name;
        this.subtitle = subtitle;
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.rows = rows;
        this.footer = footer;
        this.headers = headers;
        this.columns = columns;
    }

    public ArrayList<HashMap<String, String>> getRows() {
        return rows;
    }

    public String[] getHeaders() { return headers;}

    @Nullable
    public String getFooter() {
        return footer;
    }

    public String[] getColumns() {
        return columns;
    }

    /**
     * A null list is answered with a new empty list on each call, so callers need no null check,
     * but items added to that returned list are not kept.
     */
    public ArrayList<KeyValuePair> getSecondaryItems() {
        return secondaryItems==null?new ArrayList<KeyValuePair>():secondaryItems;
    }

    /**
     * Same null handling as getSecondaryItems.
     */
    public ArrayList<KeyValuePair> getPrimaryItems() {
        return primaryItems==null?new ArrayList<KeyValuePair>(): primaryItems;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getName() {
        return name;
    }




    /**
     * Plain pair of public, mutable strings for one summary line.
     */
    public static class KeyValuePair{
        public String key,value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Same as the full constructor without the columns array, so getColumns returns null for
     * tables built here.
     */
    public ReportTable(String name, String subtitle, ArrayList<KeyValuePair> primaryItems, ArrayList<KeyValuePair> secondaryItems, ArrayList<HashMap<String, String>> rows, String footer, String[] headers) {
        this.name = name;
        this.subtitle = subtitle;
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.rows = rows;
        this.footer = footer;
        this.headers = headers;
    }
}
