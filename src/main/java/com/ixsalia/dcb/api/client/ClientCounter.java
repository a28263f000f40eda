/*
 * Holds one shared static int counter; nothing here synchronizes access to it.
 */
package com.ixsalia.dcb.api.client;

public class ClientCounter {

    public static int count;
}
