/*
 * Checks the results of ChargeMethodSelector. Tapping the UnionPay row or the package row finishes
 * with RESULT_OK and that method's constant under EXTRA_METHOD. The title bar's back button
 * finishes with RESULT_CANCELED instead. Each case builds a fresh activity, because a tap finishes
 * the screen.
 */
package com.ixsalia.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixsalia.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Recharge method chooser: a tapped method goes back to the asking screen; back leaves without one. */
@RunWith(RobolectricTestRunner.class)
public class ChargeMethodSelectorTest {

    @Test
    public void tappedMethodIsReturnedAndBackCancels() {
        // setup() runs create, start and resume, so the views can be clicked.
        ActivityController<ChargeMethodSelector> c = Robolectric.buildActivity(ChargeMethodSelector.class).setup();
        ChargeMethodSelector screen = c.get();
        screen.findViewById(R.id.llUnionPay).performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        // The result intent carries the tapped method under EXTRA_METHOD; 0 is only the fallback
        // used when the extra is absent.
        assertEquals(ChargeMethodClickListener.METHOD_UNION_PAY,
                data.getIntExtra(ChargeMethodClickListener.EXTRA_METHOD, 0));

        ChargeMethodSelector other = Robolectric.buildActivity(ChargeMethodSelector.class).setup().get();
        other.findViewById(R.id.llChargePackageNoLimit).performClick();
        assertEquals(ChargeMethodClickListener.METHOD_PACKAGE,
                shadowOf(other).getResultIntent().getIntExtra(ChargeMethodClickListener.EXTRA_METHOD, 0));

        ChargeMethodSelector third = Robolectric.buildActivity(ChargeMethodSelector.class).setup().get();
        // The back button comes from the eleme module's title bar, and tapping it returns no
        // method.
        third.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(third).getResultCode());
        assertTrue(third.isFinishing());
    }
}
