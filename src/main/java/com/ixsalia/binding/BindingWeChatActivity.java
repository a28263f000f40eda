/*
 * Shows the shop's online-pay QR code as an image. At creation it starts a QrCodeTask with the QR
 * URL and the local shop QR path. It also acts as the task's QrCodeView, so the task drives the
 * loading dialog and sets the decoded image.
 */
package com.ixsalia.binding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.ShopQrCodeUtil;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.wallet.R;

public class BindingWeChatActivity extends ActivityRoot implements QrCodeView {

    private ImageView qrImageView;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.bing_wechat_activity);
        setTitleTextView(R.string.pos_paytype_binding_wechar_title);

        qrImageView = findViewById(R.id.iv_qrcode);
        loadQrCode();
    }
    public void  loadQrCode(){
        QrCodeTask qrCodeTask= new QrCodeTask(this,this);
        // The second argument must be the same path that QrCodeTask later reads the image back
        // from.
        qrCodeTask.execute(ServerUrls.instance.onlinePayQrcode()+"?shop_id="+ RootApplication.getDbHelper().getShopId(), ShopQrCodeUtil.getShopQrCodePath(this));
    }

    @Override
    public void setQrCode(Drawable drawable) {
        qrImageView.setImageDrawable(drawable);
    }

    @Override
    public void showLoading() {
        // The dialog is created on the first show and reused after that; the user can cancel it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean isActive() {
        // Always true, so QrCodeTask's onPostExecute never skips hiding loading and setting the
        // image here.
        return true;
    }
}
