/*
 * Clicking the main screen's settings button should start MainSetting.
 */
package com.ixsalia.main.module.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixsalia.diamond.R;
import com.ixsalia.main.PosActivity;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's settings button opens the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class PosActivitySettingFragmentTest {

    @Test
    public void theSettingsButtonOpensTheSettingsHub() {
        PosActivity pos = Robolectric.buildActivity(PosActivity.class).setup().get();
        pos.findViewById(R.id.settings).performClick();
        // Robolectric records the started intent instead of launching it, so its component's class
        // name names the target.
        assertEquals(MainSetting.class.getName(), shadowOf(pos).getNextStartedActivity().getComponent().getClassName());
    }
}
