/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.ixsalia.main.paytype;

public interface PayTypeListener {

}
