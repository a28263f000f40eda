package com.ixsalia.member.activities.type;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.activities.operation.VipCouponOperatingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/** The member coupon types screen: it lists the shop's running coupon and the coupon types; a type opens the coupon screen for it. */
@RunWith(RobolectricTestRunner.class)
public class VipCouponTypeActivityTest {

    @After
    public void stopServer() {
        // Runs after every test, so the next test's useStandInServer does not find a server still
        // running.
        StandInServer.stop();
    }

    @Test
    public void theCouponAndTheTypesAreListedAndATypeOpensItsScreen() throws Exception {
        StartProgram.useStandInServer();
        // The shop id must match the 52 in the STORE key and in the second test's setup.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("52");
        StandInServer.STORE.put("member.promotions.52", new JSONArray().put(new JSONObject().put("_id", 7002)
                .put("sPromotionName", "Joining gift").put("nPromotionType", 10).put("nEndTime", 0).put("nFitPeople", 0)
                .put("fGiftAmount", 5.0).put("sText", "Balance for new members").put("sIsActive", "Y")).toString());

        VipCouponTypeActivity screen = Robolectric.buildActivity(VipCouponTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipCouponTypeActivity.class)).setup().get();
        RecyclerView coupons = screen.findViewById(R.id.rcv_promotion_list);
        RecyclerView types = screen.findViewById(R.id.rcv_promotion_type);
        // Waits on the adapters' data first and then on waitForRows, because data can be set
        // before RecyclerView has laid out any child views.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) coupons.getAdapter()).getData().size() == 1
                && ((BaseQuickAdapter<?, ?>) types.getAdapter()).getData().size() == 1);
        StartProgram.waitForRows(coupons);
        assertEquals("Joining gift", ((TextView) coupons.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        StartProgram.waitForRows(types);
        assertEquals(screen.getString(R.string.joining_gifts), ((TextView) types.getChildAt(0).findViewById(R.id.tv_left)).getText().toString());

        types.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipCouponOperatingActivity.class.getName(), opened.getComponent().getClassName());
        // The type's id arrives as a long extra of 10, the same as the seeded nPromotionType. The
        // default 0 would mean the extra was missing.
        assertEquals(10L, opened.getLongExtra("couponTypeID", 0));
    }

    @Test
    public void aCouponAnsweredAfterTheScreenIsClosedDoesNotReachIt() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("52");
        CountDownLatch closed = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // The handler blocks until closed counts down, for at most 20 seconds, so the reply is
        // built only after the screen is destroyed. answered then tells the test that the reply
        // has been built.
        StandInServer.register("/api/promotion/query-one", r -> {
            closed.await(20, TimeUnit.SECONDS);
            answered.countDown();
            // The promotion goes out as a quoted JSON string inside the reply, not as a nested
            // object.
            return StandInServer.reply(true, JSONObject.quote(new JSONObject().put("_id", 7002)
                    .put("sPromotionName", "Joining gift").put("nPromotionType", 10).put("nEndTime", 0)
                    .put("nFitPeople", 0).put("fGiftAmount", 5.0).put("sText", "").put("sIsActive", "Y").toString()));
        });

        ActivityController<VipCouponTypeActivity> controller = Robolectric.buildActivity(VipCouponTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VipCouponTypeActivity.class)).setup();
        // The list is kept before teardown so its adapter can still be read after destroy.
        RecyclerView coupons = controller.get().findViewById(R.id.rcv_promotion_list);
        // The screen goes through pause, stop and destroy in order before the latch releases the
        // reply.
        controller.pause().stop().destroy();
        closed.countDown();
        // answered only shows that the reply was built. The loop then gives 80 rounds of 25 ms,
        // about 2 seconds, for it to arrive and for main-thread callbacks to run.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        for (int i = 0; i < 80; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // An empty list shows the late reply was not applied to the destroyed screen.
        assertEquals(0, ((BaseQuickAdapter<?, ?>) coupons.getAdapter()).getData().size());
    }
}
