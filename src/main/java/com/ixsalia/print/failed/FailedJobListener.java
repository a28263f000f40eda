/*
 * Callbacks fired when a failed print job is added to or removed from a list.
 */
package com.ixsalia.print.failed;

public interface FailedJobListener {

    public void onJobAdded(PrintJob job);

    public void onJobRemoved(PrintJob job);

}
