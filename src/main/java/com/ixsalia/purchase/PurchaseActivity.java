/*
 * Lists the shop's purchase documents in a plain text list, one row per order number. Each row
 * shows the order's latest time and its summed amount, newest first, and the empty view appears
 * when there are none.
 */
package com.ixsalia.purchase;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.NumberFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The purchase screen of the settings' purchase page: lists the shop's purchase documents (the
 * product documents of business type 100002, by order number, newest first) with time and amount.
 */
public class PurchaseActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_purchase);
        setTitleTextViewHideRightView(getString(R.string.about_purchase_title));
        ListView list = findViewById(R.id.purchase_list);
        list.setEmptyView(findViewById(R.id.purchase_empty));
        // The rows are read once, while the screen is created.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, purchases()));
    }

    private List<String> purchases() {
        List<String> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Grouping by sOrderNo merges a document's lines into one row: MAX(nDateTime) gives its
        // latest time, and SUM(fAmount) its total, so lines of 10 and 5.5 give 15.5. Rows flagged
        // deleted (1) are left out, and a NULL flag counts as kept. The shop id is bound as a
        // parameter.
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "SELECT sOrderNo, MAX(nDateTime) t, SUM(fAmount) FROM T_PRODUCTDOC WHERE nShopID = ? AND "
                        + "nProductTransacType = 100002 AND (nDeletionFlag ISNULL OR nDeletionFlag != 1) "
                        + "GROUP BY sOrderNo ORDER BY t DESC",
                new String[]{RootApplication.getDbHelper().getShopId()})) {
            // Each row is the order number, its time in yyyy-MM-dd HH:mm format in the default
            // locale, and its grouped amount, joined by two spaces; try-with-resources closes the
            // cursor.
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "  " + format.format(new Date(c.getLong(1))) + "  "
                        + NumberFormatter.formatValueGrouped(c.getDouble(2), true, false));
            }
        }
        return rows;
    }
}
