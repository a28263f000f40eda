/*
 * Checks that the floating advert window puts one FloatingView into the content view of the
 * started activity. The view moves to a newly started activity when the previous one stops, and
 * none is left once the last one stops. The manager is a singleton, so it is dismissed after each
 * test.
 */
package com.ixsalia.dualscreenadvert.floatingview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The advert's floating window stands on the started screen and moves with it as screens start and stop. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowManagerTest {

    @After
    public void tearDown() {
        FloatingWindowManager.getInstance().dismiss();
        // Idling the main looper lets any posted removal run before the next test begins.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts only direct children of the content frame that are FloatingView, so a duplicate
     * attachment would show as more than 1.
     */
    private static int floatingViewsOn(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theWindowShowsOnTheStartedScreenAndFollowsTheNextOne() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        FloatingWindowManager.getInstance().show();
        assertEquals(1, floatingViewsOn(first.get()));

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second screen is set up before the first is paused and stopped, as when one screen
        // opens over another. After that, the view is on the second screen only.
        first.pause().stop();
        assertEquals(0, floatingViewsOn(first.get()));
        assertEquals(1, floatingViewsOn(second.get()));

        second.pause().stop();
        assertEquals(0, floatingViewsOn(second.get()));
    }
}
