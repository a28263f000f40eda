/*
 * Opens the WeChat shop settings from the takeaway page and checks that clicking the auto-confirm
 * row turns the auto-confirm setting from off to on in AppConfiguration.
 */
package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WeChat shop settings: the takeaway page's WeChat shop row opens them; the function page's auto-confirm row is kept. */
@RunWith(RobolectricTestRunner.class)
public class WeshopSettingsActivityTest {

    @Test
    public void theWeshopRowOpensItsSettingsWhoseAutoConfirmIsKept() throws Exception {
        WeshopSettingsActivity settings = StartProgram.openFromSettingsPage(R.string.pos_setting_page_takeout, R.id.wei_order_manage_l, WeshopSettingsActivity.class);
        // The row is only present after the settings page has built its content, so the test polls
        // for it.
        waitFor(() -> settings.findViewById(R.id.layout_wechat_takeaway_auto_confirm) != null);
        // Auto-confirm starts off, so the click is what turns it on.
        assertFalse(AppConfiguration.getInstance().isAutoConfirm());
        View autoConfirm = settings.findViewById(R.id.layout_wechat_takeaway_auto_confirm);
        autoConfirm.performClick();
        // The click must write the new value straight to AppConfiguration, not just change the
        // row.
        assertTrue(AppConfiguration.getInstance().isAutoConfirm());
    }
}
