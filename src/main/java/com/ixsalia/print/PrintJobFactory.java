/*
 * Hands out a new PrintJobBuilder on every call.
 */
package com.ixsalia.print;

public class PrintJobFactory {
    public static PrintCore.PrintJobStrategy.PrintJobCreator createJobBuilder() {
        return new PrintJobBuilder();
    }
}
