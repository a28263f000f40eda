package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.ui.webview.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Scan-QR ordering settings page (H7): the WeChat applet row shows the shop's WeChat ordering applet tips page. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrOrderPageTest {

    @Test
    public void theWechatAppletRowShowsTheShopsAppletTipsPage() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ViewGroup menu = hub.findViewById(R.id.main_setting_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (hub.getString(R.string.pos_setting_page_scan_qr_order).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, hub.findViewById(R.id.pos_scancode_orderdishes_l).getVisibility());

        hub.findViewById(R.id.pos_open_the_wechat_l).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, opened).setup().get();

        assertEquals(hub.getString(R.string.wechat_ordering_applet),
                ((TextView) page.findViewById(com.ixsalia.infrastructure.R.id.title_text)).getText().toString());
        assertEquals(DomainManager.INSTANCE.getCdnDomain() + "wallet-web/index.html#/pages/index/index?id="
                        + RootApplication.getPreferences().getShopId() + "&url=" + DomainManager.INSTANCE.getOrderBackupDomain()
                        + "&type=wechat-mini-tips",
                opened.getStringExtra("url"));
    }
}
