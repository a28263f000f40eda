/*
 * Opens the WeChat member screen from the member settings page under Robolectric for shop 91. It
 * finds the intro fragment in the screen's content container and checks the URL last loaded by the
 * web view inside it.
 */
package com.ixsalia.pos.industry.weiorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsalia.start.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** WeChat members: the member page's WeChat row opens the member applet's page (on the CDN domain) in the screen's web view. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSettingMemberActivityTest {

    @Rule
    public TestRule server = StartProgram.standInShop("91");

    /**
     * Depth-first search that returns the view itself if it is a WebView, otherwise the first
     * WebView among its descendants, or null if there is none; this lets the fragment's webView
     * field be either a WebView or a container holding one.
     */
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
    public void theWeChatRowShowsTheMemberAppletPage() throws Exception {
        // Opens the member settings page, clicks the WeChat member row, and returns the screen
        // that the click started.
        WeChatSettingMemberActivity screen = StartProgram.openFromSettingsPage(com.ixsalia.vip.R.string.pos_setting_page_member, com.ixsalia.vip.R.id.wei_wechat_member_l, WeChatSettingMemberActivity.class);
        WeChatMemberIntroduceFragment page = (WeChatMemberIntroduceFragment) screen.getSupportFragmentManager()
                .findFragmentById(com.ixsalia.vip.R.id.wechat_member_content);
        assertEquals(StandInServer.baseUrl() + "yang/appletmember.html", shadowOf(webView(page.webView)).getLastLoadedUrl());
    }
}
