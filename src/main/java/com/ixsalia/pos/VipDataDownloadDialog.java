package com.ixsalia.pos;

import android.content.Context;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.helpers.ToastUtils;

public class VipDataDownloadDialog extends DownloadDialog {
    public VipDataDownloadDialog(Context context) {
        super(context, 3, R.layout.dialog_download_vip_data);
        //初始化同步时间
        setSyncStartTime(0L);
        setSyncEndTime(System.currentTimeMillis());
    }

    @Override
    public void onDownloadError(int progress) {
        // Every download error shows the no-network message, whatever the progress value.
        ToastUtils.INSTANCE.showResource(R.string.pos_report_export_mail_no_network);
    }

    @Override
    public void onDownloadSuccess() {
        ToastUtils.INSTANCE.showResource(R.string.pos_vip_info_data_success);
    }
}
