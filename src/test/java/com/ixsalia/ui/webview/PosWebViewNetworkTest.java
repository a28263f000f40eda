/*
 * Starts the activity with the web view layout against StandInServer for shop 102, then fakes
 * connectivity changes through Robolectric's shadows and a CONNECTIVITY_ACTION broadcast. A lost
 * connection is expected to show the network panel with the sync error text and to turn Wi-Fi back
 * on. The saved connection is expected to hide the panel again. Destroying the screen is expected
 * to dismiss the loading dialog.
 */
package com.ixsalia.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.eleme.ElemeActivity;
import com.ixsalia.start.StartProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StandInServer;

/**
 * Job A7: a web page screen (the Eleme platform page) shows its network error panel when the connection goes (and
 * turns Wi-Fi on), and hides it when the connection is back.
 */
@RunWith(RobolectricTestRunner.class)
public class PosWebViewNetworkTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theErrorPanelFollowsTheConnection() throws Exception {
        StartProgram.useStandInServer();
        // The shop id is set before the activity is built.
        RootApplication.getIxsaliaPreferenceManager().setShopId("102");
        ElemeActivity screen = Robolectric.buildActivity(ElemeActivity.class).setup().get();
        View page = screen.findViewById(R.id.show_webview);
        View panel = page.findViewById(R.id.show_network);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network at start is kept so the second half of the test can restore it.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the loss, so finding it on afterwards shows that the screen turned
        // it on.
        wifi.setWifiEnabled(false);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast reaches the screen's receiver only when the main looper runs.
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(screen.getString(R.string.sync_network_error),
                ((TextView) page.findViewById(R.id.syncError)).getText().toString());
        assertTrue(wifi.isWifiEnabled());

        shadowOf(cm).setActiveNetworkInfo(connected);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void closingTheScreenTakesDownTheLoadingDialog() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("102");
        ActivityController<ElemeActivity> controller = Robolectric.buildActivity(ElemeActivity.class).setup();
        PosWebViewLinearLayout page = controller.get().findViewById(R.id.show_webview);
        // The latest dialog from ShadowDialog is taken to be the one showLoadingDialog opened.
        page.showLoadingDialog();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        controller.get().finish();
        // finish followed by pause, stop and destroy runs the teardown in which the loading dialog
        // is expected to be dismissed.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
