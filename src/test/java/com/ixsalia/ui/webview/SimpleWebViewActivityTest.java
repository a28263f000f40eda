/*
 * Starts SimpleWebViewActivity with a url and a title in its intent, under a test application that
 * registers itself with AppGlobals. It checks the title bar text, the url the activity reports,
 * and that the back button finishes the activity.
 */
package com.ixsalia.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixsalia.infrastructure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import androidx.multidex.MultiDexApplication;

import com.ixsalia.util.AppGlobals;

/** Shared screens: a help or record page opens in the web view under the title it was given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SimpleWebViewActivityTest.App.class)
public class SimpleWebViewActivityTest {

    /** Registers itself as the program's application, as the program's own application does. */
    public static class App extends MultiDexApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            // This runs after super.onCreate, so AppGlobals holds the application before any
            // activity starts.
            AppGlobals.INSTANCE.setApplication(this);
        }
    }


    @Test
    public void opensThePageUnderItsTitleAndBackCloses() {
        // Port 1 on the loopback address is used; the test checks only that the url is kept, not
        // that the page loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:1/help.html")
                .putExtra("title", "Help");
        ActivityController<SimpleWebViewActivity> controller =
                Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup();
        SimpleWebViewActivity activity = controller.get();

        assertEquals("Help", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://127.0.0.1:1/help.html", activity.getUrl());

        activity.findViewById(R.id.title_back).performClick();
        // isFinishing is true once the back click has called finish.
        assertTrue(activity.isFinishing());
    }
}
