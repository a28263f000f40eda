/*
 * Builds the WeChat shop binding screen under Robolectric after storing access code "ac-31". The
 * test checks the URL loaded by its web view, then clicks the second title button and reads the
 * share intent wrapped inside the chooser it starts.
 */
package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat shop binding page: it shows the binding page of the stored access code, and the apply button shares the application page. */
@RunWith(RobolectricTestRunner.class)
public class WeshopBindingActivityTest {

    @Test
    public void showsTheBindingPageOfTheAccessCodeAndSharesTheApplication() {
        // The stored access code is what the screen appends to the binding URL.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setAccessCode("ac-31");

        WeshopBindingActivity screen = Robolectric.buildActivity(WeshopBindingActivity.class).setup().get();
        // The SDK WebView wraps a platform WebView, reached through getView(), which Robolectric
        // can shadow.
        WebView web = screen.findViewById(R.id.show_webview).findViewById(R.id.wv);
        // The code is appended straight after introductionBinding(), with no separator added.
        assertEquals(ServerUrls.instance.introductionBinding() + "ac-31",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        screen.findViewById(R.id.title_right2).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text only has to end with the apply page URL, so any text placed before it is
        // allowed.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(ServerUrls.instance.introductionApply()));
    }
}
