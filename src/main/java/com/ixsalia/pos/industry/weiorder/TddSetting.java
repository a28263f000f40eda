package com.ixsalia.pos.industry.weiorder;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * Koubei takeaway (the WeChat page's Ali takeaway row, the takeout guide's Koubei row): whether the shop's Koubei
 * takeaway orders come to the till (the stored koubeiEnabled the main screen's takeaway badge reads).
 */
public class TddSetting extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_tdd_setting);
        setTitleTextViewHideRightView(R.string.pos_order_source_koubei);
        CompoundButton toggle = findViewById(R.id.item_layout_cb_right);
        toggle.setChecked(RootApplication.getIxsaliaPreferenceManager().isKoubeiEnabled());
        toggle.setOnCheckedChangeListener((button, checked) -> {
            TrackViewHelper.trackViewOnCheckedChanged(button, checked);
            RootApplication.getIxsaliaPreferenceManager().setKoubeiEnabled(checked);
        });
    }
}
