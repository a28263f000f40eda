/*
 * Loads the current shop's online-pay QR page, with no type parameter, in the shared web view
 * screen under the WeChat binding title, first handing the URL to CommonUtil.handleUrl.
 */
package com.ixsalia.binding;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.wallet.R;

public class BindingWechatHelp extends SimpleWebViewActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.wechat_payment_binding);
    }

    @Override
    protected String getUrl() {
        String url =  ServerUrls.instance.onlinePayQrcode()+"?shop_id="+RootApplication.getDbHelper().getShopId();
        CommonUtil.handleUrl(getApplicationContext(), url);
        return url;
    }
}
