/*
 * Callbacks a presenter drives to update the binding screen: refresh and loading state, messages
 * and errors, the bind code, shop auth info, and bind start, success, failure and cancellation. It
 * also signals an empty coupon list.
 */
package com.ixsalia.meituan;

import java.util.ArrayList;

public interface TuanGouView {
    void setRefreshing(boolean running);
    void setLoadingVisible(boolean visible);
    void setWebVisible(boolean visible);
    void showMessage(String str);
    void hideProgress();
    void showErrorMessage(String str);
    void showBindCode(String code);
    void showShopInfo(ArrayList<ShopAuthInfo> authInfo);
    void onLoginRequired();
    void onShowError();
    void setButtonEnabled(boolean b);


    void setBindEnabled(boolean enabled);

    void onBindStart();

    void onBindSuccess();

    void onBindFailed();

    void onCancelBind();

    void onCouponsEmpty();
}
