/*
 * Downloads the dataType 2 tables from time 0 to construction time, replacing the one-month
 * default, and uses its own success and no-network failure toasts.
 */
package com.ixsalia.pos.industry.setting;

import android.content.Context;

import com.ixsalia.diamond.R;
import com.ixsalia.util.helpers.ToastUtils;

/**
 * fragment显示级：基本资料下载
 */

public class OrdinaryDataDownloadDialog extends DownloadDataDialog {


	public OrdinaryDataDownloadDialog(Context context) {
		super(context, 2, R.layout.dialog_download_ordinary_data);
		// These setters change only the fields, so the date texts still show the default month.
		setStartTime(0);
		setEndTime(System.currentTimeMillis());
	}

	/** 基本资料下载失败*/
	@Override
	public void onSyncFailed(int donedata) {
		ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_report_export_mail_no_network);
	}

	@Override
	public void showDownloadSuccess() {
		ToastUtils.instance.showResource(com.ixsalia.vip.R.string.pos_download_basic_info_data_success);
	}
}
