package com.ixsalia.sales;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

/**
 * The order entry screen that the order number input opens with the number the clerk confirmed ("sOrderNo"): it shows
 * the number and the document lines that carry it (T_PRODUCTDOC). Nothing in the first commit tells more of it.
 */
public class OrderEntry extends ActivityRoot {
    private Cursor lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.order_entry);
        setTitleTextViewHideRightView(R.string.order_create);
        String orderNo = getIntent().getExtras().getString("sOrderNo", "");
        ((TextView) findViewById(R.id.order_entry_order_no)).setText(orderNo);
        lines = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "SELECT _id, sProductName, nProductQty, fAmount FROM T_PRODUCTDOC WHERE sOrderNo = ? ORDER BY _id",
                new String[]{orderNo});
        ((ListView) findViewById(R.id.order_entry_lines)).setAdapter(new SimpleCursorAdapter(this,
                R.layout.simpletextview_salesitemlist, lines,
                new String[]{"sProductName", "nProductQty", "fAmount"},
                new int[]{R.id.sales_smt_ProductNameValue, R.id.sales_smt_QuantityValue, R.id.sales_smt_amountValue}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lines != null) {
            lines.close();
        }
    }
}
