/*
 * Web view screen for the micro-shop marketing page; the base web view activity takes its title
 * from a string resource and its address from the shared server URL table.
 */
package com.ixsalia.setting;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;

public class ScanOrderMarketingWebActivity extends SimpleWebViewActivity {
    @Override
    protected String getPageTitle() {
        return getString(R.string.detailed_product_function);
    }

    @Override
    protected String getUrl() {
        String url = ServerUrls.INSTANCE.microShopMarketingPage();
        CommonUtil.prepareWebUrl(getApplicationContext(), url);
        return url;
    }
}
