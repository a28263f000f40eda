package com.ixsalia.wallet;

import com.ixsalia.ui.webview.SimpleWebViewActivity;

/** The wallet's withdrawal page (the wallet settings' "apply for withdrawal"). */
public class Withdrawals extends SimpleWebViewActivity {

	@Override
	protected String getTitleText() {
		return getString(R.string.pos_wallet_reflect_record);
	}

	@Override
	protected String getUrl() {
		return PayTypeItemLayout.getWithdrawUrl();
	}
}
