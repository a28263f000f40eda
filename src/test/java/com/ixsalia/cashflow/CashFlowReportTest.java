/*
 * Drives CashFlowReport through Robolectric. One test adds an expense through the new-entry dialog
 * and checks the saved row, the list text and the totals line. The other opens a saved entry's
 * detail screen and checks that an amount of "." does not overwrite it. Both tests set shop 77 and
 * add the Rent expense sub type 11 before building the screen, so the screen has a shop and a sub
 * type when it loads.
 */
package com.ixsalia.cashflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.cashflow.db.CashflowSaver;
import com.ixsalia.cashflow.entity.CashFlowEntity;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Cash flow entries: the main menu's cash flow screen takes a new expense and lists it with the totals. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowReportTest {

    @Test
    public void aNewExpenseIsSavedAndListedWithTheTotals() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("77");
        new CashFlowDao(RuntimeEnvironment.getApplication()).addSubType(11, "Rent", CashFlowType.EXPENSE);
        CashFlowReport screen = Robolectric.buildActivity(CashFlowReport.class).setup().get();

        screen.findViewById(R.id.cashflow_new).performClick();
        // getLatestDialog returns the dialog that the click just showed; the sure button, from the
        // db module's R, saves the entry.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount)).setText("25");
        ((EditText) dialog.findViewById(R.id.remark)).setText("December");
        dialog.findViewById(com.ixsalia.db.R.id.sure).performClick();

        // A fresh CashflowSaver reads what the dialog saved: amount 25 under sub type 11, the only
        // sub type added.
        List<CashFlowEntity> saved = new CashflowSaver(screen).queryAll();
        assertEquals(1, saved.size());
        assertEquals(25.0, saved.get(0).getAmount(), 1e-9);
        assertEquals(11, saved.get(0).getSubTypeId());
        ListView list = screen.findViewById(R.id.cashflow_list);
        assertEquals(1, list.getAdapter().getCount());
        // The row text joins the sub type name, the amount signed negative with two decimals, and
        // the remark, each separated by two spaces.
        assertTrue(list.getAdapter().getItem(0).toString().contains("Rent  -25.00  December"));
        // With no income and a single expense of 25, the three values passed to
        // cashflow_report_total are 0.00, 25.00 and 0.00 minus 25.00, which is -25.00.
        assertEquals(screen.getString(R.string.cashflow_report_total, "0.00", "25.00", "-25.00"),
                ((TextView) screen.findViewById(R.id.cashflow_total)).getText().toString());
    }

    @Test
    public void anAmountThatIsNoNumberLeavesTheEntryAsItWas() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("77");
        new CashFlowDao(RuntimeEnvironment.getApplication()).addSubType(11, "Rent", CashFlowType.EXPENSE);
        // Entry 5 is saved directly with amount 25, so the list has a row to tap.
        new CashflowSaver(RuntimeEnvironment.getApplication()).save(5, 25.0, CashFlowType.EXPENSE, 11, "Rent", 5, "December");
        CashFlowReport screen = Robolectric.buildActivity(CashFlowReport.class).setup().get();
        ListView list = screen.findViewById(R.id.cashflow_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap only starts an intent; that intent is then used to build CashFlowDetailActivity.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        CashFlowDetailActivity detail = Robolectric.buildActivity(CashFlowDetailActivity.class, opened).setup().get();

        ((EditText) detail.findViewById(R.id.amount)).setText(".");
        detail.findViewById(com.ixsalia.db.R.id.save).performClick();

        assertEquals(25.0, new CashflowSaver(detail).queryById(5).getAmount(), 1e-9);
    }
}
