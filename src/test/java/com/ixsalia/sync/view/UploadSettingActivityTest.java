/*
 * Checks that the multi-machine download switch on the sync setting screen writes its state
 * straight to preferences: a preference reader made before the screen starts is read before and
 * after one click of the toggle.
 */
package com.ixsalia.sync.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sync setting: the switch for downloading data from several machines is stored at once. */
@RunWith(RobolectricTestRunner.class)
public class UploadSettingActivityTest {

    @Test
    public void theMultiMachineDownloadSwitchIsStored() {
        // The same reader is read again after the click, so the last assertion passes only if the
        // click stores the value rather than just flipping the toggle.
        PreferenceManager2 stored = new PreferenceManager2(RuntimeEnvironment.getApplication());
        assertFalse(stored.isMultiServerDownload());
        UploadSettingActivity screen = Robolectric.buildActivity(UploadSettingActivity.class).setup().get();
        IconFontToggleButton toggle = screen.findViewById(R.id.cb_multi_server_download);
        // The toggle must start unchecked, matching the stored false, so one click turns the
        // setting on.
        assertFalse(toggle.isChecked());

        toggle.performClick();
        assertTrue(stored.isMultiServerDownload());
    }
}
