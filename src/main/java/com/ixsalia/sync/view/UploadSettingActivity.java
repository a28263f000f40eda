/*
 * A screen with one toggle for whether data may be downloaded from several machines. onCreate
 * reads the toggle's value from PreferenceManager2, and each change is written back at once, with
 * no separate save step. The title's back view finishes the activity, and the preference manager
 * created in onCreate is closed in onDestroy.
 */
package com.ixsalia.sync.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.log.Logger2;

public class UploadSettingActivity extends ActivityRoot implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * 是否允许从多台机器下载数据
     */
    private IconFontToggleButton cbMultiServerDownload;
    private PreferenceManager2 preferenceManager;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
        Logger2.instance.debug(UploadSettingActivity.class.getSimpleName(), "onCheckedChanged ------>" + isChecked);
        preferenceManager.setMultiServerDownload(isChecked);
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        int i = v.getId();
        // Only the title back view is handled; clicks on any other view are just tracked.
        if (i == R.id.title_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewSetCustomTitle(com.ixsalia.diamond.R.layout.upload_setting);
        setTitleTextViewHideRightView(getString(com.ixsalia.diamond.R.string.sync_setting));

        cbMultiServerDownload = (IconFontToggleButton) findViewById(com.ixsalia.diamond.R.id.cb_multi_server_download);
        preferenceManager = new PreferenceManager2(RootApplication.getInstance2());
        // The stored value is applied before the listener is attached, so setting the initial
        // state neither logs nor writes the preference again.
        cbMultiServerDownload.setChecked(preferenceManager.isMultiServerDownload());
        cbMultiServerDownload.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        preferenceManager.close();
    }
}
