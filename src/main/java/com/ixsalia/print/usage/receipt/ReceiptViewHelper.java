/*
 * Holds one static method that takes a settings view and an int.
 */
package com.ixsalia.print.usage.receipt;

public final class ReceiptViewHelper {
    // Does nothing.
    public static void applyToView(ReceiptSettingsView view, int value) {
    }

}
