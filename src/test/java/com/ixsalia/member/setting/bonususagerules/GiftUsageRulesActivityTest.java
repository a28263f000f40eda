/*
 * Checks the gift balance usage rule screen for shop 51. One test creates a rule through the
 * grid's first cell and its dialog. The other seeds a rule and removes it through the delete and
 * confirm dialogs. Both sign in through the shared helper. Results are read from the grid's count
 * and from the rules MemberDao reads back from the local db; creation also needs a stored entry
 * under the shop's sync prefix.
 */
package com.ixsalia.member.setting.bonususagerules;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.StandInServer;

/** A gift balance usage rule created on its screen is kept in the shop db, synced to the server and listed. */
@RunWith(RobolectricTestRunner.class)
public class GiftUsageRulesActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * The saved shop id, user name and password match the account record put into the store, so
     * requests against StandInServer resolve to shop 51.
     */
    private static void signInToShop51() throws Exception {
        StartProgram.useStandInServer();
        PreferenceManager2 prefs = new PreferenceManager2(RuntimeEnvironment.getApplication());
        prefs.setShopId("51");
        prefs.setUserName("13800000051");
        prefs.setPassword("secret");
        StandInServer.STORE.put("account/13800000051", "{\"password\":\"secret\",\"shop_id\":\"51\"}");
    }

    @Test
    public void aNewRuleIsSavedSyncedAndListed() throws Exception {
        signInToShop51();

        GiftUsageRulesActivity screen = Robolectric.buildActivity(GiftUsageRulesActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.body);
        // With no rules the grid holds a single cell, and clicking it opens the dialog for a new
        // rule.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_recharge_amount)).setText("100");
        ((EditText) dialog.findViewById(R.id.et_give_amount)).setText("10");
        dialog.findViewById(R.id.tv_confirm).performClick();

        // Saving is asynchronous, and a count of 2 (the first cell plus the new rule) is the
        // signal that the db can be read.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        List<BonusUsageRule> rules = new MemberDao(screen).queryLocalRules(0);
        assertEquals(1, rules.size());
        assertEquals(100.0, rules.get(0).rechargeAmount, 0.001);
        assertEquals(10.0, rules.get(0).giveAmount, 0.001);
        // This check looks for any store key under sync/51/ whose value mentions T_STRING; it does
        // not check the rule's amounts.
        assertTrue(StandInServer.STORE.entrySet().stream().anyMatch(e -> e.getKey().startsWith("sync/51/")
                && e.getValue().toString().contains("T_STRING")));
    }

    @Test
    public void aRuleIsDeletedWhenItsDeleteIsConfirmed() throws Exception {
        signInToShop51();
        // This call comes before the screen opens, and the grid is then expected to reach two
        // cells, so a rule exists when the screen loads.
        new MemberDao(RuntimeEnvironment.getApplication()).isDuplicateRule("100", "10", "7001", 0);

        GiftUsageRulesActivity screen = Robolectric.buildActivity(GiftUsageRulesActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.body);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Here cell 0 opens a dialog that offers delete, so once a rule exists the first cell is
        // that rule rather than the add cell.
        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // confirm_left confirms the delete in the second dialog; afterwards the grid drops back to
        // one cell and the local rules list is empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_left).performClick();

        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(0, new MemberDao(screen).queryLocalRules(0).size());
    }
}
