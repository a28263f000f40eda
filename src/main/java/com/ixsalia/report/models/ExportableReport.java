package com.ixsalia.report.models;

import com.ixsalia.db.entity.PayType;

import java.util.ArrayList;
import java.util.HashMap;

/** A report that can be written to a file and mailed: the rows shown, the period and the filters in force. */
public interface ExportableReport {

    /** Writes the rows to the export file; returns the message for the user (the file written, or why not). */
    String exportReport(ArrayList<HashMap<String, String>> rows, long startTime, long endTime, long shopId,
                        long[] productIds, PayType payType, String username, String reportName);

    /** The subject of the mail that carries the export. */
    String getMailTitle();
}
