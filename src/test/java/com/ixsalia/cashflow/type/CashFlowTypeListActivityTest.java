/*
 * Walks from CashFlowReport's Types button to CashFlowTypeListActivity and selects the income
 * type. It then adds the sub type Tips through the add dialog and checks it both in CashFlowDao
 * and in the sub type list on screen. Shop 78 is set before the report is built.
 */
package com.ixsalia.cashflow.type;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsalia.cashflow.CashFlowReport;
import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.cashflow.entity.CashFlowSubType;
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

/** Cash flow types: from the cash flow screen's Types, a new income sub type is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowTypeListActivityTest {

    @Test
    public void aNewIncomeSubTypeIsSavedAndListed() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("78");
        CashFlowReport report = Robolectric.buildActivity(CashFlowReport.class).setup().get();
        report.findViewById(R.id.cashflow_types).performClick();
        // The Types click only starts an intent, and the type list screen is built from that
        // intent.
        Intent opened = shadowOf(report).getNextStartedActivity();
        CashFlowTypeListActivity screen = Robolectric.buildActivity(CashFlowTypeListActivity.class, opened).setup().get();

        ListView types = screen.findViewById(com.ixsalia.vip.R.id.type_body);
        // Position 1 of the type list is income, matching getTypeList's order of expense, then
        // income.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0); // income
        screen.findViewById(com.ixsalia.vip.R.id.type_add_small).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.ixsalia.db.R.id.name)).setText("Tips");
        // The sure button saves the name under the selected type; getSubTypeList takes that type's
        // id as a string.
        dialog.findViewById(com.ixsalia.db.R.id.sure).performClick();

        List<CashFlowSubType> saved = new CashFlowDao(screen).getSubTypeList("" + CashFlowType.INCOME);
        assertEquals(1, saved.size());
        assertEquals("Tips", saved.get(0).getName());
        // The on-screen sub type list is refreshed after the save and holds the one new sub type.
        ListView subTypes = screen.findViewById(R.id.sub_type_body);
        assertEquals(1, subTypes.getAdapter().getCount());
        assertEquals("Tips", ((CashFlowSubType) subTypes.getAdapter().getItem(0)).getName());
    }
}
