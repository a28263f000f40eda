/*
 * Robolectric test that the decimals picker saves the chosen number. The settings hub's decimals
 * row starts SettingDecimals, and the test builds that screen from the started intent. Its row
 * opens a list dialog, and clicking the second item must store one decimal in AppConfiguration and
 * update both the number and the example text.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Price decimals: the cashier page opens the decimals screen, whose picker saves the number. */
@RunWith(RobolectricTestRunner.class)
public class SettingDecimalsTest {

    @Test
    public void pickingOneDecimalSavesItAndShowsItsExample() {
        // Auto decimals are off and decimals start at 2, a known value different from the 1
        // picked, so the saved value can only come from the click.
        AppConfiguration.getInstance().setAutoDecimalsEnabled(false);
        AppConfiguration.getInstance().setDecimals(2);
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        hub.findViewById(R.id.decimals_ll).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(SettingDecimals.class.getName(), started.getComponent().getClassName());

        SettingDecimals screen = Robolectric.buildActivity(SettingDecimals.class, started).setup().get();
        screen.findViewById(R.id.decimals_l).performClick();
        // The picker is the latest dialog, and its list is found by the infrastructure module's
        // body id, not the app's own R.
        ListView list = ShadowDialog.getLatestDialog().findViewById(com.ixsalia.infrastructure.R.id.body);
        // Position 1 is the second item, which the test expects to mean one decimal, so reordering
        // the picker's items breaks this test.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        // The stored number, the shown digit and the example string must all agree on one decimal.
        assertEquals(1, AppConfiguration.getInstance().getDecimals());
        assertEquals("1", ((TextView) screen.findViewById(R.id.decimals)).getText().toString());
        assertEquals(screen.getString(com.ixsalia.db.R.string.decimal_example_one),
                ((TextView) screen.findViewById(R.id.decimals_example)).getText().toString());
    }
}
