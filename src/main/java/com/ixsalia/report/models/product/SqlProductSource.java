/*
 * Reads per-product report rows from the local SQLite database: setSql stores the base query, and
 * buildRows appends the paging clause, binds the report's arguments and formats each numeric
 * column.
 */
package com.ixsalia.report.models.product;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class SqlProductSource implements ProductDataSource {
    private String sql;
    private PeriodProductModel report;
    private SQLiteDatabase database;

    public SqlProductSource(Context context, PeriodProductModel report) {
        this.report = report;
        database = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
    }

    @Override
    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public ArrayList<HashMap<String, String>> buildRows(ReportOptions options, ReportCondition condition) {

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        String title = options.title;
        boolean isFull = title.length() == 0;
        // setSql must have been called first; options.title is appended verbatim as the paging
        // clause, and an empty title returns every row without updating hasMore.
        Cursor cursor = database.rawQuery(sql + title, report.getSqlArgs());
        CommonUtil.logDebug("查询的SQL：" + sql + title);

        if (!isFull) {
            // hasMore is judged from the cursor's row count against the page size.
            report.setHasMore(cursor.getCount() >= report.getPageSize());
        }

        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put(PeriodProductModel.KEY_PRODUCT_NAME, cursor.getString(0));
            // 数值列从第 4 列开始
            for (int i = 0; i < report.columns.size(); i++) {
                // Columns 1 and 2 are skipped, so the query must place the value for
                // report.columns entry i at index i + 3.
                double value = cursor.getDouble(i + 3);
                row.put(report.columns.get(i).first, NumberFormatter.instance.formatValueGrouped(value, false, true));
            }
            rows.add(row);
        }

        cursor.close();
        return rows;
    }
}
