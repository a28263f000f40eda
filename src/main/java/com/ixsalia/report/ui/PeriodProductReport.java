/*
 * Shows a per-product sales report split into hourly time columns, with a start-hour and end-hour
 * filter. initList builds a frozen header row and an empty adapter, initFilter loads the saved
 * hours into two labels that carry the hour as an Integer tag, and bindModel reads those tags to
 * hand the model its hour range. Every list row registers its horizontal scroller with the
 * header's SimultaneousRollingView, and touches on the header and the list are forwarded to it, so
 * all time columns scroll together. Header labels and row cells both follow the model's time
 * columns, and onDestroy writes changed hours back to preferences.
 */
package com.ixsalia.report.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.report.models.product.PeriodProductModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.ArraySelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.layout.SimultaneousRollingView;
import com.ixsalia.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeriodProductReport extends ReportRoot {

    /**
     * Header row's scroll container; createHolder registers every row's HorizontalScrollView with
     * it, so it must be assigned before the adapter creates any row.
     */
    private SimultaneousRollingView rollingView;
    /**
     * Header time-column cells, each tagged with its inner TextView so onDataLoaded can relabel
     * them without another lookup.
     */
    private View[] columnViews;
    private TextView startTimeView;
    private TextView endTimeView;
    ViewGroup topRow;

    /**
     * Hours loaded from preferences in initFilter; they are not changed afterwards and serve as
     * the baseline onDestroy compares against, while the current choice lives in the time views'
     * tags.
     */
    private int startHour;
    private int endHour;

    /**
     * One picker serves both labels: bindTo chooses which label a selection applies to, and every
     * selection calls refreshData.
     */
    private ArraySelectDialog timePicker;

    private void initFilter() {
        ViewGroup customFilter = findViewById(com.ixsalia.db.R.id.custom_filter);
        customFilter.setVisibility(View.VISIBLE);
        View filterView = View.inflate(this,R.layout.pos_report_period_product_filter, null);
        customFilter.addView(filterView);

        startHour = getIxsaliaPreferenceManager().getPeriodStartHour();
        endHour = getIxsaliaPreferenceManager().getPeriodEndHour();

        // Labels for hours 0 to 23, zero-padded: i=5 gives "05:00", i=14 gives "14:00". The saved
        // hours index this array, so they must lie in 0 to 23.
        String[] startEnds = new String[24];
        for (int i=0; i<startEnds.length; i++) {
            startEnds[i] = (i < 10? "0" + i : i) + ":00";
        }
        timePicker = new ArraySelectDialog(this, startEnds, new SelectDialog2.SelectListener<CharSequence>() {
            @Override
            public void onSelected(SelectDialog2 dialog, int position, CharSequence selected) {
                refreshData();
            }
        });

        View time = filterView.findViewById(R.id.business_time_begin_l);
        startTimeView = time.findViewById(R.id.business_time_begin);
        startTimeView.setText(startEnds[startHour]);
        // The tag, not the text, is what bindModel and onDestroy read back as the hour.
        startTimeView.setTag(startHour);

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Rebinding on each tap lets the single picker target whichever label was tapped.
                timePicker.bindTo(startTimeView, -1);
                timePicker.show();
            }
        });

        time = filterView.findViewById(R.id.business_time_end_l);
        endTimeView = time.findViewById(R.id.business_time_end);
        endTimeView.setText(startEnds[endHour]);
        endTimeView.setTag(endHour);

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                timePicker.bindTo(endTimeView, -1);
                timePicker.show();
            }
        });
    }

    private void initList() {
        // Forwards every touch to the header's rolling view and returns false, so the touched view
        // still handles the event itself.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rollingView.onTouchEvent(event);
                return false;
            }
        };
        topRow = findViewById(R.id.row_top);
        topRow.setVisibility(View.VISIBLE);

        // The header is built from the same item layout as list rows, so its time cells line up
        // with theirs.
        View itemView = View.inflate(this, R.layout.pos_report_period_product_item, null);
        itemView.findViewById(R.id.line_top).setVisibility(View.VISIBLE);
        itemView.setClickable(true);
        itemView.findViewById(R.id.period_product_item_l)
                .setBackgroundResource(com.ixsalia.db.R.color.first_background_color);
        itemView.setOnTouchListener(touchListener);
        topRow.addView(itemView);

        rollingView = itemView.findViewById(R.id.simultaneousRollingView);
        ViewGroup columns = rollingView.findViewById(R.id.times);
        columnViews = new View[columns.getChildCount()];
        for (int i=0,len=columnViews.length; i<len; i++) {
            View cell = columns.getChildAt(i);
            cell.setTag(cell.findViewById(com.ixsalia.diamond.R.id.text));
            columnViews[i] = cell;
        }

        listView.setAdapter(new PeriodProductAdapter(new ArrayList<>()));
        listView.setEmptyView(findViewById(R.id.no_data));
        listView.setOnTouchListener(touchListener);
        // The header stays hidden until onDataLoaded sees non-empty data.
        topRow.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    protected ReportUtils createModel() {
        return new PeriodProductModel(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleTextViewHideRightView(R.string.pos_report_period_title);

        initDateFilter(0, true);
        setPageMode(0);
        // initList has to run before rows are created because createHolder needs rollingView, and
        // initFilter has to run before bindModel because bindModel unboxes the tags it sets.
        initList();
        initFilter();
        setDateTypes(getResources().getStringArray(R.array.pos_report_period_type),
                new int[]{1, 2}, 2);

        refreshData();
    }

    @Override
    protected void onDestroy() {
        {
            // The tag holds the hour currently selected; it is written to preferences only when it
            // differs from the value loaded at start.
            int value = (Integer) startTimeView.getTag();
            if (value != startHour) {
                getIxsaliaPreferenceManager().setPeriodStartHour(value);
            }
        }
        {
            int value = (Integer) endTimeView.getTag();
            if (value != endHour) {
                getIxsaliaPreferenceManager().setPeriodEndHour(value);
            }
        }

        super.onDestroy();
    }

    //ui操作
    @Override
    protected void refreshData() {
        CommonUtil.log("这里是showData()");
        clearList();
        showProgress(true);
        queryData(true);
    }

    @Override
    protected boolean handleBackPressed() {
        // At detail level 1 the press closes this screen with RESULT_OK and is consumed instead of
        // going to the base class.
        if(getDetailLevel()==1){
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    protected void bindModel(ReportUtils model) {
        super.bindModel(model);
        // These locals shadow the fields: they are the current picker selections, not the hours
        // loaded from preferences.
        int startHour = (Integer) startTimeView.getTag();
        int endHour = (Integer) endTimeView.getTag();
        ((PeriodProductModel)model).setHourRange(startHour, endHour);
    }

    @Override
    protected void onDataLoaded(boolean isFreeAccount, ArrayList<HashMap<String, String>> data, int limit) {
        // Only the header row is updated here, and only when the flag is true and a model exists.
        if (isFreeAccount) {
            PeriodProductModel model = (PeriodProductModel) reportModel;
            if (model == null) {
                return;
            }

            // Null or empty data hides the header, so an empty report shows no column titles.
            topRow.setVisibility(data == null || data.isEmpty()? View.GONE : View.VISIBLE);
            // Each new load starts the synchronized columns back at the left edge.
            rollingView.smoothScrollTo(0, 0);

            List<Pair<String, String>> charts = model.getTimeColumns();
            final int len = columnViews.length;
            // Cells beyond the model's column count are hidden: with 8 cells and 5 time columns,
            // cells 0 to 4 show their labels and cells 5 to 7 are gone.
            for (int i=0; i<len; i++) {
                if (i < charts.size()) {
                    columnViews[i].setVisibility(View.VISIBLE);
                    TextView cell = (TextView) columnViews[i].getTag();
                    cell.setText(charts.get(i).first);
                } else {
                    columnViews[i].setVisibility(View.GONE);
                }
            }
        }
    }

        /**
         * Rows reuse the header's item layout and scroll in step with it through the shared
         * rolling view.
         */
        class PeriodProductAdapter extends ReportRootKt.ReportAdapterRoot {

        PeriodProductAdapter(ArrayList<HashMap<String, String>> datas) {
            super(datas, R.layout.pos_report_period_product_item, null, null);
        }

        @Override
        public ReportHolderRoot createHolder(View view) {
            View productColumn = view.findViewById(com.ixsalia.db.R.id.product_name);
            TextView productName = productColumn.findViewById(com.ixsalia.diamond.R.id.text);
            ViewGroup columns = view.findViewById(R.id.times);

            PeriodProductHolder h = new PeriodProductHolder(productName,
                    new View[columns.getChildCount()]);
            // Each cell is tagged with its inner TextView so bindHolder can set the value
            // directly.
            for (int i=0,len=h.columns.length; i<len; i++) {
                View cell = columns.getChildAt(i);
                cell.setTag(cell.findViewById(com.ixsalia.diamond.R.id.text));
                h.columns[i] = cell;
            }

            HorizontalScrollView hsv = (HorizontalScrollView) view.findViewById(R.id.simultaneousRollingView);
            // Registering each row's scroller keeps it in step with the header and every other
            // row.
            rollingView.addScrollView(hsv);

            return h;
        }

        @Override
        public void bindHolder(ReportHolderRoot holder, View convertView, HashMap<String, String> data,
                final int position) {
            // Only odd positions (1, 3, 5 and so on) are enabled; even positions are disabled.
            convertView.setEnabled(position % 2 != 0);
            PeriodProductHolder h = (PeriodProductHolder) holder;
            h.productName.setText(data.get(PeriodProductModel.PRODUCT_TITLE));
            final int len = h.columns.length;
            List<Pair<String, String>> charts = ((PeriodProductModel) reportModel).getTimeColumns();
            for (int i=0; i<len; i++) {
                if (i < charts.size()) {
                    // A time column's first value is both the header label and the key of this
                    // row's value, so header and cell i always refer to the same column.
                    String v = data.get(charts.get(i).first);
                    h.columns[i].setVisibility(View.VISIBLE);
                    TextView textView = (TextView) h.columns[i].getTag();
                    textView.setText(v);
                } else {
                    h.columns[i].setVisibility(View.GONE);
                }
            }
        }

        /**
         * Keeps the product name view and the time cells of one row, in the same order as the
         * header's columnViews.
         */
        class PeriodProductHolder extends ReportHolderRoot{
            TextView productName;
            View[] columns;
            PeriodProductHolder(TextView productName, View[] columns) {
                super();
                this.productName = productName;
                this.columns = columns;
            }
        }
    }
}
