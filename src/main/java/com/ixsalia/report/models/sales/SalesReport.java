/*
 * Names the sales report source type; it adds nothing to BaseReportSource.
 */
package com.ixsalia.report.models.sales;

import com.ixsalia.report.models.BaseReportSource;

public interface SalesReport extends BaseReportSource {
}
