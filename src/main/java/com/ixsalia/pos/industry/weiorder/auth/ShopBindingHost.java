package com.ixsalia.pos.industry.weiorder.auth;

/**
 * The screen that shows the WeChat shop binding page (WechatAutoActivity), as its binding presenter knows it
 * (not in the first commit; nothing calls a member on it).
 */
public interface ShopBindingHost {
}
