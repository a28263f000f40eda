/*
 * Stands in for the remote shift report source: each interface call goes through getDelegate,
 * which builds a ShiftReportRemote from the stored context and report model on the first call and
 * reuses that one instance afterwards, so constructing the proxy costs no setup.
 */
package app.report.shift;

import android.content.Context;

import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportModel;
import com.ixsalia.report.models.ReportOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 延迟创建远程数据源并转发调用
 */

public class ShiftReportProxy implements ShiftReportSource {
    private Context context;
    private ShiftReportSource delegate;
    private ReportModel report;

    public ShiftReportProxy(Context context, ReportModel report) {
        this.context = context;
        this.report = report;
    }

    /**
     * Creates the delegate lazily; later calls return the cached instance.
     */
    public ShiftReportSource getDelegate() {
        if (delegate == null) {
            delegate = new ShiftReportRemote(context, report);
        }
        return delegate;
    }

    @Override
    public double[] loadSummary(String sql, ReportOptions options, ReportCondition condition) {
        return getDelegate().loadSummary(sql, options, condition);
    }

    @Override
    public void setFilter(String msg) {
        getDelegate().setFilter(msg);
    }

    @Override
    public ArrayList<HashMap<String, String>> loadReport(ReportOptions options, ReportCondition condition) {
        return getDelegate().loadReport(options, condition);
    }
}
