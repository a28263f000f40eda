/*
 * Full-screen translucent dialog that promotes downloading the app. It inflates its own layout,
 * shows a fixed QR image unless AppConfig says to hide it, and dismisses when the close button is
 * tapped. The window background is made transparent so the theme's translucency is not covered.
 */
package com.ixsalia.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixsalia.db.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BaseDialog2;

import app.pay.config.AppConfig;

public class DownloadPromoteDialog extends BaseDialog2 {

    private View closeButton;
    private ImageView qrcodeView;

    public DownloadPromoteDialog(Context context) {
        super(context, R.style.dialog_fullscreenTranslucent);

        /** 注意，dialog的requestWindowFeature方法必须在 {@link #setContentView}之前调用 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout is inflated without a parent and then set as the dialog content, after the
        // window feature request above.
        View v = LayoutInflater.from(context).inflate(com.ixsalia.diamond.R.layout.dialog_download_promote, null);
        setContentView(v);

        closeButton = ViewUtils.findView(v, com.ixsalia.vip.R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                dismiss();
            }
        });

        qrcodeView = (ImageView) ViewUtils.findView(v, com.ixsalia.vip.R.id.iv_qrcode);
        qrcodeView.setImageResource(R.drawable.pos_mobile_website);
        // GONE rather than INVISIBLE, so a hidden QR image also takes no space in the layout.
        if (AppConfig.getInstance().isDownloadQrcodeHidden()) {
            qrcodeView.setVisibility(View.GONE);
        }

        // Clears the window's default background so only the inflated layout is drawn over the
        // screen behind it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
