/*
 * Drives the DNS screen through its recommended-server buttons and the title bar's save button,
 * then reads what DnsSettingsManager stored. A secondary address with only three parts must not be
 * saved, which leaves the first server null. Once the second recommendation fills that field, both
 * recommended addresses are stored.
 */
package com.ixsalia.setting.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ixsalia.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The DNS screen keeps a valid pair of servers and refuses an invalid one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDnsActivityTest {

    @Test
    public void recommendedServersAreSavedAndAnInvalidOneIsRefused() {
        ChangeDnsActivity screen = Robolectric.buildActivity(ChangeDnsActivity.class).setup().get();
        screen.findViewById(R.id.btn_recommend_primary_1).performClick();
        ((EditText) screen.findViewById(R.id.et_secondary_dns)).setText("223.5.5");
        screen.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn2).performClick();
        // Nothing is stored, so even the valid primary is absent.
        assertNull(DnsSettingsManager.INSTANCE.getSavedDns(screen).getFirst());

        screen.findViewById(R.id.btn_recommend_secondary_1).performClick();
        screen.findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn2).performClick();
        // The recommendation buttons fill the fields with these addresses, replacing the invalid
        // text typed above.
        assertEquals("114.114.114.114", DnsSettingsManager.INSTANCE.getSavedDns(screen).getFirst());
        assertEquals("223.5.5.5", DnsSettingsManager.INSTANCE.getSavedDns(screen).getSecond());
    }
}
