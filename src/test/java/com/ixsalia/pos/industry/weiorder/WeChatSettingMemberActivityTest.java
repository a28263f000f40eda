package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.industry.setting.MainSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat members (E1): the member page's WeChat row opens the member applet's page in the screen's web view. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSettingMemberActivityTest {

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWeChatRowShowsTheMemberAppletPage() {
        MainSetting hub = Robolectric.buildActivity(MainSetting.class).setup().get();
        ((ViewGroup) hub.findViewById(com.ixsalia.diamond.R.id.main_setting_menu)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(com.ixsalia.vip.R.id.wei_wechat_member_l).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(WeChatSettingMemberActivity.class.getName(), started.getComponent().getClassName());

        WeChatSettingMemberActivity screen = Robolectric.buildActivity(WeChatSettingMemberActivity.class, started).setup().get();
        WeChatMemberIntroduceFragment page = (WeChatMemberIntroduceFragment) screen.getSupportFragmentManager()
                .findFragmentById(com.ixsalia.vip.R.id.wechat_member_content);
        assertEquals(ServerUrls.instance.appletMemberPage(), shadowOf(webView(page.webView)).getLastLoadedUrl());
    }
}
