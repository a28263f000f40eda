package com.ixsalia.version;

import android.os.Bundle;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.NumberUtil;

import app.login.qrcode.AppUpdater;

/**
 * The upgrade screen of the settings' about page: shows this app's version, and checks the channel
 * for a newer release on request (the same check and offer as at login).
 */
public class UpgradeActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_upgrade);
        setTitleTextViewHideRightView(getString(R.string.about_upgrade_title));
        ((TextView) findViewById(R.id.upgrade_version)).setText(
                getString(R.string.about_upgrade_version, NumberUtil.getVersionNumber(this)));
        findViewById(R.id.upgrade_check).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            new AppUpdater(this).checkUpdate(false);
        });
    }
}
