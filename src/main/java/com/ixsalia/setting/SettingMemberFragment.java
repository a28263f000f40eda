/*
 * Builds the member settings screen: each row opens a member-related screen, and rows are hidden
 * or answered with a toast according to permission checks, shop type and the stored user role.
 * refreshMemberVisibility runs once while the view is built. onResume refreshes the member-mode
 * label each time the screen comes back, and onStart asks RedDotHelper which hint markers to show.
 * Several launch listeners carry a code string, and the same codes are later queried for red dots.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.member.MemberListActivity;
import com.ixsalia.member.activities.operation.VipCouponOperatingActivity;
import com.ixsalia.member.report.VipReportActivity;
import com.ixsalia.member.setting.VipCardsSettingsActivity;
import com.ixsalia.member.setting.VipModeFastfoodSettingActivity;
import com.ixsalia.member.setting.VipSettingsActivity;
import com.ixsalia.member.setting.VipSmsSettingActivity;
import com.ixsalia.member.util.MemberUtils;
import com.ixsalia.pos.industry.weiorder.WeChatSettingMemberActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.reddot.RedDotHelper;

public class SettingMemberFragment extends FragmentRoot {
    /**
     * Read from PreferenceManager2 on the first refresh only and kept afterwards.
     */
    private String accessAccountKey;
    private View smsSetting;
    private View memberCardSetting;
    private LinearLayout memberSettingLayout;
    private View memberLine1;
    private boolean isBossAccount = true;
    private TextView smsHintText;
    private View memberActivityRedDot;
    private View memberModeLayout;
    private TextView memberModeText;
    private View wechatMemberHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.pos_setting_member,null);
        View member_list_l = p.findViewById(R.id.member_list_l);
        View wei_wechat_member_l = p.findViewById(R.id.wei_wechat_member_l);
        // The overridden onPrepareIntent only calls through to the parent, so the intent is left
        // unchanged.
        wei_wechat_member_l.setOnClickListener(new ActivityLaunchClickListener(getActivity(), WeChatSettingMemberActivity.class, "100020") {

            @Override
            protected void onPrepareIntent(Intent intent) {
                super.onPrepareIntent(intent);
            }
        });
        memberCardSetting = member_list_l.findViewById(R.id.ll_member_card_setting);
        memberCardSetting.setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipCardsSettingsActivity.class, null));

        // Without return permission the member-search row is hidden and gets no listener.
        if(MemberUtils.hasReturnPermission(getActivity())){
            View ll_member_search = member_list_l.findViewById(R.id.ll_member_search);
            ll_member_search.setOnClickListener(new ActivityLaunchClickListener(getActivity(), MemberListActivity.class, null));
        }else{//不显示查询会员的页面
            member_list_l.findViewById(R.id.ll_member_search).setVisibility(View.GONE);
        }

        smsSetting = member_list_l.findViewById(R.id.ll_sms_setting);
        smsSetting.setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipSmsSettingActivity.class, "100017"));
        // Shop type 1 hides the SMS row whatever the role; onResume hides the member-mode row for
        // the same shop type.
        if(RootApplication.getDbHelper().getShopType()== 1){
            member_list_l.findViewById(R.id.ll_sms_setting).setVisibility(View.GONE);
        }
        member_list_l.findViewById(R.id.ll_member_code_setting).setOnClickListener(new ActivityLaunchClickListener(getActivity(), SettingAutoCodeVip.class, null));
        member_list_l.findViewById(R.id.member_report).setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipReportActivity.class, null));

        // This check uses hasBossPermission, while refreshMemberVisibility compares the role
        // string. Users without it still see the activity row, but a tap shows a no-access toast.
        if(RootApplication.getDbHelper().hasBossPermission()){
            member_list_l.findViewById(R.id.setting_member_activity).setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipCouponOperatingActivity.class, "100018"));
        }else{
            member_list_l.findViewById(R.id.setting_member_activity).setOnClickListener((view) -> {TrackViewHelper.trackViewOnClick(view);ToastUtils.INSTANCE.showResource(R.string.pos_no_access_no_boss);});
        }
        memberModeLayout = member_list_l.findViewById(R.id.member_mode_setting_l);

        if(RootApplication.getInstance2().getDbHelper().isMemberModeHidden()){
            memberModeLayout.setVisibility(View.GONE);
        }else{
            memberModeLayout.setVisibility(View.VISIBLE);
        }

        memberModeText = member_list_l.findViewById(R.id.tv_member_mode);

        memberModeLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipModeFastfoodSettingActivity.class, null));

        memberSettingLayout = (LinearLayout) member_list_l.findViewById(R.id.setting_member_setting);
        memberSettingLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), VipSettingsActivity.class, null));

        memberLine1 = p.findViewById(R.id.setting_member_line_1);

        // Must run after memberSettingLayout, memberLine1, memberCardSetting and smsSetting are
        // looked up, since it changes all of them.
        refreshMemberVisibility();

        TextView function_hint_member_list = p.findViewById(R.id.function_hint_member_list);
        TextView function_hint_member_report = p.findViewById(R.id.function_hint_member_report);
        TextView function_hint_setting_member_setting = p.findViewById(R.id.function_hint_setting_member_setting);
        smsHintText = p.findViewById(R.id.function_hint_sms);
        memberActivityRedDot = p.findViewById(R.id.v_member_activity_red_dot);

        wechatMemberHint = p.findViewById(R.id.function_hint_wechat_member);

        return p;
    }

    /**
     * For role "150001" only the general member-settings row is hidden and the divider shown; for
     * any other role the divider, card and SMS rows are hidden. It never re-shows a row hidden
     * earlier, such as the SMS row for shop type 1.
     */
    private void refreshMemberVisibility() {
        PreferenceManager2 pm = new PreferenceManager2(getActivity());
        String account = pm.getUserRole();
        if (accessAccountKey == null) {
            accessAccountKey = pm.getAccountKey();
        }
        isBossAccount = "150001".equals(account);
        if (isBossAccount) { // 老板账户
            memberSettingLayout.setVisibility(View.GONE);
            memberLine1.setVisibility(View.VISIBLE);
        } else { // 员工账户
            memberLine1.setVisibility(View.GONE);
            memberCardSetting.setVisibility(View.GONE);
            smsSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every return to the screen so the label follows the current isOnlineMember value;
     * for shop type 1 the row is hidden instead and the label is left as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(RootApplication.getDbHelper().getShopType()==1){
            memberModeLayout.setVisibility(View.GONE);
        }else{
            boolean isOnlineMember = AppConfiguration.getInstance().isOnlineMember();
            memberModeText.setText(getString(isOnlineMember ? R.string.member_online_switch : R.string.member_offline_switch));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marker 100007 gates the rest: only when it can show are the three feature codes queried,
        // each setting its own hint. When it cannot, the SMS hint and activity dot are hidden,
        // while the WeChat hint keeps whatever visibility it had.
        RedDotHelper.hasDot("100007",canShow -> {
            if (canShow) {
                RedDotHelper.hasDot("100017", visable -> smsHintText.setVisibility(visable ? View.VISIBLE : View.GONE));
                RedDotHelper.hasDot("100018",visable -> memberActivityRedDot.setVisibility(visable ? View.VISIBLE : View.GONE));
                RedDotHelper.hasDot("100020", visable -> wechatMemberHint.setVisibility(visable ? View.VISIBLE : View.GONE));

            } else {
                smsHintText.setVisibility(View.GONE);
                memberActivityRedDot.setVisibility(View.GONE);
            }
        });
    }
}
