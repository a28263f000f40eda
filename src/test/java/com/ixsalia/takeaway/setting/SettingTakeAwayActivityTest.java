/*
 * Starts the takeaway settings screen through its static start helper from a bare host activity.
 * It then checks the print-copies row and the list dialog that row opens. With nothing stored the
 * row reads 1, and picking the third entry shows 3 and stores 3 in the shop settings.
 */
package com.ixsalia.takeaway.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.takeaway.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The takeaway settings screen (opened by its start): the print copies row shows the stored count, and a count picked there is stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingTakeAwayActivityTest {

    @Test
    public void theCopiesRowShowsAndPicksTheCount() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records an intent on the host, so the screen is built from the next started
        // intent.
        SettingTakeAwayActivity.start(host);
        SettingTakeAwayActivity screen = Robolectric.buildActivity(SettingTakeAwayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView label = screen.findViewById(R.id.layout_phone_print_size).findViewById(R.id.item_layout_tv_left);
        TextView copies = screen.findViewById(R.id.layout_phone_print_size).findViewById(R.id.item_layout_tv_right);
        assertEquals(screen.getString(R.string.delivery_print_outs_copies), label.getText().toString());
        assertEquals("1", copies.getText().toString());

        screen.findViewById(R.id.layout_phone_print_size).performClick();
        ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.ss_listview);
        // Position 2 is the third count, 3; the click goes to the entry's spinner_lay view, the
        // part that picks the value.
        counts.getAdapter().getView(2, null, counts).findViewById(R.id.spinner_lay).performClick();
        assertEquals("3", copies.getText().toString());
        // The stored value is checked separately from the row text, so both the display and the
        // setting must change.
        assertEquals(3, AppConfiguration.ShopSettingsHolder().getTakeawayPrintCopies());
    }
}
