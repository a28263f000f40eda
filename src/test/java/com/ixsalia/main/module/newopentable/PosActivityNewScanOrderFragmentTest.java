/*
 * Turns scan ordering on before PosActivity is built, then checks that NewsFrame is visible and
 * that clicking it starts OpenTableNewsOrderActivity.
 */
package com.ixsalia.main.module.newopentable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.newopentable.OpenTableNewsOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan to order (H) on the main screen: with scan ordering on, its news entry shows and opens the diners' orders. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityNewScanOrderFragmentTest {

    @Test
    public void theNewsEntryOpensTheDinersOrders() {
        // Set before setup, so the screen is built with scan ordering already on.
        AppConfiguration.getInstance().setScanOrderEnabled(true);
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        View news = pos.findViewById(R.id.NewsFrame);
        assertEquals(View.VISIBLE, news.getVisibility());
        news.performClick();
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity returns that intent's target.
        assertEquals(OpenTableNewsOrderActivity.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
    }
}
