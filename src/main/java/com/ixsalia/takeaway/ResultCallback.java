/*
 * Receives a result code, a body and passthrough data. JsonPostTask sends code 0 on failure.
 */
package com.ixsalia.takeaway;

public interface ResultCallback
{
    void onResult(int responseCode, String responseMessage, String responseData);
}
