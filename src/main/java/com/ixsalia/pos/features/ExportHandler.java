package com.ixsalia.pos.features;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ixsalia.diamond.R;
import com.ixsalia.util.helpers.ToastUtils;

/** Ends an export on the main thread: hides the progress, shows the button again and tells whether it worked. */
class ExportHandler extends Handler {
    private final ScanOrderExportFragment fragment;

    ExportHandler(ScanOrderExportFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.ivExportProgress.setVisibility(View.GONE);
        fragment.btnExport.setVisibility(View.VISIBLE);
        ToastUtils.INSTANCE.showResource(Boolean.TRUE.equals(msg.obj) ? R.string.pos_export_success : R.string.pos_export_fail);
    }
}
