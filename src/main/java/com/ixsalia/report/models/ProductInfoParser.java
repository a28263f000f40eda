package com.ixsalia.report.models;

/**
 * Reads the table part out of an order's header text (sHeaderText) as the orders of the mini
 * program and the scan-to-order tables write it: the text from "桌号" (table number) up to the
 * next separator. The order reports take the table from it (without "桌号"), and the return of
 * such an order keeps it as its memo. Gives "" when the text names no table.
 */
public class ProductInfoParser {
    private static final String TABLE_MARK = "桌号";

    public String parse(String headerText) {
        if (headerText == null) return "";
        int start = headerText.indexOf(TABLE_MARK);
        if (start < 0) return "";
        int end = start + TABLE_MARK.length();
        while (end < headerText.length() && ",;，；\n".indexOf(headerText.charAt(end)) < 0) end++;
        return headerText.substring(start, end).trim();
    }
}
