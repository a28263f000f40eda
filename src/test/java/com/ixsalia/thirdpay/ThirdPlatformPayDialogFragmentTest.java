package com.ixsalia.thirdpay;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.jd.JDActivity;
import com.ixsalia.jd.JDActivityTest;
import com.ixsalia.opentable.pos.WaitingDialog;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Platform service fee: JD's renew button opens the pay dialog, which lists the plans and orders the first one, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformPayDialogFragmentTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static void bindJdToShop21() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");
        JDActivityTest.bindJd(true);
    }

    @Test
    public void renewingJdListsThePlansAndOrdersTheFirstUnpaid() throws Exception {
        bindJdToShop21();
        // Two plans are seeded; only the first, one year at 99.0, should be ordered.
        StandInServer.STORE.put("takeaway.platformFee.plans.jd", new JSONArray()
                .put(new JSONObject().put("title", "One year").put("year", 1).put("feeType", 1).put("validDate", "2027-12-17").put("amount", 99.0))
                .put(new JSONObject().put("title", "Two years").put("year", 2).put("feeType", 1).put("validDate", "2028-12-17").put("amount", 180.0))
                .toString());

        JDActivity jd = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout, com.ixsalia.diamond.R.id.pos_takeout_jd_l, JDActivity.class);
        // The renew button is waited for before the click because the screen shows it only after
        // loading.
        waitFor(() -> jd.findViewById(com.ixsalia.diamond.R.id.renew).isShown());
        jd.findViewById(com.ixsalia.diamond.R.id.renew).performClick();
        ThirdPlatformPayDialogFragment dialog = jd.getPayDialogFragment();
        // Both the plan list and the trade arrive asynchronously, so the wait covers both before
        // anything is read.
        waitFor(() -> dialog.getAdapter().getData().size() == 2 && StandInServer.STORE.containsKey("takeaway.platformFee.trade.PF1"));

        JSONObject trade = new JSONObject(StandInServer.STORE.get("takeaway.platformFee.trade.PF1").toString());
        assertEquals("jd", trade.getString("type"));
        assertEquals(1, trade.getInt("year"));
        assertEquals(99.0, trade.getDouble("amount"), 0);
        assertFalse(trade.getBoolean("paid"));
        TextView payAmount = dialog.requireView().findViewById(R.id.tv_pay_amount);
        // Only the end of the text is checked, the amount with its yuan sign, so the label before
        // it can change freely.
        assertTrue(payAmount.getText().toString().endsWith("￥99.0"));
    }

    @Test
    public void renewingWithNoPlansClosesTheWaitingDialog() throws Exception {
        bindJdToShop21();

        JDActivity jd = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout, com.ixsalia.diamond.R.id.pos_takeout_jd_l, JDActivity.class);
        waitFor(() -> jd.findViewById(com.ixsalia.diamond.R.id.renew).isShown());
        // Dialogs already shown are counted so that only dialogs opened by the renew click are
        // searched.
        int before = ShadowDialog.getShownDialogs().size();
        jd.findViewById(com.ixsalia.diamond.R.id.renew).performClick();
        waitFor(() -> {
            // The first new WaitingDialog decides the result: true once it has closed, false while
            // it still shows.
            for (Dialog shown : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                if (shown instanceof WaitingDialog) return !shown.isShowing();
            }
            return false;
        });
        // No plans were seeded in this test, so the dialog's list must stay empty.
        assertTrue(jd.getPayDialogFragment().getAdapter().getData().isEmpty());
    }

    @Test
    public void thePayDialogMadeAnewAfterRotationOrdersForTheSamePlatform() throws Exception {
        bindJdToShop21();
        StandInServer.STORE.put("takeaway.platformFee.plans.jd", new JSONArray()
                .put(new JSONObject().put("title", "One year").put("year", 1).put("feeType", 1).put("validDate", "2027-12-17").put("amount", 99.0))
                .toString());

        // The hub is opened and the activity built by hand so the test keeps its
        // ActivityController, which recreate below needs.
        MainSetting hub = StartProgram.openSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout);
        hub.findViewById(com.ixsalia.diamond.R.id.pos_takeout_jd_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        ActivityController<JDActivity> screen = Robolectric.buildActivity(JDActivity.class, opened).setup();
        waitFor(() -> screen.get().findViewById(com.ixsalia.diamond.R.id.renew).isShown());
        screen.get().findViewById(com.ixsalia.diamond.R.id.renew).performClick();
        waitFor(() -> StandInServer.STORE.containsKey("takeaway.platformFee.trade.PF1"));

        // recreate destroys and rebuilds the activity as a rotation would; the new pay dialog
        // orders again, giving trade PF2.
        screen.recreate();
        waitFor(() -> StandInServer.STORE.containsKey("takeaway.platformFee.trade.PF2"));
        assertEquals("jd", new JSONObject(StandInServer.STORE.get("takeaway.platformFee.trade.PF2").toString()).getString("type"));
    }
}
