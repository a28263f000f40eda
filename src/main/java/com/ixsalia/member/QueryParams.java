/*
 * Holds query options that Moshi maps to the JSON keys extend_filter_type, filter and orderBy;
 * only filter and orderBy have accessors, and getFilter and getParams both return the same filter
 * value.
 */
package com.ixsalia.member;

import com.squareup.moshi.Json;

public class QueryParams {
    @Json(name = "extend_filter_type")
    private String different;
    @Json(name = "filter")
    private String filter;
    @Json(name = "orderBy")
    private String orderBy;

    public String getFilter() {
        return filter;
    }

    /** What the query is narrowed by: the filter (none: null). */
    public String getParams() {
        return filter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
