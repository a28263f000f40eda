/*
 * Lists the shop's cash flow entries with income, expense and net totals. load reads every entry
 * into the entries field, which stays in the same order as the display rows, so a tap's position
 * picks the matching entry. The list reloads after a successful create callback or when the detail
 * screen returns RESULT_OK. Returning from the type list does not reload it.
 */
package com.ixsalia.cashflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.cashflow.db.CashflowSaver;
import com.ixsalia.cashflow.entity.CashFlowEntity;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.cashflow.type.CashFlowTypeListActivity;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cash flow screen of the main menu: the shop's entries, newest first, with the income, expense
 * and net totals. New opens the create dialog, an entry opens its detail screen, Types the sub type
 * list.
 */
public class CashFlowReport extends ActivityRoot implements CashflowCreateDialog.CreateListener {
    /**
     * This request code separates the detail screen's result in onActivityResult.
     */
    private static final int REQUEST_DETAIL = 1;
    private ListView listView;
    private TextView totalText;
    /**
     * The list is cleared and refilled on every load, and it is read by the item click handler by
     * position.
     */
    private final List<CashFlowEntity> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetNoTitle(R.layout.activity_cashflow_report);
        listView = findViewById(R.id.cashflow_list);
        totalText = findViewById(R.id.cashflow_total);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.cashflow_types).setOnClickListener(
                v -> startActivity(new Intent(this, CashFlowTypeListActivity.class)));
        findViewById(R.id.cashflow_new).setOnClickListener(v -> {
            CashflowCreateDialog dialog = new CashflowCreateDialog(this);
            dialog.setListener(this);
            dialog.show();
        });
        // The position is valid for entries because the adapter's rows are built from entries in
        // the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, CashFlowDetailActivity.class).putExtra("id", entries.get(position).getId()),
                REQUEST_DETAIL));
        load();
    }

    private void load() {
        CashflowSaver saver = new CashflowSaver(this);
        entries.clear();
        // The saver is closed only after queryAll has returned the entries.
        entries.addAll(saver.queryAll());
        saver.close();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        double income = 0;
        double expense = 0;
        for (CashFlowEntity e : entries) {
            // Any type other than INCOME counts as an expense, including unknown type ids.
            boolean isIncome = e.getTypeId() == CashFlowType.INCOME;
            if (isIncome) {
                income += e.getAmount();
            } else {
                expense += e.getAmount();
            }
            rows.add(format.format(new Date(e.getDateTime())) + "  " + e.getSubTypeName() + "  "
                    + (isIncome ? "+" : "-") + money(e.getAmount()) + "  " + e.getRemark());
        }
        // Net is income minus expense. For income 100 and expense 30.5 the line reads 100.00,
        // 30.50 and 69.50, and net can be negative, such as "-20.00".
        totalText.setText(getString(R.string.cashflow_report_total, money(income), money(expense),
                money(income - expense)));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String money(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 3.456
        // becomes "3.46".
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    public void onCreated(long createTime, long typeId, long subTypeId, String newCashflowId) {
        ToastUtils.instance.showText(getString(R.string.ui_201406_stream_create_suc));
        // The dialog's arguments are not used; reloading is enough for the new entry to appear.
        load();
    }

    @Override
    public void onCreateFailed(String currCashflowId) {
        // Nothing was added, so the list is not reloaded.
        ToastUtils.instance.showText(getString(R.string.ui_201406_stream_create_fail));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unchanged detail screen returns a code other than RESULT_OK, and the list
        // is then left as it is.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            load();
        }
    }
}
