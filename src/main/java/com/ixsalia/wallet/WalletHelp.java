/*
 * A web view screen showing the wallet help page, with its address supplied by PayTypeItemLayout.
 */
package com.ixsalia.wallet;

import com.ixsalia.ui.webview.SimpleWebViewActivity;

public class WalletHelp extends SimpleWebViewActivity {

	@Override
	protected String getTitleText() {
		return getString(R.string.pos_wallet_help);
	}

	@Override
	protected String getUrl() {
		return PayTypeItemLayout.getHelpUrl();
	}

}
