package com.ixsalia.report.models;

/**
 * A plain set of options. Every field defaults to false, null or 0 until assigned.
 */
public class ReportOptions
{
    public boolean enabled, showDetail, hasBorder;
    public String title, operatorName, shopName, remark, footerText, sourceText, targetText;
    public long startTime, endTime, userId, createTime, shopId, orderId;
    public int type, columnCount, pageWidth, pageHeight;
    public long[] selectedIds;
}
