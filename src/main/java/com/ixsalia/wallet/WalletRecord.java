/*
 * A web view screen for wallet records. A "title" extra sets the heading and makes back close the
 * screen at once. Without it, the "isTransaction" extra, true by default, picks both the heading
 * and the page address.
 */
package com.ixsalia.wallet;

import com.ixsalia.ui.webview.SimpleWebViewActivity;

public class WalletRecord extends SimpleWebViewActivity {

	@Override
	protected String getTitleText() {
		if (getIntent().hasExtra("title")) {
			return getIntent().getStringExtra("title");
		} else {
			return getString(getIntent().getBooleanExtra("isTransaction",
					true) ? R.string.pos_wallet_detailed
					: R.string.pos_wallet_reflect_record);
		}
	}

	@Override
	protected String getUrl() {
		return PayTypeItemLayout.getRecordUrl(getIntent().getBooleanExtra("isTransaction",
				true));
	}

	@Override
	public void onBackPressed() {
		if (getIntent().hasExtra("title")) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

}
