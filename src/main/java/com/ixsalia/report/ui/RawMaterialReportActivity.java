/*
 * Builds a condition that runs from today's local midnight to now. It loads page 1 with 20 rows,
 * sorted by "amount", on a background thread. Back on the UI thread, it parses the response
 * message as JSON and lists each object in its data array as one text line.
 */
package com.ixsalia.report.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.rawmaterial.LazyRawMaterialLoader;
import com.ixsalia.report.models.rawmaterial.RawMaterialLoader;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/** 原料报表（设置 → 商品，开启原料时）：今天原料用量的排行，由服务器的原料排行报表给出（首页 20 行，按用量从多到少）。 */
public class RawMaterialReportActivity extends ActivityRoot {
    private final RawMaterialLoader loader = new LazyRawMaterialLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.pos_rawmaterial_list);
        setTitleTextViewHideRightView(R.string.pos_setting_product_rawmaterial_report);
        // Zeroing the hour, minute, second and millisecond gives local midnight; 14:35:12.500
        // becomes 00:00:00.000 on the same date.
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        ReportCondition today = new ReportCondition(dayStart.getTimeInMillis(), System.currentTimeMillis());
        new Thread(() -> {
            // The load runs off the main thread, and the result comes back through runOnUiThread
            // because the list view may only be touched there.
            LqkResponse response = loader.load(today, "amount", false, 1, 20);
            runOnUiThread(() -> show(response));
        }).start();
    }

    /** Each row of the report's data, its values side by side. */
    private void show(LqkResponse response) {
        ArrayList<String> rows = new ArrayList<>();
        try {
            if (!response.isSuccess()) {
                // Throwing here sends the failure message to the same toast as parse errors.
                throw new IllegalStateException(response.getMessage());
            }
            JSONArray data = new JSONObject(response.getMessage()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                StringBuilder text = new StringBuilder();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    // Values are joined by four spaces with none after the last; a row of "A" and
                    // 3 gives "A    3", in the key order JSONObject iterates.
                    text.append(row.opt(keys.next())).append(keys.hasNext() ? "    " : "");
                }
                rows.add(text.toString());
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null". The rows parsed before the error
            // are still shown.
            ToastUtils.INSTANCE.showText(String.valueOf(e.getMessage()));
        }
        ((ListView) findViewById(R.id.rawmaterial_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
