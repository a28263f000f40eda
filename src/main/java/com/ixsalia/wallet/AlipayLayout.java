package com.ixsalia.wallet;

/** A wallet server call that failed; the message is the server's reason (or the network's). */
public class AlipayLayout extends Exception {
    public AlipayLayout(String message) {
        super(message);
    }
}
