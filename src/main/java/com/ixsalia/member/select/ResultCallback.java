/*
 * Declares a one-method callback that receives a result message as text.
 */
package com.ixsalia.member.select;

public interface ResultCallback {
    void onResult(String message);
}
