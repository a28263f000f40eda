/*
 * Stores one online-pay order, W-OLD, with status 0 and a time 31 minutes in the past. It then
 * opens the main screen with RxJava's io scheduler swapped for a TestScheduler, so the timer's
 * seconds pass only when the test advances them. At 50 s the status is still 0. At 60 s it has
 * become -6, and the timer is still running.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.models.TempProductDocModel;
import com.ixsalia.newpay.WanYuePayService;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.server.StandInServer;

/** The main screen's 10-second timer: once a minute it checks the pay state of the waiting online-pay orders. */
@RunWith(RobolectricTestRunner.class)
public class TimeIntervalSingleTest {

    @After
    public void tearDown() {
        // Restores the real schedulers so the test clock does not leak into later tests.
        RxJavaPlugins.reset();
        StandInServer.stop();
    }

    @Test
    public void aMinuteAfterTheMainScreenOpensAnOrderUnpaidForHalfAnHourIsMarkedFailed() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RootApplication.getInstance2()).setShopId("52");
        // runBlocking runs the suspend pay-result call for W-OLD to completion on this thread
        // before the order is stored.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new WanYuePayService().fetchPayResult("{\"amount\":\"2000\"}", "qr", "W-OLD", cont));
        PosActivitySettementEntity order = new PosActivitySettementEntity(true, new ArrayList<>(), 20.0);
        order.orderNo = "W-OLD";
        TradeRecord.Builder<PosActivitySettementEntity> record = new TradeRecord.Builder<>();
        record.setTitle("W-OLD").setRemark("20.0").setCreateTime(17L).setValue(order);
        TempProductDocModel model = new TempProductDocModel(RootApplication.getInstance2());
        // Records the order with status 0 and a "waiting" info JSON; status() reads this same row
        // back.
        model.recordStatusAt(record.build(), 0, model.buildInfoJson("waiting"), System.currentTimeMillis());
        model.close();
        // Moves the stored time 31 minutes back, past the half hour; the update has no where
        // clause and changes every row in the table.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().execSQL("update T_TEMP_PRODUCTDOC set nDateTime=?",
                new Object[]{System.currentTimeMillis() - 31 * 60 * 1000L});
        TestScheduler clock = new TestScheduler();
        // Set before the screen is built, so the timer it starts runs on this clock.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);

        Robolectric.buildActivity(PosActivity.class).setup();
        // 50 s is short of the first minute, so no check has run and the status is still 0.
        clock.advanceTimeBy(50, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(0, status());
        // 50 + 10 = 60 s reaches the minute, and the check turns the status into -6.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(-6, status());
        // and the timer goes on (the first minute's takeaway check found no stored orders)
        assertFalse(TimeIntervalSingle.INSTANCE.isDisposed());
    }

    /**
     * The result of moveToFirst is ignored, so if the row were missing, getInt would throw rather
     * than return a value.
     */
    private static int status() {
        SQLiteDatabase db = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection();
        try (Cursor c = db.rawQuery("select nStatus from T_TEMP_PRODUCTDOC where sOrderNo=?", new String[]{"W-OLD"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
