package com.ixsalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ixsalia.infrastructure.R;
import com.ixsalia.resource.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screen, opened by its start as the payment pages open their apply page: it loads the page, and the page's back closes it. */
@RunWith(RobolectricTestRunner.class)
public class UrlBaseActivityTest {

    @Test
    public void thePageIsLoadedAndItsBackClosesTheScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1/activity/apply?shopId=7";
        UrlBaseActivity.start(host, url, "", false, true);
        UrlBaseActivity screen = Robolectric.buildActivity(UrlBaseActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        BaseWebView page = screen.findViewById(R.id.webview);
        assertEquals(url, shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.title_bar).getVisibility());
        screen.back();
        assertTrue(screen.isFinishing());
    }
}
