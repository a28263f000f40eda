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
     * Creates the ShiftReportRemote from the stored context and report on first use and reuses it
     * afterwards. Every forwarding method goes through here.
     */
    public ShiftReportSource getDelegate() {
        if (delegate == null) {
            delegate = new ShiftReportRemote(context, report);
        }
        return delegate;
    }

    @Override
    public double[] loadShiftSummary(String sql, ReportOptions options, ReportCondition condition) {
        return getDelegate().loadShiftSummary(sql, options, condition);
    }

    @Override
    public void onMessage(String msg) {
        getDelegate().onMessage(msg);
    }

    @Override
    public ArrayList<HashMap<String, String>> loadShiftList(ReportOptions options, ReportCondition condition) {
        return getDelegate().loadShiftList(options, condition);
    }
}
