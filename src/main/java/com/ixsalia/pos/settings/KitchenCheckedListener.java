package com.ixsalia.pos.settings;

import android.widget.CompoundButton;

import com.ixsalia.track.util.TrackViewHelper;

/** A product type row's switch: keeps whether the type is printed in the kitchen list's states. */
final class KitchenCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final KitchenPrintSetting.KitchenPrintAdapter adapter;
    private final int position;

    KitchenCheckedListener(KitchenPrintSetting.KitchenPrintAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
        adapter.map.put(position, isChecked);
    }
}
