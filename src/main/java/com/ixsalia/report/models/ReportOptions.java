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
    /** The sales ranking source's paging (page from 0, limit as text; loadAll: every row), row order and show type. */
    public boolean loadAll;
    public int page, orderBy, showType;
    public String limit;
}
