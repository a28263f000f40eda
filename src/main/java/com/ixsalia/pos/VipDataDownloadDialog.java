/*
 * Member-data download dialog built on DownloadDataDialog, passing 3 and its own layout, and
 * reporting the outcome by toast.
 */
package com.ixsalia.pos;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.pos.industry.setting.DownloadDataDialog;
import com.ixsalia.util.helpers.ToastUtils;

public class VipDataDownloadDialog extends DownloadDataDialog {
    public VipDataDownloadDialog(Context context) {
        super(context, 3, R.layout.dialog_download_vip_data);
        //初始化同步时间
        setStartTime(0L);
        // The sync window runs from time 0 to the moment of construction, so it covers everything
        // up to when the dialog was built.
        setEndTime(System.currentTimeMillis());
    }

    @Override
    public void onSyncFailed(int progress) {
        // Every sync failure shows the no-network toast, whatever the progress value.
        ToastUtils.INSTANCE.showResource(R.string.pos_report_export_mail_no_network);
    }

    @Override
    public void showDownloadSuccess() {
        ToastUtils.INSTANCE.showResource(R.string.pos_vip_info_data_success);
    }
}
