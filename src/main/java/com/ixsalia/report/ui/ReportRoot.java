package com.ixsalia.report.ui;

import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.DateRangeDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Report screen with a date range filter (begin and end day), an optional choice of report type
 * and a list loaded page by page (page mode 1) or at once (page mode 0). Subclasses give the model
 * (createModel), start the query (refreshData) and are told of each loaded list (onDataLoaded).
 */
public abstract class ReportRoot extends ReportRootKt {
    private static final String DAY_FORMAT = "%Y-%m-%d";

    private TextView beginView;
    private TextView endView;
    private int pageMode = 1;
    private int dateType;

    @NonNull
    protected abstract ReportUtils createModel();

    /** Starts the query of the current filter; called when the filter changes. */
    protected abstract void refreshData();

    @Override
    protected ReportUtils showPermissionDialog() {
        return createModel();
    }

    @Override
    protected void onRefreshClick() {
        refreshData();
    }

    /**
     * Shows the date filter: the range runs from the start of the day daysBack days ago to the end
     * of today. Picking a day sets the range and queries again.
     */
    protected void initDateFilter(int daysBack, boolean showFilter) {
        beginView = findViewById(R.id.report_date_begin);
        endView = findViewById(R.id.report_date_end);
        findViewById(R.id.report_date_filter).setVisibility(showFilter ? View.VISIBLE : View.GONE);
        Time day = new Time();
        day.setToNow();
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        long todayStart = day.normalize(false);
        day.monthDay -= daysBack;
        setDay(beginView, day.normalize(false));
        setDay(endView, todayStart);
        DateRangeDialog.DateRangeCallback callback = new DateRangeDialog.DateRangeCallback() {
            @Override
            public boolean rejectRange(TextView textView, String date, long time) {
                // The begin day may not come after the end day, nor the end day before the begin.
                return textView == beginView ? time > (Long) endView.getTag() : time < (Long) beginView.getTag();
            }

            @Override
            public void onRangeSet(TextView textView, String date, long time) {
                setDay(textView, time);
                refreshData();
            }
        };
        View.OnClickListener pick = v -> {
            TrackViewHelper.trackViewOnClick(v);
            new DateRangeDialog(this, DAY_FORMAT).setCallback(callback).showAt((TextView) v);
        };
        beginView.setOnClickListener(pick);
        endView.setOnClickListener(pick);
    }

    /** Shows the day of the time and keeps the day's start as the view's tag. */
    private void setDay(TextView view, long time) {
        Time day = new Time();
        day.set(time);
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        long start = day.normalize(false);
        view.setTag(start);
        view.setText(day.format(DAY_FORMAT));
        Object begin = beginView.getTag();
        Object end = endView.getTag();
        dateRange[0] = begin == null ? start : (Long) begin;
        // The range ends at the last millisecond of the end day.
        dateRange[1] = (end == null ? start : (Long) end) + 86399999L;
        startTime = dateRange[0];
        endTime = dateRange[1];
    }

    /**
     * Offers the report types by name (none when names is null); the type of the chosen name is
     * kept (getDateType) and the report is queried again.
     */
    protected void setDateTypes(String[] names, int[] types, int selectedType) {
        dateType = selectedType;
        TextView typeView = findViewById(R.id.report_date_type);
        if (names == null || types == null) {
            typeView.setVisibility(View.GONE);
            return;
        }
        typeView.setVisibility(View.VISIBLE);
        for (int i = 0; i < types.length; i++) {
            if (types[i] == selectedType) {
                typeView.setText(names[i]);
                typeView.setTag(i);
            }
        }
        ArraySelectDialog dialog = new ArraySelectDialog(this, names, (d, position, selected) -> {
            dateType = types[position];
            refreshData();
        });
        typeView.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            dialog.bindTo(typeView, typeView.getTag() == null ? -1 : (Integer) typeView.getTag());
            dialog.show();
        });
    }

    protected int getDateType() {
        return dateType;
    }

    /** 1: the list loads a page at a time as it is scrolled to its end; 0: all rows at once. */
    protected void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    @Override
    protected void setFooterVisible(boolean visible) {
        super.setFooterVisible(visible && pageMode == 1);
    }

    /** Empties the list. */
    protected void clearList() {
        ReportAdapterRoot adapter = (ReportAdapterRoot) com.ixsalia.util.CommonlyMethod.getAdapter(listView);
        if (adapter != null) {
            adapter.clearData();
        }
    }

    protected void showProgress(boolean show) {
        if (firstLoadView != null) {
            firstLoadView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The summary step before the list: answers whether the list may be queried (a model is set). */
    protected void querySummary(boolean refresh, ResultCallback callback) {
        callback.onResult(reportModel != null);
    }

    /** Loads the first page again (refresh) or the next page; requestId comes back in onDataLoaded. */
    protected void queryList(boolean refresh, int requestId) {
        loadReportAsync(refresh, requestId);
    }

    protected void queryData(boolean refresh) {
        queryList(refresh, 0);
    }

    /** The totals of the report: they come back to handleMessage as message 30. */
    protected void onListLoaded() {
        loadTotal();
    }

    /** Sets the filter on the model before a new query; subclasses add their own. */
    protected void bindModel(ReportUtils model) {
    }

    @Override
    protected void onReportModelSet(ReportUtils model) {
        bindModel(model);
    }

    /**
     * A list was loaded and shown: refresh tells a new query from a next page, requestId is the
     * one given to queryList.
     */
    protected void onDataLoaded(boolean refresh, ArrayList<HashMap<String, String>> data, int requestId) {
        showProgress(false);
    }

    @Override
    protected void showResultViews(boolean hasNext, @NonNull ArrayList<HashMap<String, String>> data, int requestId) {
        super.showResultViews(hasNext, data, requestId);
        showProgress(false);
        onDataLoaded(hasNext, data, requestId);
    }

    @Override
    protected void onMessage(@NonNull Message message) {
        handleMessage(message);
    }

    protected void handleMessage(Message msg) {
    }

    @Override
    protected boolean isAdapterClickable() {
        return true;
    }

    @Override
    protected void onItemClick2(@NonNull View item) {
        onItemClick(item);
    }

    protected void onItemClick(View view) {
    }

    /** Whether the list's header row stays on top; the base list has none. */
    protected boolean isStickyHeader() {
        return false;
    }

    /** 0 for a report opened on its own, 1 for one opened from another report's row. */
    protected int getDetailLevel() {
        return getIntent().getIntExtra("detailLevel", 0);
    }

    /** @return true when the back press was handled */
    protected boolean handleBackPressed() {
        return false;
    }

    /** The reports on this base have no export (their models are not ExportableReport). */
    @Override
    public ExportMailData createExportData(@NonNull String address, ExportSource source) {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
