/*
 * Seeds STORE with one promotion for shop 51 and opens the coupon screen. The test checks the
 * loaded name and amount, edits the amount, and saves with the title bar button. It then taps the
 * row's state to open its popup menu and pauses the gift. Each save is checked by polling the
 * stored JSON, because the writes reach the server asynchronously.
 */
package com.ixsalia.member.activities.operation;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** The coupon screen (opened from the member settings) shows the shop's joining gift; its amount and state are saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class VipCouponOperatingActivityTest {

    @After
    public void stopServer() {
        // Runs after every test, so the next test's useStandInServer does not find a server still
        // running.
        StandInServer.stop();
    }

    /**
     * Returns the first promotion stored for shop 51. It throws while the value is missing or not
     * an array, and the polling lambdas treat that as not yet saved.
     */
    private static JSONObject savedGift() throws Exception {
        return new JSONArray(StandInServer.STORE.get("member.promotions.51").toString()).getJSONObject(0);
    }

    /**
     * Sends a down and, 50 ms later, an up event at the centre of the view through the root view.
     * The tap goes through the whole touch dispatch instead of calling the view's click listener
     * directly.
     */
    private static void tap(View root, View view) {
        Rect rect = new Rect();
        // The global visible rect places the view in window coordinates, the same space the decor
        // view uses for dispatched events.
        view.getGlobalVisibleRect(rect);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    @Test
    public void theJoiningGiftIsShownAndItsAmountAndStateAreSaved() throws Exception {
        StartProgram.useStandInServer();
        // The shop id must match the 51 in the STORE key, or the screen loads a different shop.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("51");
        StandInServer.STORE.put("member.promotions.51", new JSONArray().put(new JSONObject().put("_id", 7001)
                .put("sPromotionName", "Joining gift").put("nPromotionType", 10).put("nEndTime", 0).put("nFitPeople", 0)
                .put("fGiftAmount", 5.0).put("sText", "Balance for new members").put("sIsActive", "Y")).toString());

        VipCouponOperatingActivity screen = Robolectric.buildActivity(VipCouponOperatingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipCouponOperatingActivity.class)).setup().get();
        EditText name = screen.findViewById(R.id.layoutVipName).findViewById(R.id.item_layout_et_right);
        waitFor(() -> "Joining gift".equals(name.getText().toString()));
        EditText amount = screen.findViewById(R.id.layoutFitGiftBalance).findViewById(R.id.item_layout_et_right);
        // 5.0 is the seeded fGiftAmount as the screen shows it.
        assertEquals("5.0", amount.getText().toString());

        amount.setText("8.5");
        // The title bar's second help button saves. The wait ends once STORE holds 8.5 for the
        // gift.
        screen.findViewById(R.id.ui_titlebar_help_btn2).performClick();
        waitFor(() -> {
            try {
                return savedGift().getDouble("fGiftAmount") == 8.5;
            } catch (Exception e) {
                return false;
            }
        });

        // the row's state opens its menu; pause takes the running gift off line
        View row = ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rv_vip_list)).getChildAt(0);
        // Tapping the state opens a popup menu, found as the application's latest popup window.
        // Its pause button must turn sIsActive from Y to N on the server.
        tap(screen.getWindow().getDecorView(), row.findViewById(R.id.tv_promotion_state));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_pause).performClick();
        waitFor(() -> {
            try {
                return "N".equals(savedGift().getString("sIsActive"));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
