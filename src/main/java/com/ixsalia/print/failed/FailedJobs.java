/*
 * Operations for listing failed print jobs, changing a job's status and pruning finished ones.
 */
package com.ixsalia.print.failed;

import java.util.ArrayList;

public interface FailedJobs {

	public ArrayList<PrintJob> getJobs();

	public void updateStatus(int position, int status);

	public void removeFinished();
}
