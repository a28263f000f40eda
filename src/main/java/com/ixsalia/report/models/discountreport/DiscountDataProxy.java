/*
 * Puts a lazily created DiscountDataLoader behind the DiscountDataSource interface. The context
 * and report from the constructor are held until the first call to any method, which builds the
 * loader through getDelegate. Every later call reuses that loader, and each interface method
 * forwards its arguments unchanged and returns the loader's result.
 */
package com.ixsalia.report.models.discountreport;

import android.content.Context;
import android.util.Pair;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates a {@link DiscountDataLoader} on first use and forwards every call to it.
 */

public class DiscountDataProxy implements DiscountDataSource {
    private Context context;
    private PriceChangeReport report;
    /**
     * Null until the first call; then the single loader all methods share.
     */
    private DiscountDataSource delegate;

    public DiscountDataProxy(Context context, PriceChangeReport report) {
        this.context = context;
        this.report = report;
    }

    /**
     * Creates the loader on first use and returns the cached instance afterwards.
     */
    public DiscountDataSource getDelegate() {
        if (delegate == null) {
            delegate = new DiscountDataLoader(context, report);
        }
        return delegate;
    }

    @Override
    public Pair<Integer, String> fetchOrderNos(String sql, ReportCondition user, int option, int moreOption) {
        return getDelegate().fetchOrderNos(sql, user, option, moreOption);
    }

    @Override
    public String[] fetchDayTotals(String sql, ReportCondition user) {
        return getDelegate().fetchDayTotals(sql, user);
    }

    @Override
    public ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition user) {
        return getDelegate().loadReport(options, user);
    }

    @Override
    public double[] loadSummary(String sql, ReportOptions reportOptions, ReportCondition reportCondition) {
        return getDelegate().loadSummary(sql, reportOptions, reportCondition);
    }

    @Override
    public void setFilter(String msg) {
        getDelegate().setFilter(msg);
    }
}
