/*
 * Reports a template image download back to ProductAreaStyleFragment. Progress updates move its
 * loading dialog; completion records the download in the database, shows a toast and closes the
 * dialog. Both callbacks post their UI work through ThreadUtil.runOnUiThread, so they may be
 * called off the UI thread.
 */
package com.ixsalia.setting.productsyle;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.imageload.ImageDownloadTask;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.PayResult;

class TemplateDownloadCallback implements ImageDownloadTask.ProgressListener {
    final ProductAreaStyleFragment fragment;

    TemplateDownloadCallback(ProductAreaStyleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished(PayResult result) {
        // Recorded before the UI post, so the flag is set even though the toast and dismissal run
        // later.
        RootApplication.getDbHelper().setTemplateDownloaded(true);

        ThreadUtil.runOnUiThread(() -> {
            CommonUtil.showToast(R.string.template_down_success);
            fragment.dismissLoadingDialog();
        });
    }

    @Override
    public void onProgress(int progress) {

        ThreadUtil.runOnUiThread(() -> {
            // loadingDialog may be null by the time the posted update runs; in that case the
            // update is skipped.
            if (fragment.loadingDialog != null) {
                fragment.loadingDialog.updateProgress(true, progress);
            }
        });


    }
}
