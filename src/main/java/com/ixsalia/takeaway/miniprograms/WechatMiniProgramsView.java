package com.ixsalia.takeaway.miniprograms;

import android.graphics.Bitmap;

/**
 * 微信小程序View
 *
 */

public interface WechatMiniProgramsView {
    /**
     * 加载小程序码
     * @param wxacodeType
     * @param wxacodeUrl
     */
    void loadWxacode(int wxacodeType, String wxacodeUrl);

    /**
     * 设置小程序码图片
     * @param wxacodeType
     * @param wxacodeBitmap
     */
    void setWxacodeBitmap(int wxacodeType, Bitmap wxacodeBitmap);

    /**
     * 显示加载等待框
     */
    void showProgress();

    /**
     * 隐藏加载等待框
     */
    void hideProgress();


    /**
     * 显示刷新小程序码
     */
    void showRefresh();

    /**
     * 隐藏刷新小程序码
     */
    void hideRefresh();

}
