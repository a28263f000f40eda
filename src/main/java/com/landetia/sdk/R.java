package com.landetia.sdk;

/**
 * Wrapper class for the resource indices.
 */
    public final class R {
        private R() {}
    }
