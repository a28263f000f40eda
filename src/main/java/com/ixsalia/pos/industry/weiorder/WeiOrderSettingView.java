/*
 * Lists the screen operations the settings presenter drives, from progress and messages to QR
 * images, the print preview and the binding state. Async tasks check isViewActive before using it,
 * and showErrorResId receives a binding type rather than a resource id.
 */
package com.ixsalia.pos.industry.weiorder;

import android.graphics.drawable.Drawable;

import com.ixsalia.pos.industry.weiorder.auth.AuthInfo;
import com.ixsalia.print.model.PrintContent;

public interface WeiOrderSettingView {
    boolean isViewActive();

    void showMessage(String message);

    void hideProgress();

    void hideLoading();

    void showProgress();

    void showLoading();

    void dismissDialog();

    void refreshView();

    void showErrorResId(int bindingType);

    void showQrDrawable(Drawable qrDrawable);

    void setAuth(AuthInfo auth);

    void showPrintPreview(PrintContent printContent, int paperWidth);

    void setQrEnabled(boolean enable);

    void showBindingSuccess();

    void setBindingState(int bindingType);

    void showQrLoaded();

    void setUrl(String url);

    void showQrLoadError();
}
