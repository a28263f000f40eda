/*
 * Robolectric test of SettingPayRequestTime. The timeout row opens a list dialog, and clicking its
 * fourth item must store 30 as the pay waiting time in AppConfiguration and show 30 in place of
 * the initial 60.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pay waiting time: a chosen waiting time is shown and stored at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingPayRequestTimeTest {

    @Test
    public void aChosenWaitingTimeIsStored() {
        SettingPayRequestTime screen = Robolectric.buildActivity(SettingPayRequestTime.class).setup().get();
        TextView shown = screen.findViewById(R.id.timeOut);
        // The screen starts showing 60, so the later 30 proves the choice changed it.
        assertEquals("60", shown.getText().toString());
        screen.findViewById(R.id.time_out_l).performClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(com.ixsalia.infrastructure.R.id.body);
        // The view passed is null, so the dialog's listener must work from position 3 and its
        // adapter id alone.
        list.performItemClick(null, 3, list.getAdapter().getItemId(3));
        // The waiting time is stored as a long, hence 30L.
        assertEquals(30L, AppConfiguration.ShopSettingsHolder().getPayWaitingTime());
        assertEquals("30", shown.getText().toString());
    }
}
