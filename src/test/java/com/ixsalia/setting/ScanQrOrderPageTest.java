/*
 * Opens the settings hub on its scan-QR ordering page through StartProgram, checks that the
 * scan-code ordering row is hidden, and follows the WeChat applet row into the app's simple web
 * view. The expected address is rebuilt from DomainManager's CDN and order backup domains and the
 * stored shop id, so the test follows those values rather than fixed text.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan-QR ordering settings page: the WeChat applet row shows the shop's WeChat ordering applet tips page. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrOrderPageTest {

    @Test
    public void theWechatAppletRowShowsTheShopsAppletTipsPage() {
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_scan_qr_order);
        assertEquals(View.GONE, hub.findViewById(R.id.pos_scancode_orderdishes_l).getVisibility());

        hub.findViewById(R.id.pos_open_the_wechat_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        // The web view is built from the intent the hub started, so the page under test is the one
        // the row opened.
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, opened).setup().get();

        assertEquals(hub.getString(R.string.wechat_ordering_applet),
                ((TextView) page.findViewById(com.ixsalia.infrastructure.R.id.title_text)).getText().toString());
        // The url is the CDN domain, a fixed wallet-web path, the shop id as id, the order backup
        // domain as url, and the type wechat-mini-tips, in that order.
        assertEquals(DomainManager.INSTANCE.getCdnDomain() + "wallet-web/index.html#/pages/index/index?id="
                        + RootApplication.getPreferences().getShopId() + "&url=" + DomainManager.INSTANCE.getOrderBackupDomain()
                        + "&type=wechat-mini-tips",
                opened.getStringExtra("url"));
    }
}
