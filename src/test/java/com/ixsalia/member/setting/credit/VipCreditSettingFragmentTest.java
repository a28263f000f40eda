/*
 * Checks the member credit setting fragment, hosted in a bare FragmentActivity. With credit off in
 * the shop settings, the limit row is hidden. Switching credit on shows the row, and typing a
 * limit makes the page ready. Saving writes both the flag and the limit of 500 into
 * AppConfiguration's shop settings, and the page then reports not ready.
 */
package com.ixsalia.member.setting.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Member credit setting: allowing negative balances shows the limit row; saving keeps both in the shop's settings. */
@RunWith(RobolectricTestRunner.class)
public class VipCreditSettingFragmentTest {

    @Test
    public void allowingCreditShowsTheLimitAndSavingKeepsBoth() {
        // The flag is reset first so that the hidden limit row does not depend on state left by
        // another test.
        AppConfiguration.ShopSettingsHolder().setMemberCreditEnabled(false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipCreditSettingFragment page = new VipCreditSettingFragment();
        // commitNow attaches the fragment synchronously, so its views exist for the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View limitRow = page.container.limitLayout.getView();
        assertEquals(View.GONE, limitRow.getVisibility());

        page.container.creditLayout.toggleButton.getView().performClick();
        assertEquals(View.VISIBLE, limitRow.getVisibility());
        page.container.limitLayout.editText.getView().setText("500");
        assertTrue(page.isReady());

        page.save();
        assertTrue(AppConfiguration.ShopSettingsHolder().isMemberCreditEnabled());
        assertEquals(500, AppConfiguration.ShopSettingsHolder().getMemberCreditLimit(), 1e-9);
        // isReady is true after the edits and false once they are saved.
        assertFalse(page.isReady());
    }
}
