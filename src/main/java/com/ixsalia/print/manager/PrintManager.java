package com.ixsalia.print.manager;

/** A takeaway print manager: builds a kind of receipt for the printers of one usage. */
public interface PrintManager {
}
