/*
 * Implements ReportDataSource by forwarding every call to an OrderReportLoader.
 * getOrCreateDelegate builds that loader on first use from the stored context and helper, then
 * reuses it.
 */
package com.ixsalia.report.models.orderstats;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class DelegatingReportDataSource implements ReportDataSource {
	/**
	 * Null until the first forwarded call. From then on every method uses this same loader.
	 */
	private ReportDataSource delegate;
	private Context context;
	private TransactionReport helper;

	/**
	 * Only stores its arguments and builds no loader yet, so the context and helper must still be
	 * usable when a report method is first called.
	 */
	public DelegatingReportDataSource(Context context, TransactionReport helper) {
		this.context = context;
		this.helper = helper;
	}
	
	public ReportDataSource getOrCreateDelegate() {
		if (delegate == null) {
			delegate = new OrderReportLoader(context, helper);
		}		
		return delegate;
	}

	@Override
	public String[] getSummary(String filterText, ReportOptions order,
			ReportCondition filters) {
		return getOrCreateDelegate().getSummary(filterText, order, filters);
	}

	@Override
	public ArrayList<HashMap<String, String>> loadReport(ReportOptions order,
			ReportCondition filters) {
		return getOrCreateDelegate().loadReport(order, filters);
	}

	@Override
	public double[] loadSummary(String filterText, ReportOptions order,
			ReportCondition filters) {
		return getOrCreateDelegate().loadSummary(filterText, order, filters);
	}

	@Override
	public void setFilter(String event) {
		getOrCreateDelegate().setFilter(event);
	}

	@Override
	public Pair<Integer, String> loadOrderNumbers(String filterText, ReportOptions order) {
		return getOrCreateDelegate().loadOrderNumbers(filterText, order);
	}
}
