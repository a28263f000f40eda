package com.ixsalia.pos.industry.weiorder.auth;

import android.content.Context;

/**
 * The presenter of the WeChat shop binding page (not in the first commit). Its screen makes it with itself as the
 * host and calls nothing on it, so it only keeps the two.
 */
public class WechatBindingPresenter {
    private final Context context;
    private final ShopBindingHost host;

    public WechatBindingPresenter(Context context, ShopBindingHost host) {
        this.context = context;
        this.host = host;
    }
}
