/*
 * Seeds one gift usage rule for shop 64 and opens member settings from the member settings page as
 * a user of role 150002. The gift page's rules row must show the rule's amount and its mode row
 * the fixed-amount mode. Clicking the rules row opens GiftUsageRulesActivity.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.member.setting.bonususagerules.GiftUsageRulesActivity;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.view.RowLayoutView;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member settings: a clerk's member settings row opens the settings; the gift page sums up the usage rules and opens them. */
@RunWith(RobolectricTestRunner.class)
public class VipSettingsActivityTest {

    @Test
    public void theGiftPageShowsTheUsageRulesAndOpensThem() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("64");
        RootApplication.getIxsaliaPreferenceManager().setUserRole("150002");
        // With nothing to clash with, isDuplicateRule returns false and saves a type-0 rule with
        // minimum 100; that is how the rule is added here.
        new MemberDao(RuntimeEnvironment.getApplication()).isDuplicateRule("100", "10", "7001", 0);

        VipSettingsActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.setting_member_setting, VipSettingsActivity.class);
        screen.findViewById(R.id.vip_settings_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RowLayoutView rules = screen.findViewById(R.id.ll_bonus_usage_rules);
        // The row's center text only needs to contain 100 somewhere.
        assertTrue(rules.getCenterText().getText().toString().contains("100"));
        assertEquals(screen.getString(R.string.by_fixed_amount),
                screen.<RowLayoutView>findViewById(R.id.ll_bonus_usage_rules_mode).getCenterText().getText().toString());

        rules.performClick();
        // The rules screen is checked only as the next started intent, not launched.
        assertEquals(GiftUsageRulesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
