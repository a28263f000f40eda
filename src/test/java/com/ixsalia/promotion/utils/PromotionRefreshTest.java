/*
 * Checks that a promotion refresh loads the shop's promotions from StandInServer into the local
 * database, and that the promotion list screen then shows them. The test sets shop 1 and stores
 * one promotion under the key setting.promotions.1. It puts an inactive row 400 into
 * t_promotion_with_condition, calls PromotionUtils.refreshPromotions(), and checks that row 400 is
 * gone. It then opens NewPromotionListActivity and searches its view tree with shows() for the
 * promotion's name.
 */
package com.ixsalia.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.promotion.online.list.NewPromotionListActivity;
import com.ixsalia.start.StartProgram;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Promotion refresh: the shop's promotions on the server replace the till's and reach its promotion list. */
@RunWith(RobolectricTestRunner.class)
public class PromotionRefreshTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aServerPromotionIsListedAfterTheRefresh() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("1");
        AppConfiguration.getInstance().setPromotionInitialized(true);
        // The promotion is a one-element JSON array string: type 1, id 501, status "1", no member
        // levels and one reductionList step of full 100, less 10. Its name is the text the list
        // must later show.
        StandInServer.STORE.put("setting.promotions.1", new JSONArray().put(new JSONObject()
                .put("type", 1).put("id", "501").put("name", "Spend 100 save 10").put("status", "1")
                .put("userType", "0").put("memberLevel", "[]").put("time", "").put("timerMode", 0).put("cyclicCalc", false)
                .put("reductionList", new JSONArray().put(new JSONObject().put("full", 100).put("less", 10)))).toString());

        // a promotion kept from before (deleted ones stay as inactive rows) goes: the refresh clears the till's promotion tables first
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        db.execSQL("insert into t_promotion_with_condition (_id, nShopID, sText, sIsActive) values (400, 1, '{}', 'N')");

        // refreshPromotions() must report success, and then row 400 must be gone. That shows the
        // tables were cleared rather than merged with the new data.
        assertTrue(PromotionUtils.refreshPromotions());
        try (Cursor c = db.rawQuery("select _id from t_promotion_with_condition where _id=400", null)) {
            assertEquals(0, c.getCount());
        }

        // setup() takes the activity through create, start and resume, so the list builds from the
        // refreshed tables. The decor view is the root of everything the screen draws.
        NewPromotionListActivity screen = Robolectric.buildActivity(NewPromotionListActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The name check is handed to StartProgram.waitFor instead of being asserted once, so a
        // list that fills after setup returns still passes.
        StartProgram.waitFor(() -> shows(root, "Spend 100 save 10"));
    }

    /**
     * Searches depth first: a TextView matches when its text equals the wanted string, and a
     * ViewGroup matches when any child does. Any other view, or a group with no matching child,
     * gives false.
     */
    private static boolean shows(View view, String text) {
        // contentEquals compares against the CharSequence itself, so styled text with the same
        // characters still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
