package com.ixsalia.meituan;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/** Meituan group buying: the takeaway page's row opens the binding; an unbound shop gets the bind page, whose token binds the shop. */
@RunWith(RobolectricTestRunner.class)
public class TuanGouActivityTest {

    @After
    public void stopServer() {
        // Runs after every test, so the next test's useStandInServer does not find a server still
        // running.
        StandInServer.stop();
    }

    @Test
    public void theBindPagesTokenBindsTheShopAndShowsIt() throws Exception {
        StartProgram.useStandInServer();
        RootApplication.getIxsaliaPreferenceManager().setShopId("21");

        TuanGouActivity tuanGou = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_takeout, com.ixsalia.diamond.R.id.meituan_tuangou_l, TuanGouActivity.class);
        View web = tuanGou.findViewById(R.id.show_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Both visibilities describe the unbound start: the page is shown and no binding details
        // are shown.
        assertEquals(View.GONE, tuanGou.findViewById(R.id.ll_bind_info).getVisibility());
        ShadowWebView page = shadowOf((android.webkit.WebView) ((WebView) web.findViewById(R.id.wv)).getView());
        // getView is cast to the platform WebView so Robolectric's shadow can report the URL
        // loaded and the registered interfaces.
        assertEquals(MeituanUrlProvider.getBindUrl(1), page.getLastLoadedUrl());

        ((MeituanJsInterface) page.getJavascriptInterface("Android")).sendToken(new JSONObject().put("poiName", "North Gate")
                .put("token", new JSONObject().put("appAuthToken", "tk-77")).toString());
        // The bind info appears asynchronously once the token is handled; only then are the stored
        // token and the shown texts read.
        waitFor(() -> tuanGou.findViewById(R.id.ll_bind_info).getVisibility() == View.VISIBLE);
        assertEquals("tk-77", AppConfiguration.ShopSettingsHolder().getMeituanToken());
        // North Gate appears only in the sendToken JSON, so the shown name is taken from poiName
        // there.
        assertEquals("North Gate", tuanGou.views.shopName.rightText.getView().getText().toString());
        assertEquals(tuanGou.getString(R.string.tuangou_binded), ((TextView) tuanGou.views.shopState.rightText.getView()).getText().toString());
    }
}
