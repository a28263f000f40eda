/*
 * Covers the extra fee list of the scan-order settings. The first test goes from the products tab
 * of the settings screen to the fee grid and adds a fee through its dialog. It then reads the JSON
 * that StandInServer stored under the shop's key, and hands the fee screen's result back to the
 * settings screen to check the fee row. The second test seeds a saved fee and stops the server
 * before editing it. It then checks that the failed upload leaves the saved amount unchanged. Both
 * tests sign in shop 61 before opening any screen.
 */
package com.ixsalia.scanorder.settings;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.scan_order_module.R;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Scan-order extra fees: the products page opens the fee list, a fee added there goes to the server and shows on the page. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalFeeItemsTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * A grid view creates its child cells only during layout, so it is measured at 800 wide and up
     * to 1200 high and laid out before getChildAt can return a cell.
     */
    private static View cell(ViewGroup grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 800, 1200);
        return grid.getChildAt(position);
    }

    @Test
    public void aFeeAddedIsSentAndShownOnTheProductsPage() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("61");
        ScanOrderSettingActivity settings = Robolectric.buildActivity(ScanOrderSettingActivity.class).setup().get();
        ViewGroup tabs = settings.findViewById(R.id.order_tool_tabs);
        // The last tab is the products page, which holds the additional fees row.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Idling lets the tab switch finish, so the fees row exists before it is clicked.
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.layout_additional_fees).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(AdditionalFeeItemsActivity.class.getName(), opened.getComponent().getClassName());

        AdditionalFeeItemsActivity fees = Robolectric.buildActivity(AdditionalFeeItemsActivity.class, opened).setup().get();
        // With no saved fees, cell 0 is the entry that opens the add dialog.
        cell(fees.gridView, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Tea");
        ((EditText) dialog.findViewById(R.id.et_amount)).setText("2");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The dialog closes only after the save has finished, so this wait is what comes before
        // reading the server's store.
        waitFor(() -> !dialog.isShowing());

        // The upload lands in StandInServer.STORE under "member.lqkConfig." plus the shop id, as a
        // JSON object that holds an additionalFees array.
        JSONArray sent = new JSONObject(StandInServer.STORE.get("member.lqkConfig.61").toString()).getJSONArray("additionalFees");
        assertEquals("Tea", sent.getJSONObject(0).getString("name"));
        assertEquals(2, sent.getJSONObject(0).getDouble("amount"), 1e-9);
        // Cell 0 is read again after the add, so the grid has to have refreshed to show the new
        // fee in first place.
        assertEquals("Tea", ((TextView) cell(fees.gridView, 0).findViewById(R.id.tv_name)).getText().toString());

        fees.onBackPressed();
        // Robolectric does not hand results back between activities on its own, so the fee
        // screen's result intent is passed to the settings screen here.
        shadowOf(settings).receiveResult(opened, Activity.RESULT_OK, shadowOf(fees).getResultIntent());
        ViewGroup feeRow = settings.findViewById(R.id.layout_additional_fees);
        assertEquals("Tea", ((TextView) feeRow.findViewById(R.id.item_layout_tv_center)).getText().toString());
    }

    @Test
    public void anEditTheServerFailsToTakeLeavesTheSavedFee() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("61");
        // One saved fee at amount 2 is seeded before the screen opens, so cell 0 opens the edit
        // dialog for it.
        AppConfiguration.getInstance().setAdditionalFees("[{\"name\":\"Tea\",\"amount\":2,\"type\":0}]");
        AdditionalFeeItemsActivity fees = Robolectric.buildActivity(AdditionalFeeItemsActivity.class).setup().get();
        // Stopping the server after setup makes the upload fail while the screen's data has
        // already loaded.
        StandInServer.stop();

        cell(fees.gridView, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_amount)).setText("5");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The wait ends when the upload_failed text is the latest toast, and that is the point at
        // which the save path has finished.
        waitFor(() -> fees.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject saved = new JSONArray(AppConfiguration.getInstance().getAdditionalFees()).getJSONObject(0);
        // The amount typed was 5, but after the failed upload the stored configuration still says
        // 2.
        assertEquals(2, saved.getDouble("amount"), 1e-9);
    }
}
