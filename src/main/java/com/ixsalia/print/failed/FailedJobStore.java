/*
 * Keeps, in memory, the single shared list of print jobs that failed. attachPrinter gives a
 * printer job a status listener that copies the job into this list when it reports status 5.
 * addJob logs two analytics events, appends the copy and tells the FailedJobListener. Readers take
 * a shallow copy with getJobs, change statuses by list position with updateStatus, and drop
 * printed and cancelled entries with removeFinished.
 */
package com.ixsalia.print.failed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class FailedJobStore implements FailedJobs {

	private static FailedJobStore instance = null;

	private Context context;
	private ArrayList<PrintJob> jobs = new ArrayList<PrintJob>();

	private FailedJobListener listener = null;

	private FailedJobStore(Context context) {
		this.context = context;
		loadJobs();
	}

	/**
	 * The instance is created once, from the application context, so the store does not hold on to
	 * an activity; later calls ignore their argument.
	 */
	public static FailedJobStore getInstance(Context context) {
		if (instance == null) {
			instance = new FailedJobStore(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public ArrayList<PrintJob> getJobs() {
		// This is a new list of the same job objects. Adding or removing in it leaves the store
		// alone, but status changes made through updateStatus show in it.
		return (ArrayList<PrintJob>) jobs.clone();
	}

	public int getJobCount() {
		return jobs.size();
	}

	public void reload() {
		saveJobs();
		loadJobs();
	}

	public void attachPrinters(Collection<com.ixsalia.print.model.PrintJob> printers) {
		for (final com.ixsalia.print.model.PrintJob printer : printers) {
			attachPrinter(printer);
		}
	}

	public void addJob(PrintJob job) {
		MobclickAgent.onEvent(context, "kitchen_print_fail_count");
		MobclickAgent.onEvent(context, "kitchen_print_fail_type", job.getPrinter().getTypeName());
		jobs.add(job);
		saveJobs();
		if (listener != null) {
			listener.onJobAdded(job);
		}
	}

	public void setListener(FailedJobListener l) {
		listener = l;
	}

	public void attachPrinter(final com.ixsalia.print.model.PrintJob job) {
		job.setStatusListener(new com.ixsalia.print.model.PrintJob.StatusListener() {
			@Override
			public void onStatusChanged(com.ixsalia.print.model.PrintJob job2,
					int newStatus) {
				// 5: the print job has failed
				if (newStatus == 5) {
					PrintJob failedJob = new PrintJob(job2.getPrinter(), job2.getContents());
					addJob(failedJob);
				}
			}
		});
	}

	@Override
	public void removeFinished() {
		for (Iterator<PrintJob> iter = jobs.iterator(); iter.hasNext();) {
			PrintJob job = iter.next();
			// Only failed and printing jobs stay. Removing through the iterator keeps the loop
			// valid, and each removed job is reported to the listener.
			if (job.getStatus() != PrintJob.STATUS_FAILED
					&& job.getStatus() != PrintJob.STATUS_PRINTING) {
				iter.remove();
				if (listener != null) {
					listener.onJobRemoved(job);
				}
			}
		}
		saveJobs();
		loadJobs();
	}

	@Override
	public void updateStatus(int position, int status) {
		try {
			PrintJob item = jobs.get(position);
			item.setStatus(status);
			saveJobs();
		} catch (IndexOutOfBoundsException e) {
			// position out of range: nothing to update
		}
	}

	private void loadJobs() {
		// jobs are kept in memory only
	}

	private void saveJobs() {
		// jobs are kept in memory only
	}
}
