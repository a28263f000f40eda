/*
 * Holds one failed print job: the printer it was meant for, its contents, when it failed, a
 * display name and number, and one of four statuses used by the failed-job store and dialog. Both
 * constructors start the job as failed at the current time and read its number and name from
 * content properties.
 */
package com.ixsalia.print.failed;

import android.text.TextUtils;

import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintJob implements Serializable {

	/**
	 * These status values belong to this class only; the printer-side job reports its own codes,
	 * which are compared as raw numbers elsewhere.
	 */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_PRINTED = 1;
	public static final int STATUS_CANCELLED = 2;
	public static final int STATUS_PRINTING = 3;

	private static final long serialVersionUID = 1L;

	private final ArrayList<PrintContent> mContent = new ArrayList<PrintContent>();
	private PrinterConfig mPrinter;
	private int mStatus;
	private long failedTime;		// system time in millis
	private String name;
	private String number = null;

	public PrintJob(PrinterConfig printer, PrintContent content) {
		this.mPrinter = printer;
		this.mContent.add(content);
		mStatus = STATUS_FAILED;
		failedTime = System.currentTimeMillis();
		number = content.getProperty("number");
		name = content.getProperty("name");
		// Without a name property, the name is the printer's name followed by the content's hash
		// code; a printer named K with hash 123 gives K123.
		if (name == null) {
			name = printer.getName() + content.hashCode();
		}
	}

	public PrintJob(PrinterConfig printer, List<PrintContent> contents) {
		this.mPrinter = printer;
		this.mContent.addAll(contents);
		mStatus = STATUS_FAILED;
		failedTime = System.currentTimeMillis();
		// contents must not be empty, since the number comes from the first entry and get(0) would
		// throw otherwise.
		number = contents.get(0).getProperty("number");
		StringBuilder sb = new StringBuilder();
		// Names are joined with a slash and null names are skipped, so contents named A, none and
		// B give A/B. If no content has a name, the fallback uses the first content's hash.
		for (PrintContent content : contents) {
			String contentName = content.getProperty("name");
			if (contentName != null) {
				if (sb.length() > 0) {
					sb.append("/");
				}
				sb.append(contentName);
			}
		}
		name = sb.toString();
		if (TextUtils.isEmpty(name)) {
			name = printer.getName() + contents.get(0).hashCode();
		}
	}

	/**
	 * This returns the job's own list, so changes to it change the job.
	 */
	public ArrayList<PrintContent> getContent() {
		return mContent;
	}

	public long getFailedTime() {
		return failedTime;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public PrinterConfig getPrinter() {
		return mPrinter;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setFailedTime(long failedTime) {
		this.failedTime = failedTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPrinter(PrinterConfig printer) {
		this.mPrinter = printer;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

}
