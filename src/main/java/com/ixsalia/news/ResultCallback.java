/*
 * Receives a request's response with its id; implementers may throw JSON or open-table exceptions.
 */
package com.ixsalia.news;

import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONException;

interface ResultCallback {
    void onResult(int requestId, LqkResponse lqkResponse) throws JSONException, OpenTableException;
}
