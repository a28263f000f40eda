package com.ixsalia.meituan;

import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.ui.webview.SimpleWebViewActivity;

/** The page that explains Meituan orders whose customer phone numbers are missing. */
public class MeituanPhoneNumberErrorsDocActivity extends SimpleWebViewActivity {
    @Override
    protected String getPageTitle() {
        return getString(R.string.phone_number_error_doc);
    }

    @Override
    protected String getUrl() {
        return ServerUrls.instance.meituanPhoneNumberDoc();
    }
}
