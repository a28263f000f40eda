/*
 * Builds the online-pay QR page URL for the current shop with type set to alipay, passes it to
 * CommonUtil.handleUrl, and returns it for the shared web view screen to load under the Alipay
 * binding title.
 */
package com.ixsalia.binding;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.wallet.R;

public class BindingAlipayCodeHelp extends SimpleWebViewActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.pos_paytype_binding_alipay_title);
    }

    @Override
    protected String getUrl() {
        String url = ServerUrls.instance.onlinePayQrcode()+"?shop_id="+RootApplication.getDbHelper().getShopId() + "&type=alipay";
        CommonUtil.handleUrl(getApplicationContext(), url);
        return url;
    }
}
