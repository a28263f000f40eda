package com.ixsalia.main.module.settlement;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixsalia.track.util.TrackViewHelper;

import h.b.m0.b;
import h.b.r;

public class CheckBoxObservables {
	public static r<Boolean> checkedChanges(CheckBox checkBox, boolean trackable) {
		b<Boolean> rxBus = b.l();
		// Replaces any listener already on the checkbox. Every change, including ones made from
		// code, is tracked before being emitted.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TrackViewHelper.trackCheckedChanged(buttonView, isChecked);
				rxBus.onNext(isChecked);
			}
		});
		return rxBus;
	}
}
