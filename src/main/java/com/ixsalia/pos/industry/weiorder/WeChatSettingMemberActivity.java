/*
 * Sets up the WeChat members screen and adds its content fragment the first time the activity is
 * created.
 */
package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;

import com.ixsalia.ui.ActivityRoot;

/** The WeChat members page: hosts WeChatMemberIntroduceFragment (the member applet's web page). */
public class WeChatSettingMemberActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(com.ixsalia.vip.R.layout.activity_wechat_setting_member);
        setTitleTextViewHideRightView(com.ixsalia.vip.R.string.member_wechat_title);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.ixsalia.vip.R.id.wechat_member_content, new WeChatMemberIntroduceFragment()).commit();
        }
    }
}
