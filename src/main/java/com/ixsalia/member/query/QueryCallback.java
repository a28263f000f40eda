/*
 * Receives query result rows, each a string map, along with the query's action code.
 */
package com.ixsalia.member.query;

import java.util.List;
import java.util.Map;

public interface QueryCallback {
    void onResult(List<Map<String, String>> arrList, int action);
}
