package com.ixsalia.meituan;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.meituan.api.MeituanUrlProvider;
import com.ixsalia.start.StartProgram;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/** Meituan takeaway: the authorise button opens the authorisation page; its token is kept and the guide opens, which pages through to its end; the bind button shows the binding address as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class MeituanActivityTest {

    @After
    public void stopServer() {
        // Runs after every test, so each test's useStandInServer does not find a server still
        // running.
        StandInServer.stop();
    }

    @Test
    public void theAuthorisationPagesTokenIsKeptAndOpensTheGuide() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");

        MeituanActivity meituan = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout, com.ixsalia.diamond.R.id.meituan_l, MeituanActivity.class);
        // ll_unbind becomes visible asynchronously, so the test waits before using the buttons.
        waitFor(() -> meituan.findViewById(R.id.ll_unbind).getVisibility() == View.VISIBLE);
        meituan.findViewById(R.id.meituan_auth).performClick();
        View web = meituan.findViewById(R.id.show_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // getView of the Tencent WebView is cast to the platform WebView so Robolectric's shadow
        // can report the last loaded URL and the registered interfaces.
        ShadowWebView page = shadowOf((android.webkit.WebView) ((WebView) web.findViewById(R.id.wv)).getView());
        assertEquals(MeituanUrlProvider.getUrl(2), page.getLastLoadedUrl());

        ((MeituanJsInterface) page.getJavascriptInterface("Android")).sendToken(new JSONObject()
                .put("token", new JSONObject().put("appAuthToken", "tk-81")).toString());
        // The token is nested as token.appAuthToken in the JSON given to sendToken. Storing it is
        // asynchronous, hence the wait before checking the hidden web view and the started guide.
        waitFor(() -> AppConfiguration.getShopSettings().getAppAuthToken().equals("tk-81"));
        assertEquals(View.GONE, web.getVisibility());
        Intent opened = shadowOf(meituan).getNextStartedActivity();
        // Robolectric records the start instead of launching it, so the guide is built below from
        // this intent.
        assertEquals(MeituanIntroActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<MeituanIntroActivity> guide = Robolectric.buildActivity(MeituanIntroActivity.class, opened).setup();
        // Pending fragment transactions run after each tap, so the next tap reaches the new page.
        // After the third tap the guide is finishing.
        for (int i = 0; i < 3; i++) {
            guide.get().findViewById(com.ixsalia.diamond.R.id.intro_next).performClick();
            guide.get().getSupportFragmentManager().executePendingTransactions();
        }
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void theBindButtonShowsTheBindingAddressAsAQrCode() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("22");

        MeituanActivity meituan = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout, com.ixsalia.diamond.R.id.meituan_l, MeituanActivity.class);
        waitFor(() -> meituan.findViewById(R.id.ll_unbind).getVisibility() == View.VISIBLE);
        meituan.findViewById(R.id.btn_bind).performClick();

        // The latest dialog shown is the QR dialog the bind click opened. After its close button
        // is clicked it must no longer be showing.
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertEquals(meituan.getString(R.string.scan_code_to_bind), ((TextView) code.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable());
        code.findViewById(R.id.btn_close).performClick();
        assertFalse(code.isShowing());
    }
}
