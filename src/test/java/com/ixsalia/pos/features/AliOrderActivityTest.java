/*
 * Opens the Alipay ordering screen through the WeChat settings page's row and finds the platform
 * WebView inside its BaseWebView. Robolectric's shadow then reports the last URL loaded: the
 * introduction prefix followed by 15 on opening, and followed by 12 after the signed item is
 * tapped.
 */
package com.ixsalia.pos.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.resource.BaseWebView;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The Alipay ordering screen, from the WeChat settings page's row: it opens on the function introduction, and an item shows its page. */
@RunWith(RobolectricTestRunner.class)
public class AliOrderActivityTest {

    @Test
    public void theIntroductionShowsAndAnItemShowsItsPage() {
        AliOrderActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_wechat, R.id.pos_ali_orderdishes_l, AliOrderActivity.class);
        BaseWebView web = screen.findViewById(R.id.show_webview).findViewById(R.id.wv);
        // getView returns the WebView that BaseWebView holds; only a platform WebView can be
        // passed to shadowOf, hence the cast.
        ShadowWebView page = shadowOf((android.webkit.WebView) web.getView());
        String prefix = ServerUrls.instance.messageIntroduction();
        // Both URLs share the prefix from ServerUrls and differ only in their trailing number.
        assertEquals(prefix + "15", page.getLastLoadedUrl());

        screen.findViewById(R.id.ali_signed).performClick();
        assertEquals(prefix + "12", page.getLastLoadedUrl());
    }
}
