package com.ixsalia.util.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.main.PosActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.message.request.RequestMessageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.server.StandInServer;

/**
 * Job A3 (GeTui push): a minute after the main screen opens, its timer finds the push channel offline and starts it;
 * the client id the channel gives reaches the app's GeTui service, which keeps it in the settings and, the shop being
 * known from a shop-data push (SYNC), binds the till's alias with the shop's id; the channel is then online.
 */
@RunWith(RobolectricTestRunner.class)
public class GeTuiIntentServiceTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        StandInServer.stop();
    }

    @Test
    public void theTimerStartsThePushChannelWhoseClientIdIsKept() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("143");
        for (RequestMessageManager.MessageCallback callback : RootApplication.getInstance2().getMessageClient().callbacks()) {
            if (callback.matches("SYNC")) {
                callback.onMessage("{}", "m143");
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> clock);
        Robolectric.buildActivity(PosActivity.class).setup();
        assertFalse(GeTuiManager.INSTANCE.isOnlineState());

        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // the channel's events reach the app's GeTui service as Android starts it
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (GeTuiIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(GeTuiIntentService.class, started).create().startCommand(0, 1);
            }
        }
        String clientId = app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("clientId", null);
        assertNotNull(clientId);
        StartProgram.waitFor(() -> clientId.equals(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("sClientId", null)));
        StartProgram.waitFor(GeTuiManager.INSTANCE::isOnlineState);
        assertTrue(GeTuiManager.INSTANCE.isOnlineState());
        assertEquals(clientId, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("sClientId", null));
        StartProgram.waitFor(() -> "143".equals(app.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("aliasSn", null)));
    }
}
