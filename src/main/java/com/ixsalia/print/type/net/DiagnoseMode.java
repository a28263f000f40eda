/*
 * Lists the two diagnosis modes, GP and FUKUN, as enum constants.
 */
package com.ixsalia.print.type.net;

public enum DiagnoseMode {
    GP,
    FUKUN
}
