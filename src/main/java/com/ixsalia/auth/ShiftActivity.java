/*
 * Shows today's shift report. onCreate computes a window from local midnight to the end of the day
 * and gives it to a ReportModel. The rows are loaded on an io thread, and then show fills the list
 * and the total line on the main thread. The subscription is kept in loading and disposed in
 * onDestroy, so a result that arrives late never reaches a destroyed screen.
 */
package com.ixsalia.auth;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportModel;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The shift hand-over screen of the main menu: today's handed-over shifts from the server's shift
 * records, newest first (who, from when to when, the imprest and the takings), with the number of
 * shifts and the day's takings.
 */
public class ShiftActivity extends ActivityRoot {
    private ListView listView;
    private TextView totalText;
    /**
     * This is set in onCreate before anything else can use it, so onDestroy can dispose it without
     * a null check.
     */
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetNoTitle(R.layout.activity_shift);
        listView = findViewById(R.id.shift_list);
        totalText = findViewById(R.id.shift_total);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        ReportModel report = new ReportModel(this);
        // The window runs from midnight to start + 86,399,999 ms, which is 23:59:59.999 on a
        // 24-hour day. It is a fixed 24-hour span, so on a day that is 23 or 25 hours long it does
        // not end exactly at the next midnight.
        report.setCondition(new ReportCondition(start, start + 24 * 3600_000L - 1));
        loading = Single.fromCallable(report::getDataList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> show(rows, report.getTotals()), e -> {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.paging_load_failed, Toast.LENGTH_LONG).show();
                });
    }

    private void show(ArrayList<HashMap<String, String>> rows, double[] totals) {
        List<String> lines = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            // A key missing from a row prints as "null" through string concatenation.
            lines.add(row.get(ReportModel.KEY_USER_NAME) + "  " + row.get(ReportModel.KEY_BEGIN_TIME) + " - "
                    + row.get(ReportModel.KEY_END_TIME) + "  " + row.get(ReportModel.KEY_IMPREST) + "  "
                    + row.get(ReportModel.KEY_AMOUNT));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        // totals[0] is truncated to an int for the shift count. totals[1] is formatted with two
        // decimals in the device locale, so 1234.5 becomes "1234.50".
        totalText.setText(getString(R.string.shift_report_total, (int) totals[0], String.format("%.2f", totals[1])));
    }

    @Override
    protected void onDestroy() {
        // Disposing after the load has already finished has no effect. Disposing before it
        // finishes drops the callbacks.
        loading.dispose();
        super.onDestroy();
    }
}
