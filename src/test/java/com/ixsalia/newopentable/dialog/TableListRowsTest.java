/*
 * Builds TableEntity2 rows with a helper and binds them through
 * TableListDialogRecyclerViewByTableAdapter in a RecyclerView laid out at a fixed size, so a
 * holder exists for every row. The first test checks how state, order status and the multi-order
 * flag pick view types, and which texts each row type shows. The second checks press mode: the
 * current table is disabled and not activated, and the pressed one is enabled and activated.
 * selectPressedTable then makes the pressed table current.
 */
package com.ixsalia.newopentable.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.entity.TableEntity2;
import com.ixsalia.opentable.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** New open table: each table of the table list shows the row of its state. */
@RunWith(RobolectricTestRunner.class)
public class TableListRowsTest {

    private static TableEntity2 table(long id, int state, String orderStatus, boolean multiOrders, String note) {
        // Only id, state, order status, note and the multi-order flag vary. The name is "T" plus
        // id, and the area "Hall " has a trailing space, so rows read "Hall T1". The free row
        // shows 4 and the occupied rows show 2, so "4" and "2" feed different states.
        return new TableEntity2(id, 1L, "T" + id, "Hall ", "0", 1, "4", "2", state, 0,
                orderStatus, note, multiOrders, false, 0L);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowTheTableState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TableEntity2> tables = new ArrayList<>();
        // Expected view types below: state 0 gives 0; state 1 with status "3" and several orders
        // gives 4; state 1 with "10001" and one order gives 3; state 1 with empty status and
        // several orders gives 2.
        tables.add(table(1, 0, "", false, ""));
        tables.add(table(2, 1, "3", true, "no onions"));
        tables.add(table(3, 1, "10001", false, "window seat"));
        tables.add(table(4, 1, "", true, "birthday"));
        TableListDialogRecyclerViewByTableAdapter adapter = new TableListDialogRecyclerViewByTableAdapter(tables);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An exact 480 by 4000 size fits all rows, so findViewHolderForAdapterPosition returns a
        // holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(4, adapter.getItemViewType(1));
        assertEquals(3, adapter.getItemViewType(2));
        assertEquals(2, adapter.getItemViewType(3));
        // The person count is shown as the number followed by this localized unit.
        String unit = activity.getString(R.string.pos_shop_info_staff_count_unit);

        View free = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hall T1", text(free, R.id.tv_table_name));
        assertEquals("4" + unit, text(free, R.id.tv_person));

        View settled = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2" + unit, text(settled, R.id.tv_person));
        // Table 2 has the note "no onions", yet this row type shows an empty note, while the
        // type-3 row below shows its note.
        assertEquals("", text(settled, R.id.tv_order_note));

        View combined = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Hall T3", text(combined, R.id.tv_open_table_name));
        assertEquals("window seat", text(combined, R.id.tv_order_note));

        View joining = list.findViewHolderForAdapterPosition(3).itemView;
        // The type-2 row shows the opentable_joing string in the time field instead of a time.
        assertEquals(activity.getString(R.string.opentable_joing), text(joining, R.id.opentable_time));
    }

    @Test
    public void pressModeHighlightsThePressedTableAndLocksTheCurrentOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<TableEntity2> tables = new ArrayList<>();
        tables.add(table(1, 0, "", false, ""));
        tables.add(table(2, 0, "", false, ""));
        TableListDialogRecyclerViewByTableAdapter adapter = new TableListDialogRecyclerViewByTableAdapter(tables);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Current and pressed tables are set before layout, so the rows bind with this state; the
        // pressed table is set after press mode is on.
        adapter.setCurrentTable(0, tables.get(0));
        adapter.setPressMode(true);
        adapter.setPressedTable(1, tables.get(1));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        View current = list.findViewHolderForAdapterPosition(0).itemView;
        View pressed = list.findViewHolderForAdapterPosition(1).itemView;
        // The current table is locked: neither enabled nor activated.
        assertTrue(!current.isEnabled() && !current.isActivated());
        assertTrue(pressed.isEnabled() && pressed.isActivated());

        // Moves the current selection to the pressed row: position 1, whose table id is 2.
        adapter.selectPressedTable();
        assertEquals(1, adapter.getCurrentPosition());
        assertEquals(2L, adapter.getCurrentTable().getTableId());
    }
}
