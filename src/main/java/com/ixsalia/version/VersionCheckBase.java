package com.ixsalia.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.CommonUtil;

/**
 * An app's upgrade check (the smart order app's download page uses it): the check asks the address the caller gives
 * (baseUrl, with apiPath after it) and offers the release the answer names.
 */
public class VersionCheckBase {
    protected final Activity activity;
    /** The check address, as the caller gives it. */
    protected final String baseUrl;
    /** The path after baseUrl: the caller's address is whole. */
    protected final String apiPath = "";
    protected final double versionCode;

    public VersionCheckBase(Activity activity, String baseUrl, double versionCode) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.versionCode = versionCode;
    }

    /** Offers the release (its version and notes); confirming opens its download address. From any thread. */
    protected void showUpgrade(UpgradeInfo info) {
        activity.runOnUiThread(() -> {
            if (CommonUtil.isActivityInvalid(activity)) {
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setTitle(info.versionName);
            dialog.setMessage(info.description);
            dialog.show();
        });
    }

    /** A release the check offers. */
    public static class UpgradeInfo {
        public final String versionName;
        public final String description;
        public final String downloadUrl;

        public UpgradeInfo(String versionName, String description, String downloadUrl) {
            this.versionName = versionName;
            this.description = description;
            this.downloadUrl = downloadUrl;
        }
    }
}
