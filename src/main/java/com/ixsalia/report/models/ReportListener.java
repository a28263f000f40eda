package com.ixsalia.report.models;

import com.ixsalia.print.model.PrintContent;

import java.util.ArrayList;
import java.util.HashMap;

/** A report that can be printed: the receipt of the given rows for the time range. */
public interface ReportListener {
    PrintContent.Builder buildPrintContent(long startTime, long endTime, ArrayList<HashMap<String, String>> rows);
}
