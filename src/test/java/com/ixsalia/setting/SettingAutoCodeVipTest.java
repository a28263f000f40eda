package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Member numbering (settings, member page): the automatic member code switch and its first number are stored on save. */
@RunWith(RobolectricTestRunner.class)
public class SettingAutoCodeVipTest {

    @Test
    public void theAutomaticMemberCodeIsSwitchedOnFromItsFirstNumber() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((ViewGroup) hub.findViewById(R.id.main_setting_menu)).getChildAt(3).performClick(); // the member page
        ShadowLooper.idleMainLooper();
        hub.findViewById(R.id.ll_member_code_setting).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(SettingAutoCodeVip.class.getName(), next.getComponent().getClassName());

        SettingAutoCodeVip screen = Robolectric.buildActivity(SettingAutoCodeVip.class, next).setup().get();
        screen.findViewById(R.id.layout_auto_code_switch).performClick();
        EditText first = screen.findViewById(R.id.layout_auto_code).findViewById(com.ixsalia.db.R.id.item_layout_et_right);
        first.setText("1000");
        screen.findViewById(R.id.title_right_text).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(RootApplication.getDbHelper().isAutoCodeVipEnabled());
        assertEquals(1000L, AppConfiguration.ShopSettingsHolder().getAutoCodeStart());
    }
}
