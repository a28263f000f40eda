package com.ixsalia.opentable.tablelist;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.TableDataManager;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ordertool.printer.OrderPrinter;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic table list screen: the shop's tables, each with its area and seats, loaded anew when it opens.
 * A shop's own screen (ConcreteTableList) names its class and the printer its table slips go to.
 */
public abstract class TableList extends ActivityRoot {
    private ArrayAdapter<String> rows;
    private TextView emptyView;

    /** The screen's own class (the concrete table list). */
    protected abstract Class<? extends TableList> getTableListClass();

    /** The printer the table slips of this screen are printed with. */
    protected abstract OrderPrinter createOrderPrinter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_classic_table_list);
        setTitleTextView(R.string.table_list_title);
        ListView list = findViewById(R.id.classic_table_list);
        emptyView = findViewById(R.id.classic_table_list_empty);
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(rows);
        list.setEmptyView(emptyView);
        try {
            TableDataManager.refreshTables(true, success -> showTables());
        } catch (OpenTableException e) {
            e.printStackTrace();
            String message = e.getLocalizedMessage();
            emptyView.setText(message != null ? message : e.toString());
        }
    }

    private void showTables() {
        if (isFinishing()) {
            return;
        }
        List<String> shown = new ArrayList<>();
        for (TableEntity table : TableDataManager.getTables()) {
            shown.add(getString(R.string.table_list_row, table.getAreaName(), table.getTableName(), table.getMaxPerson()));
        }
        rows.clear();
        rows.addAll(shown);
        emptyView.setText(R.string.table_list_empty);
    }
}
