package com.ixsalia.member.setting.marketing;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.domain.config.DomainManager;
import com.ixsalia.ui.webview.SimpleWebViewActivity;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.vip.R;

/**
 * Web view page for SMS record statistics, titled from a string resource; its URL carries the shop
 * id and hotpatch domain as query parameters and is logged before use.
 */
public class SMSDetailStaticsWebActivity extends SimpleWebViewActivity {
    @Override
    protected String getPageTitle() {
        return getString(R.string.vip_sms_statics_detail_title);
    }

    @Override
    protected String getPageUrl() {
        // For shop id 42 this gives the record page address followed by ?id=42&domain= and the
        // hotpatch domain.
        String url = ServerUrls.instance.smsRecordPage()+"?id=" + RootApplication.getSettings().getShopId()+ "&domain="+DomainManager.INSTANCE.getHotpatchDomain();
        CommonUtil.log(getApplicationContext(),url);
        return url;
    }

}
