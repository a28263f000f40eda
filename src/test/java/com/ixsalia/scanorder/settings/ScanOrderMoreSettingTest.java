/*
 * Checks that the rows of the more-settings fragment write their switches into the shop settings.
 * Which settings a row writes and which rows are visible depend on the extra settings flag. The
 * open helper resets that flag and the four switches before it attaches the fragment, so each test
 * starts from a known state. Both tests read the results back through the same
 * AppConfiguration.ShopSettingsHolder accessor that the helper writes through.
 */
package com.ixsalia.scanorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.db.AppConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan-QR ordering settings: the more-settings page writes what its rows switch. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderMoreSettingTest {

    /**
     * All four switches are set to false here so that the assertTrue and assertFalse checks in
     * each test come only from the clicks the test makes.
     */
    private static ScanOrderMoreSettingFragment open(boolean extraSettings) {
        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        settings.setExtraSettingsEnabled(extraSettings);
        settings.setScanOrderAutoConfirm(false);
        settings.setAutoConfirmOrder(false);
        settings.setAutoAcceptOrder(false);
        settings.setPayMessagePrint(false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScanOrderMoreSettingFragment fragment = new ScanOrderMoreSettingFragment();
        // commitNow attaches the fragment straight away, so its views field is filled when the
        // helper returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void rowsSwitchTheScanOrderSettings() {
        ScanOrderMoreSettingFragment fragment = open(false);
        ScanOrderMoreSettingFragment.ScanOrderMoreSettingViews views = fragment.views;
        // With extra settings off, the clean-after-pay row is hidden.
        assertEquals(View.GONE, views.cleanAfterPayRow.getView().getVisibility());

        // Clicking the whole row, not the toggle, is enough to flip the setting.
        views.autoConfirmRow.getView().performClick();
        views.payMessagePrintRow.getView().performClick();

        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        assertTrue(((CompoundButton) views.autoConfirmRow.toggleButton.getView()).isChecked());
        assertTrue(settings.isScanOrderAutoConfirm());
        assertTrue(settings.isPayMessagePrint());
        // With extra settings off, the auto-confirm row writes scanOrderAutoConfirm and leaves
        // autoConfirmOrder false.
        assertFalse(settings.isAutoConfirmOrder());
    }

    @Test
    public void extraSettingsConfirmAndAcceptTogether() {
        ScanOrderMoreSettingFragment.ScanOrderMoreSettingViews views = open(true).views;
        assertEquals(View.GONE, views.payMessagePrintRow.getView().getVisibility());
        // With extra settings on, the visible rows are the other way round: pay message print is
        // hidden and clean-after-pay is shown.
        assertEquals(View.VISIBLE, views.cleanAfterPayRow.getView().getVisibility());

        views.autoConfirmRow.getView().performClick();

        AppConfiguration settings = AppConfiguration.ShopSettingsHolder();
        assertTrue(settings.isAutoConfirmOrder());
        assertTrue(settings.isAutoAcceptOrder());
        // With extra settings on, one click on the auto-confirm row turns on both autoConfirmOrder
        // and autoAcceptOrder, and scanOrderAutoConfirm stays false.
        assertFalse(settings.isScanOrderAutoConfirm());
    }
}
