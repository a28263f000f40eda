/*
 * Builds the fixed content of the advanced-settings promotion page as a flat list of
 * AdvancedSettingItem rows in display order. Each row's type number, from 1 to 5, selects a layout
 * registered in WeshopSettingsAdvancedAdapter. List position also matters, because the button in
 * the first row scrolls the list to position 8.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import com.ixsalia.db.R;

import java.util.ArrayList;

public class AdvancedSettingsProvider {

    /**
     * Returns a new list on each call. Position 0 is the type 1 header with the open button, 1 is
     * the type 2 intro text, 2 is a type 3 heading and 3 is the type 4 feature grid. Position 8 is
     * the type 5 contact image and 12 is the only clickable row; every other position is type 3
     * text.
     */
    public static ArrayList<AdvancedSettingItem> buildItems() {
        ArrayList<AdvancedSettingItem> advancedSettingItems = new ArrayList<>();
        advancedSettingItems.add(new AdvancedSettingItem(1, "尊敬的用户,", true, false, new ArrayList<AdvancedFeatureItem>(), R.color.main_text_color, 0, "联系客服开通", R.color.ok_text_color, 18));
        advancedSettingItems.add(new AdvancedSettingItem(2, "", true, false, new ArrayList<AdvancedFeatureItem>(), R.color.main_text_color, 0, "我们隆重向你推荐高级版的微信外卖\n它帮你建起自己的外卖配送体系,对接了骑手平台\n从此,可以积累自己的私有客流量,减少被外卖大平台暴力抽佣", R.color.main_text_color, 14));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", true, false, new ArrayList<AdvancedFeatureItem>(), R.color.edit_text_color, 0, "\n\n我们的6大优势\n", R.color.edit_text_color, 18));

        // Holds six features. The adapter lays out the first three in one row and the other three
        // in a second row.
        ArrayList<AdvancedFeatureItem> subItems = new ArrayList<>();
        // All six features share the same color, size and icon arguments and differ only in their
        // two texts.
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10, "对接了专业的配送平台\n对接后一键发配送\n将来会有多家配送可选", R.string.iconfont_medal, "配送对接"));
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10,"无需繁琐的去申请公众号\n开通后立即就能用\n顾客用小程序点外卖", R.string.iconfont_medal, "无需公众号"));
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10, "在手机上就能管理店铺\n无需再配备电脑\n轻松易用，随时随地", R.string.iconfont_medal, "手机端"));
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10, "能跟我们收银系统打通\n在收银机接单打印\n多平台外卖单汇总", R.string.iconfont_medal, "打通收银"));
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10, "积累店铺自己的私有客流\n减少被大平台暴力抽佣\n维护长久的店客关系", R.string.iconfont_medal, "私域流量"));
        subItems.add(new AdvancedFeatureItem(R.color.main_text_color,
                16,R.color.main_text_color, 10, "别人家，年费都好几千上万\n你猜我们多么便宜？你猜\n别猜了，联系客服问问吧", R.string.iconfont_medal, "非常优惠"));


        advancedSettingItems.add(new AdvancedSettingItem(4, "", true, false, subItems, R.color.edit_text_color, 0, "", R.color.edit_text_color, 18));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", true, false, new ArrayList<AdvancedFeatureItem>(), R.color.edit_text_color, 0, "\n\n\n联系客服\n", R.color.edit_text_color, 18));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "专业人员为你解答和服务，请垂询", R.color.main_text_color, 14));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "\n电话：12300000000\n", R.color.main_text_color, 16));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "微信号", R.color.main_text_color, 16));
        // Position 8 is where the header's button scrolls to. This row carries only an image, so
        // its text fields are empty.
        advancedSettingItems.add(new AdvancedSettingItem(5, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, R.drawable.takeaway_customer_service_wechat, "", 0, 16));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "扫二维码加微信", R.color.main_text_color, 14));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", true, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "\n\n\n温馨提醒", R.color.main_text_color, 16));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "\n开通本服务后，就表示您已经同意以下服务协议\n", R.color.main_text_color, 14));
        // Position 12 is the only row with clickable set, so the adapter underlines it and opens
        // WeshopSettingAdvancedProtocolActivity when it is tapped.
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, true, new ArrayList<AdvancedFeatureItem>(), 0, 0, "查看服务协议", R.color.editable_edittext_value_txt, 14));
        advancedSettingItems.add(new AdvancedSettingItem(3, "", false, false, new ArrayList<AdvancedFeatureItem>(), 0, 0, "\n\n", R.color.editable_edittext_value_txt, 14));
        return advancedSettingItems;
    }
}
