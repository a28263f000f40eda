package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.ui.container.LayoutLeftTextRightCheckboxOnlineMemberSwitch;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fast-food member mode (E4): switching to online members asks first, and needs the network. */
@RunWith(RobolectricTestRunner.class)
public class VipModeFastfoodSettingActivityTest {

    private static void touch(LayoutLeftTextRightCheckboxOnlineMemberSwitch row) {
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void switchingOnAsksAndWithoutNetworkStaysOffline() {
        RootApplication.getIxsaliaPreferenceManager().setOnlineMemberEnabled(false);
        VipModeFastfoodSettingActivity screen = Robolectric.buildActivity(VipModeFastfoodSettingActivity.class).setup().get();
        LayoutLeftTextRightCheckboxOnlineMemberSwitch row = screen.findViewById(R.id.vip_mode_setting);
        assertFalse(row.getCheckBox().isChecked());

        touch(row);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // the dialog's cancel path (its right button) puts the switch back
        ask.findViewById(com.ixsalia.db.R.id.confirm_right).performClick();
        assertFalse(ask.isShowing());
        assertFalse(row.getCheckBox().isChecked());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(row);
        ShadowDialog.getLatestDialog().findViewById(com.ixsalia.db.R.id.confirm_left).performClick();
        assertEquals(screen.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
        assertFalse(RootApplication.getIxsaliaPreferenceManager().isOnlineMemberEnabled());
    }

    @Test
    public void onlineModeCannotBeSwitchedOffHere() {
        RootApplication.getIxsaliaPreferenceManager().setOnlineMemberEnabled(true);
        VipModeFastfoodSettingActivity screen = Robolectric.buildActivity(VipModeFastfoodSettingActivity.class).setup().get();
        LayoutLeftTextRightCheckboxOnlineMemberSwitch row = screen.findViewById(R.id.vip_mode_setting);
        assertTrue(row.getCheckBox().isChecked());
        assertFalse(row.getCheckBox().isClickable());
        touch(row);
        assertEquals(screen.getString(R.string.member_online_switch_close_prompt), ShadowToast.getTextOfLatestToast());
    }
}
