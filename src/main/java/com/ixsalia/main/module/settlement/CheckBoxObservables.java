package com.ixsalia.main.module.settlement;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixsalia.track.util.TrackViewHelper;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

public class CheckBoxObservables {
	public static Observable<Boolean> checkedChanges(CheckBox checkBox, boolean trackable) {
		PublishSubject<Boolean> rxBus = PublishSubject.create();
		// Replaces any listener already on the checkbox. When trackable, every change, including
		// ones made from code, is tracked before being emitted.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (trackable) {
					TrackViewHelper.trackCheckedChanged(buttonView, isChecked);
				}
				rxBus.onNext(isChecked);
			}
		});
		return rxBus;
	}
}
