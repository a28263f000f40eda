/*
 * Callbacks QrCodeTask uses to drive loading state and display the QR image.
 */
package com.ixsalia.binding;

import android.graphics.drawable.Drawable;

public interface QrCodeView {
    void showLoading();
    void hideLoading();
    boolean isActive();

    void setQrCode(Drawable drawable);

}
