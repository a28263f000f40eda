/*
 * Callbacks a screen implements so the presenter can show or hide the selection of each of the six
 * pay options.
 */
package com.ixsalia.alipay.setting;

public interface PaySettingView {
    void setBarcodeSelected(boolean selected);

    void setQrcodeSelected(boolean selected);

    void setMeituanSelected(boolean selected);

    void setDzdpSelected(boolean selected);

    void setDpSelected(boolean selected);

    void setAccountSelected(boolean selected);
}
