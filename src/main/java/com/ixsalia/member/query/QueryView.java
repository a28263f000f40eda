/*
 * The UI side of a query: it takes result rows and toggles the loading indicator.
 */
package com.ixsalia.member.query;

import java.util.List;
import java.util.Map;

public interface QueryView {
    void onResult(List<Map<String, String>> arrList, int action);
    void setLoading(boolean isLoading);
}
