/*
 * Downloads the dataType 4 tables from time 0 to construction time and starts as soon as it is
 * shown, with its own toasts. After the download the date range stays hidden.
 */
package com.ixsalia.pos.industry.setting;

import android.content.Context;

import com.ixsalia.diamond.R;
import com.ixsalia.util.helpers.ToastUtils;

public class ProductPicDownloadDialog extends DownloadDataDialog {
    public ProductPicDownloadDialog(Context context) {
        super(context, 4, R.layout.dialog_download_product_pic_data);
        setStartTime(0);
        setEndTime(System.currentTimeMillis());
    }

    /** 图片文件下载失败*/
    @Override
    public void onSyncFailed(int donedata) {
        ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_report_export_mail_no_network);
    }

    @Override
    public void showDownloadSuccess() {
        ToastUtils.instance.showResource(R.string.pos_download_product_pic_data_success);
    }

    @Override
    public void show() {
        super.show();
        // Runs the sure click right after showing, so no date choice is needed.
        performSure();
    }
}
