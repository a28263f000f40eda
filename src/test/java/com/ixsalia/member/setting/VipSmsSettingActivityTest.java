/*
 * Checks the member SMS setting screen against StandInServer. The test seeds a JSON setting under
 * shop 63's store key and opens the screen through the settings page. It waits for the template
 * text, then checks that the checkboxes match the seeded flags. It then ticks auto send, saves
 * with the title bar's right text, and polls the store until the saved JSON carries auto_send 1,
 * checking that untouched fields kept their values.
 */
package com.ixsalia.member.setting;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Member SMS notices: the member page's SMS row shows the shop's SMS setting from the server; a change is saved there. */
@RunWith(RobolectricTestRunner.class)
public class VipSmsSettingActivityTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theShopsSmsSettingIsShownAndSavedBack() throws Exception {
        StartProgram.useStandInServer();
        // The seeded store key ends in 63, the same value as this shop id.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("63");
        RootApplication.getIxsaliaPreferenceManager().setUserRole("150001");
        StandInServer.STORE.put("member.smsSetting.63", new JSONObject().put("is_open", 1).put("send_member", 1)
                .put("template_id", 4).put("template_content", "Thanks for your visit").toString());

        VipSmsSettingActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.ll_sms_setting, VipSmsSettingActivity.class);
        TextView template = screen.findViewById(R.id.sms_template);
        // The setting arrives asynchronously, so the checkbox checks only start once the template
        // text has been filled in.
        waitFor(() -> "Thanks for your visit".equals(template.getText().toString()));
        assertTrue(screen.<CheckBox>findViewById(R.id.sms_enabled).isChecked());
        assertTrue(screen.<CheckBox>findViewById(R.id.sms_send_to_member).isChecked());
        // auto_send was not seeded, so its box starts unticked, and the click below turns it on.
        assertFalse(screen.<CheckBox>findViewById(R.id.sms_auto_send).isChecked());

        screen.findViewById(R.id.sms_auto_send).performClick();
        // The title bar's right text comes from the db module's R, not the vip module's.
        screen.findViewById(com.ixsalia.db.R.id.title_right_text).performClick();
        waitFor(() -> {
            Object saved = StandInServer.STORE.get("member.smsSetting.63");
            // The match is on raw JSON text, so it relies on the value being written without
            // spaces, as "auto_send":1.
            return saved != null && saved.toString().contains("\"auto_send\":1");
        });
        JSONObject saved = new JSONObject(StandInServer.STORE.get("member.smsSetting.63").toString());
        // Fields that were not touched on screen must survive the save, so is_open stays 1 and
        // template_id stays 4.
        assertEquals(1, saved.getInt("is_open"));
        assertEquals(4, saved.getInt("template_id"));
    }
}
