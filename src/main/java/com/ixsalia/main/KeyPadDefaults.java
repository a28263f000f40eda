/*
 * Offers a static method that takes a key pad listener and does nothing with it.
 */
package com.ixsalia.main;

public final class KeyPadDefaults {
    public static void ignoreListener(KeyPadHelper.KeyPadListener listener) {
    }
}
