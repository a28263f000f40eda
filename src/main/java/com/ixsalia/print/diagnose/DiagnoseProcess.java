package com.ixsalia.print.diagnose;

/**
 * A diagnosis that stops at the first failed step (the network printer checks: each needs the
 * one before it).
 */
public class DiagnoseProcess extends DiagnoseRunner {
    public interface Listener extends DiagnoseRunner.Listener {
    }
}
