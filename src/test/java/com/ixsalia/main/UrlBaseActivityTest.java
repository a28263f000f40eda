/*
 * Opens UrlBaseActivity through its start method from a plain host activity and builds the screen
 * from the intent the host recorded. The tests check that the page URL is loaded, that the title
 * bar is hidden, and that back() finishes the screen. A shadow web view records which "client"
 * script object the page could reach when the load began.
 */
package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, opened by its start as the payment pages open their apply page: it loads the page, and the page's back closes it. */
@RunWith(RobolectricTestRunner.class)
public class UrlBaseActivityTest {

    @Test
    public void thePageIsLoadedAndItsBackClosesTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1/activity/apply?shopId=7";
        // Under Robolectric, start only records the intent on the host; the next line builds the
        // screen from that intent.
        UrlBaseActivity.start(host, url, "", false, true);
        UrlBaseActivity screen = Robolectric.buildActivity(UrlBaseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        BaseWebView page = screen.findViewById(R.id.webview);
        // getView is cast to WebView so the Robolectric shadow can report the last URL loaded.
        assertEquals(url, shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
        // With these start arguments the title bar is expected to be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.title_bar).getVisibility());
        screen.back();
        assertTrue(screen.isFinishing());
    }

    /** A web view that notes the script object its page could reach when a load starts. */
    @Implements(android.webkit.WebView.class)
    public static class ShadowLoadNotingWebView extends ShadowWebView {
        /**
         * A static field shared across tests, holding the value noted at the latest loadUrl.
         */
        static Object clientAtLoad;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // Null when JavaScript is off, so the later assertSame also needs JavaScript enabled
            // before the first load.
            clientAtLoad = getSettings().getJavaScriptEnabled() ? getJavascriptInterface("client") : null;
            super.loadUrl(url, headers);
        }
    }

    @Test
    @Config(shadows = ShadowLoadNotingWebView.class)
    public void theFirstPageCanReachTheClientObject() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlBaseActivity.start(host, "http://127.0.0.1/activity/apply?shopId=7", "", false, true);
        UrlBaseActivity screen = Robolectric.buildActivity(UrlBaseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        // assertSame expects the screen itself to be registered as "client" before its first page
        // loads.
        assertSame(screen, ShadowLoadNotingWebView.clientAtLoad);
    }
}
