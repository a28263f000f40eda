/*
 * Checks how MemberSettings converts between points and money under the shop settings' points
 * ratio, and how it reads its notice switches from the shop's member configuration JSON. Settings
 * are read on each call, so changes made after getInstance still take effect.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsalia.db.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Member points at checkout: what points are worth, what a deduction uses up, and the notice switches. */
@RunWith(RobolectricTestRunner.class)
public class MemberPointsRulesTest {

    @Test
    public void pointsAreWorthPointsOverRatioCutToTheCent() {
        AppConfiguration.ShopSettingsHolder().setPointsRatio(100);
        MemberSettings settings = MemberSettings.getInstance();
        assertEquals("2.50", settings.pointsToAmount(250));
        // 199.9 / 100 = 1.999, which is cut to 1.99 rather than rounded to 2.00.
        assertEquals("1.99", settings.pointsToAmount(199.9));
        assertEquals("0.01", settings.pointsToAmount(1));
        assertEquals("2.50", settings.pointsToMoney(250));
        assertEquals(250.0, settings.amountToPoints(2.5), 1e-9);
        // 0.3 * 100 is compared with a tolerance, since 0.3 is not exact in binary.
        assertEquals(0.3 * 100, settings.amountToPoints(0.3), 1e-9);
    }

    @Test
    public void noRatioOrNoPointsAreWorthNothing() {
        MemberSettings settings = MemberSettings.getInstance();
        // A ratio of 0 gives 0.00 for any points and 0 points for any amount.
        AppConfiguration.ShopSettingsHolder().setPointsRatio(0);
        assertEquals("0.00", settings.pointsToAmount(500));
        assertEquals(0.0, settings.amountToPoints(5), 0);
        AppConfiguration.ShopSettingsHolder().setPointsRatio(10);
        // Negative points are worth 0.00, not a negative amount.
        assertEquals("0.00", settings.convertPointsToAmount(-20));
        assertEquals("0.00", settings.pointsToAmount(0));
    }

    @Test
    public void noticeSwitchesComeFromTheShopsMemberConfiguration() {
        AppConfiguration.ShopSettingsHolder().setLqkConfig(
                "{\"isOpenSMSNotice\":1,\"isMemberConsumeNoticed\":\"true\",\"isMemberChargeNoticed\":0}");
        MemberSettings settings = MemberSettings.getInstance();
        assertTrue(settings.getBoolean("isOpenSMSNotice"));
        assertTrue(settings.isEnabled("isMemberConsumeNoticed"));
        assertFalse(settings.getBoolean("isMemberChargeNoticed"));
        assertFalse(settings.getBoolean("notThere"));

        // Configuration that is not JSON leaves isOpenSMSNotice off, though it was on before.
        AppConfiguration.ShopSettingsHolder().setLqkConfig("not json");
        assertFalse(settings.getBoolean("isOpenSMSNotice"));
    }
}
