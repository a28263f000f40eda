/*
 * Web view screen for the videos index page; the base web view activity takes its title from a
 * string resource and its address from the shared server URL table.
 */
package com.ixsalia.setting;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;

public class ScanOrderVideoWebActivity extends SimpleWebViewActivity {
    @Override
    protected String getPageTitle() {
        return getString(R.string.micro_store_mini_program);
    }

    @Override
    protected String getUrl() {
        String url = ServerUrls.INSTANCE.videosIndexPage();
        CommonUtil.prepareWebUrl(getApplicationContext(), url);
        return url;
    }
}
