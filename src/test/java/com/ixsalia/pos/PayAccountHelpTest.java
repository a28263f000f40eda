/*
 * Opens the WeChat pay and Alipay account screens and clicks each one's account row; each click
 * must start its binding help screen, which is then built from that intent to check it starts.
 */
package com.ixsalia.pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsalia.binding.BindingAlipayCodeHelp;
import com.ixsalia.binding.BindingWechatHelp;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pay help pages: the WeChat and Alipay account rows of the pay account screens open their binding help. */
@RunWith(RobolectricTestRunner.class)
public class PayAccountHelpTest {

    /**
     * Checks the started intent's class name, then builds that screen from the same intent so its
     * setup runs with the extras it was given.
     */
    private static void assertOpensHelp(Activity screen, int row, Class<?> help) {
        screen.findViewById(row).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(help.getName(), opened.getComponent().getClassName());
        // asSubclass throws ClassCastException if the help class is not an Activity.
        Robolectric.buildActivity(help.asSubclass(Activity.class), opened).setup();
    }

    @Test
    public void theAccountRowsOpenTheirHelpPages() {
        assertOpensHelp(Robolectric.buildActivity(WeCharPayActivity.class).setup().get(), R.id.wechat_account_l, BindingWechatHelp.class);
        assertOpensHelp(Robolectric.buildActivity(AliPayActivity.class).setup().get(), R.id.alipay_account_l, BindingAlipayCodeHelp.class);
    }
}
