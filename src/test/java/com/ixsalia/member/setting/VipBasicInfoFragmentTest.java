/*
 * Opens VipSettingsActivity for shop 64, switches to its basic page, fills in the card name and
 * discount and saves. It then checks that AppConfiguration returns the saved values.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.ui.container.LayoutLeftTextRightEditText;
import com.ixsalia.ui.container.LayoutLeftTextRightEditTextWithUnit;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Basic member settings: the member settings' basic page keeps the card name and the member discount the clerk saves. */
@RunWith(RobolectricTestRunner.class)
public class VipBasicInfoFragmentTest {

    @Test
    public void theBasicPageKeepsTheCardNameAndDiscount() {
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("64");
        VipSettingsActivity screen = Robolectric.buildActivity(VipSettingsActivity.class).setup().get();
        screen.findViewById(R.id.vip_settings_basic).performClick();
        // Idling the main looper lets the page switch finish before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        screen.<LayoutLeftTextRightEditText>findViewById(R.id.layout_vip_card_name).getEditText().setText("Gold club");
        screen.<LayoutLeftTextRightEditTextWithUnit>findViewById(R.id.layout_discount).getEditText().setText("90");
        // Clicking the title bar's right text saves both fields.
        screen.findViewById(com.ixsalia.db.R.id.title_right_text).performClick();

        assertEquals("Gold club", AppConfiguration.getInstance().getMemberCardName(screen));
        // The discount entered as 90 comes back as 90, with no conversion.
        assertEquals(90d, AppConfiguration.getInstance().getMemberDiscount(), 0d);
    }
}
