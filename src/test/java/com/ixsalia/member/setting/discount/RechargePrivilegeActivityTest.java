/*
 * Checks the recharge bonus screen for shop 51 with no server in use. The grid opens with a single
 * cell; clicking it opens a dialog where a recharge of 200 and a bonus of 30 are typed and
 * confirmed. Once the grid shows two cells, the bonuses are read back through a MemberDao cursor,
 * and exactly one row with those amounts is expected.
 */
package com.ixsalia.member.setting.discount;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Recharge bonuses: a bonus created on its screen (recharge 200, bonus 30) is kept in the shop db and listed. */
@RunWith(RobolectricTestRunner.class)
public class RechargePrivilegeActivityTest {

    @Test
    public void aNewBonusIsSavedAndListed() throws Exception {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        RechargePrivilegeActivity screen = Robolectric.buildActivity(RechargePrivilegeActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.body);
        // There is one cell before any bonus exists, and the click below opens the add dialog from
        // it.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_recharge_amount)).setText("200");
        ((EditText) dialog.findViewById(R.id.et_give_amount)).setText("30");
        dialog.findViewById(R.id.tv_confirm).performClick();

        waitFor(() -> grid.getAdapter().getCount() == 2);
        // try-with-resources closes the cursor; queryRechargePrivileges is called with 0 and 50 as
        // given, and columns 1 and 2 are read as the recharge and bonus amounts.
        try (Cursor c = new MemberDao(screen).queryRechargePrivileges(0, 50)) {
            assertTrue(c.moveToFirst());
            assertEquals(200.0, c.getDouble(1), 0.001);
            assertEquals(30.0, c.getDouble(2), 0.001);
            assertEquals(1, c.getCount());
        }
    }
}
