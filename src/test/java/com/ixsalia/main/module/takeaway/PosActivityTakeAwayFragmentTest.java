package com.ixsalia.main.module.takeaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.takeaway.ConcretePosMainTakeOut;
import com.ixsalia.util.audio.SoundPlayer;
import com.ixsalia.util.message.request.RequestMessageManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Takeaway orders on the main screen: the platform's push of a new WeChat order lights the takeaway entry, which
 * opens the takeaway order screen with the order; accepting it confirms it on the server, its row turns confirmed and
 * the paid order becomes the till's sale.
 */
@RunWith(RobolectricTestRunner.class)
public class PosActivityTakeAwayFragmentTest {

    @After
    public void stopServer() {
        // JUnit runs this after every test, including failed ones, so the next test's
        // useStandInServer does not find a server still running.
        StandInServer.stop();
    }

    @Test
    public void aPushedOrderIsAcceptedFromTheTakeawayEntry() throws Exception {
        StartProgram.useStandInServer();
        IxsaliaPreferenceManager prefs = StartProgram.signInShop("61");
        prefs.setUserRole("150001");
        // The lines add up to the amount: 2 × 13 for the tea plus 1 × 5 for the bun is 31, the
        // same as received and first_pay_value.
        JSONObject order = new JSONObject().put("id", "1001").put("businessType", "weixin").put("status", "pending")
                .put("serial_number", "7").put("name", "Li").put("mobile", "13900000000").put("address", "Road 1")
                .put("amount", 31).put("received", 31).put("pay_type", "JSAPI").put("first_pay_type", 10009)
                .put("first_pay_value", 31).put("products", new JSONArray()
                        .put(new JSONObject().put("id", 8001).put("name", "Tea").put("price", 13).put("quantity", 2))
                        .put(new JSONObject().put("id", 8002).put("name", "Bun").put("price", 5).put("quantity", 1)));
        // The key holds shop 61 and order 1001, the ids used by the sign-in and the push. The push
        // carries only id, status and type, so serial 7 and the name shown later can only come
        // from this stored body.
        StandInServer.STORE.put("takeaway.order.61.1001", order.toString());

        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        // Delivers the push directly: each registered callback that matches TAKEAWAY_ORDER gets
        // the message body, with m1 as its second argument.
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("TAKEAWAY_ORDER")) {
                callback.onMessage(new JSONObject().put("id", "1001").put("status", "pending").put("businessType", "weixin")
                        .toString(), "m1");
            }
        }
        View entry = pos.findViewById(R.id.WeiXinFrame);
        // dotVisible is a private field of the entry view, read by reflection. The test waits
        // until handling the push has set it to true.
        StartProgram.waitFor(() -> ReflectionHelpers.<Boolean>getField(entry, "dotVisible"));
        entry.performClick();
        // Robolectric records the started intent instead of launching it, so the takeaway screen
        // is built by hand from that same intent.
        Intent opened = shadowOf(pos).getNextStartedActivity();
        assertEquals(ConcretePosMainTakeOut.class.getName(), opened.getComponent().getClassName());

        ConcretePosMainTakeOut screen = Robolectric.buildActivity(ConcretePosMainTakeOut.class, opened).setup().get();
        ViewGroup orders = screen.findViewById(com.ixsalia.takeaway.R.id.take_out_orders);
        // The list fills asynchronously, and one row means order 1001 has loaded. Its info line
        // joins serial number 7 and the name Li.
        StartProgram.waitFor(() -> orders.getChildCount() == 1);
        assertTrue(text(orders, com.ixsalia.takeaway.R.id.take_out_order_info).contains("#7  Li"));
        assertEquals("pending", text(orders, com.ixsalia.takeaway.R.id.take_out_order_status));

        // Accepting goes through the server, so the test waits until the single row reports
        // confirmed_new instead of pending.
        orders.getChildAt(0).findViewById(com.ixsalia.takeaway.R.id.take_out_order_action).performClick();
        StartProgram.waitFor(() -> orders.getChildCount() == 1
                && "confirmed_new".equals(text(orders, com.ixsalia.takeaway.R.id.take_out_order_status)));
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        // the sale keeps both lines
        StartProgram.waitFor(() -> {
            try (Cursor c = db.rawQuery("select d.nProductID from T_PRODUCTDOC_HEADER h join T_PRODUCTDOC d on d.sOrderNo=h.sOrderNo"
                    + " where h.fAmount=31 and d.nProductID in (8001, 8002)", null)) {
                return c.getCount() == 2;
            }
        });
        // the order came without a number of the till: the settlement gives it one
        try (Cursor c = db.rawQuery("select sOrderNo from T_PRODUCTDOC_HEADER where fAmount=31", null)) {
            // A header with amount 31 must exist and carry a non-empty sOrderNo.
            assertTrue(c.moveToFirst());
            assertFalse(c.getString(0).isEmpty());
        }
    }

    @Test
    public void anOrderStillPendingAMinuteLaterSoundsTheAlert() throws Exception {
        // Every media source is given a 1000 ms duration and no preparation delay, so
        // Robolectric's MediaPlayer shadow can play the alert.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clears SoundPlayer's static player, so a non-null value later can only come from an
        // alert played in this test.
        ReflectionHelpers.setStaticField(SoundPlayer.class, "mediaPlayer", null);
        StartProgram.useStandInServer();
        // Only the shop id is set here, with no sign-in as in the first test; the order key below
        // uses the same 61.
        IxsaliaPreferenceManager prefs = RootApplication.getIxsaliaPreferenceManager();
        prefs.setShopId("61");
        // A minimal pending order with amount 9 is enough, and since it is never accepted it stays
        // pending.
        StandInServer.STORE.put("takeaway.order.61.1002", new JSONObject().put("id", "1002").put("businessType", "weixin")
                .put("status", "pending").put("amount", 9).toString());
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("TAKEAWAY_ORDER")) {
                callback.onMessage(new JSONObject().put("id", "1002").put("status", "pending").put("businessType", "weixin")
                        .toString(), "m2");
            }
        }
        View entry = pos.findViewById(R.id.WeiXinFrame);
        StartProgram.waitFor(() -> ReflectionHelpers.<Boolean>getField(entry, "dotVisible"));
        // The main looper's clock moves ahead in two 60-second steps: no player exists after the
        // first step and one does after the second. So the alert comes more than 60 and at most
        // 120 simulated seconds after the dot appears.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(ReflectionHelpers.getStaticField(SoundPlayer.class, "mediaPlayer"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNotNull(ReflectionHelpers.getStaticField(SoundPlayer.class, "mediaPlayer"));
    }

    @Test
    public void theEntryOfAFragmentMadeAnewBySystemOpensTheTakeawayOrders() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("61");
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        // as after a configuration change or process death: the fragment manager makes the fragment by its class name
        FragmentManager fragments = pos.getSupportFragmentManager();
        // Built by the fragment factory from the class name alone, as the fragment manager does,
        // so the test passes no arguments or fields into it.
        Fragment remade = fragments.getFragmentFactory().instantiate(pos.getClassLoader(), PosActivityTakeAwayFragment.class.getName());
        // commitNow attaches the fragment synchronously under its TAG before the click below.
        fragments.beginTransaction().add(remade, PosActivityTakeAwayFragment.TAG).commitNow();

        pos.findViewById(R.id.WeiXinFrame).performClick();
        Intent opened = shadowOf(pos).getNextStartedActivity();
        assertEquals(ConcretePosMainTakeOut.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Reads the text of the given view inside the first row only; the tests that call it expect
     * exactly one order.
     */
    private static String text(ViewGroup orders, int id) {
        return ((TextView) orders.getChildAt(0).findViewById(id)).getText().toString();
    }
}
