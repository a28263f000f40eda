/*
 * Declares a final class with no fields or methods.
 */
package com.ixsalia.network.diagnose;

public final class DiagnoseStateMap {
}
