/*
 * Returns the online-pay QR page URL for the current shop, with no type parameter, after passing
 * it to CommonUtil.handleUrl, so the shared web view screen shows it under the WeChat binding
 * title.
 */
package com.ixsalia.binding;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.wallet.R;

public class BindingWechatCodeHelp extends SimpleWebViewActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.wechat_payment_binding);
    }

    @Override
    protected String getUrl() {
        String url = ServerUrls.instance.onlinePayQrcode()+"?shop_id="+RootApplication.getDbHelper().getShopId();
        CommonUtil.handleUrl(getApplicationContext(), url);
        return url;
    }
}
