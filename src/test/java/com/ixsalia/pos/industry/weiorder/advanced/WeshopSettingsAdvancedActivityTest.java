/*
 * Covers the advanced WeChat takeaway screens under Robolectric. One test opens the advanced page
 * from the takeaway settings and compares its list with AdvancedSettingsProvider's items; the
 * other builds the protocol screen and compares its text with the protocol string resource
 * rendered as HTML.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import static com.ixsalia.start.StartProgram.waitForRows;
import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The advanced WeChat takeaway: the takeaway page's advanced row lists its offer; its protocol page shows the terms. */
@RunWith(RobolectricTestRunner.class)
public class WeshopSettingsAdvancedActivityTest {

    @Test
    public void theAdvancedRowListsTheOffer() throws Exception {
        WeshopSettingsAdvancedActivity page = StartProgram.openFromSettingsPage(R.string.pos_setting_page_takeout,
                R.id.wei_order_advanced_manage_l, WeshopSettingsAdvancedActivity.class);
        RecyclerView list = page.findViewById(R.id.lv_load_advanced);
        // Waits until the list has rows, because the adapter fills in after the page is opened.
        waitForRows(list);

        // The list shows exactly as many rows as the provider builds items.
        assertEquals(AdvancedSettingsProvider.buildItems().size(), list.getAdapter().getItemCount());
        // The first row's tv_open text must match the first item's text.
        assertEquals(AdvancedSettingsProvider.buildItems().get(0).getText(),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_open)).getText().toString());
    }

    @Test
    public void theProtocolPageShowsTheTerms() {
        WeshopSettingAdvancedProtocolActivity page = Robolectric.buildActivity(WeshopSettingAdvancedProtocolActivity.class).setup().get();

        // The resource holds HTML, so the expected text is that resource after Html.fromHtml,
        // turned into plain text.
        assertEquals(Html.fromHtml(page.getString(R.string.weshop_advanced_protocol_content)).toString(),
                ((TextView) page.findViewById(R.id.license_content)).getText().toString());
    }
}
