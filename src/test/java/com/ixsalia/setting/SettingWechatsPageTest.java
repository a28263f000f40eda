/*
 * Hosts the settings WeChat fragment in a bare FragmentActivity, clicks its binding row and builds
 * the WeChat shop binding screen from the started Intent. Shop 21 is stored in T_SHOP beforehand.
 * The screen opens with its switch on, and one click shows the unbound text. A second screen built
 * from the same Intent then opens with the switch off, which proves the change was stored and not
 * only shown.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.weiorder.WeChatWeshopBindingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat settings page: its binding row opens the WeChat shop binding, whose switch is kept for the shop. */
@RunWith(RobolectricTestRunner.class)
public class SettingWechatsPageTest {

    @Test
    public void theBindingRowOpensTheWeshopBindingAndItsSwitchIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("21");
        // The shop row is written through the DAO's own database, and the DAO is closed before any
        // screen opens.
        ShopDao dao = new ShopDao(context);
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, nUpdateFlag) values (21, 'Tea House', 0)");
        dao.close();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingWechatsFragment()).commitNow();
        host.findViewById(R.id.pos_layout_binding_l).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WeChatWeshopBindingActivity.class.getName(), opened.getComponent().getClassName());

        WeChatWeshopBindingActivity binding = Robolectric.buildActivity(WeChatWeshopBindingActivity.class, opened).setup().get();
        // For the shop row seeded above, the switch opens checked.
        assertTrue(binding.binding.bindSwitch.isChecked());
        binding.binding.bindSwitch.performClick();
        assertEquals(context.getString(R.string.takeaway_unbind), ((TextView) binding.findViewById(R.id.weshop_bind_state)).getText().toString());

        // A fresh screen from the same Intent reloads the state, so an unchecked switch here shows
        // the unbind was kept.
        WeChatWeshopBindingActivity again = Robolectric.buildActivity(WeChatWeshopBindingActivity.class, opened).setup().get();
        assertFalse(again.binding.bindSwitch.isChecked());
    }
}
