/*
 * Opens the automatic member code screen from the member settings page, turns its switch on,
 * enters a first code of 1000 and saves from the title bar. The switch is read back through the
 * app database helper and the start number through the shop settings holder, so the one save must
 * write both.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Member numbering (settings, member page): the automatic member code switch and its first number are stored on save. */
@RunWith(RobolectricTestRunner.class)
public class SettingAutoCodeVipTest {

    @Test
    public void theAutomaticMemberCodeIsSwitchedOnFromItsFirstNumber() {
        SettingAutoCodeVip screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.ll_member_code_setting, SettingAutoCodeVip.class);
        screen.findViewById(R.id.layout_auto_code_switch).performClick();
        // The entry uses the shared item layout's right-hand field id, so it is looked up within
        // the auto code row rather than across the whole screen.
        EditText first = screen.findViewById(R.id.layout_auto_code).findViewById(com.ixsalia.db.R.id.item_layout_et_right);
        first.setText("1000");
        screen.findViewById(R.id.title_right_text).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(RootApplication.getDbHelper().isAutoCodeVipEnabled());
        assertEquals(1000L, AppConfiguration.ShopSettingsHolder().getAutoCodeStart());
    }
}
