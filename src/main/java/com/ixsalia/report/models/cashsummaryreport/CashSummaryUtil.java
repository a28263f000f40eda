/*
 * Final helper class with one static method that takes a cash summary view.
 */
package com.ixsalia.report.models.cashsummaryreport;

public final class CashSummaryUtil
{

	public static void refreshView(CashSummaryView view)
	{
	}
}
