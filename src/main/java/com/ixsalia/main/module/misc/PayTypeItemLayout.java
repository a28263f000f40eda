package com.ixsalia.main.module.misc;

/**
 * 更多菜单（MoreMenuDialog）的回调：各菜单项点中后交给收银主界面处理。
 */
public interface PayTypeItemLayout {

    /** 开钱箱 */
    void onOpenCashClick();

    /** 云服务 */
    void onCloudServiceClick();

    /** 闭店（沽清） */
    void onSellOffClick();

    /** 商品图片 */
    void onProductImageClick();

    /** 长按退货 */
    void onSaleReturnLongClick();

    /** 退货 */
    void onSaleReturnClick();

    /** 交班 */
    void onShiftClick();

    /** 注销登录 */
    void onLogoutClick();

    /** 技术支持 */
    void onTechnicalSupportClick();

    /** 用户反馈 */
    void onUserFeedbackClick();
}
