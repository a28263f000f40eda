/*
 * A FloatingMagnetView holding one square ImageView that shows a QR code, which Glide loads from a
 * URL.
 */
package com.ixsalia.dualscreenadvert.floatingview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 可吸边的浮窗，显示广告方的微信二维码
 */
public class FloatingView extends FloatingMagnetView {

    private final ImageView qrcodeImage;

    public FloatingView(Context context) {
        super(context, null);
        // 96 dp converted to pixels and rounded; at density 2.0 the image is 192 by 192 pixels.
        int size = Math.round(96 * context.getResources().getDisplayMetrics().density);
        qrcodeImage = new ImageView(context);
        qrcodeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(qrcodeImage, new LayoutParams(size, size));
    }

    /**
     * @param url 二维码图片地址；为空时不显示图片
     */
    public void setQrcodeImage(String url) {
        // Clearing the drawable keeps an earlier code from staying on screen.
        if (TextUtils.isEmpty(url)) {
            qrcodeImage.setImageDrawable(null);
            return;
        }
        Glide.with(getContext()).load(url).into(qrcodeImage);
    }
}
