/*
 * Builds the WeChat authorisation screen under Robolectric with shop id 21. The test checks that
 * its web view loads the wechat URL with the shop id as a query parameter, then calls the
 * JavaScript interface registered as "ViewObject" with "1" and expects the screen to finish.
 */
package com.ixsalia.pos.industry.weiorder.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** WeChat official account authorisation page: it opens the shop's page, and the page's close call with 1 closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class WechatAutoActivityTest {

    @Test
    public void opensTheShopsPageAndClosesWhenThePageSaysSo() {
        // The stored shop id becomes the shopid query value.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("21");

        WechatAutoActivity screen = Robolectric.buildActivity(WechatAutoActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.show_webview);
        ShadowWebView page = shadowOf((android.webkit.WebView) web.getView());
        // The URL is wechat() followed directly by "?shopid=21".
        assertEquals(ServerUrls.INSTANCE.wechat() + "?shopid=21", page.getLastLoadedUrl());

        ((WechatAutoActivity) page.getJavascriptInterface("ViewObject")).close("1");
        // Runs the tasks waiting on the main looper, since close may hand its work to the main
        // thread before the screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        // After close("1") and the idle, the screen must be finishing.
        assertTrue(screen.isFinishing());
    }
}
