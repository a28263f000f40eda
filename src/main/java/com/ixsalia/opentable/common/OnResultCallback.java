/*
 * Receives a network LqkResponse; handlers may throw JSONException or OpenTableException.
 */
package com.ixsalia.opentable.common;

import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONException;

public interface OnResultCallback {
    void onResult(LqkResponse response) throws JSONException, OpenTableException;
}
