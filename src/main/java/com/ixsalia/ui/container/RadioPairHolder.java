/*
 * Binds two radio buttons and, once either one changes, keeps them in opposite states: a change on
 * one button sets the other to the reverse. Every change is also passed to an optional listener.
 */
package com.ixsalia.ui.container;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;

/**
 * 左侧是单选按钮, 右侧也是单选按钮
 */
public class RadioPairHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<AppCompatRadioButton> leftRadio = new ViewBinder<>(R.id.apb_left_radio);
    public ViewBinder<AppCompatRadioButton> rightRadio = new ViewBinder<>(R.id.apb_right_radio);
    OnRadioCheckedListener listener;

    public interface OnRadioCheckedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public void setOnRadioCheckedListener(OnRadioCheckedListener listener){
        this.listener = listener;
    }

    public RadioPairHolder(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindViews(View rootView) {
        // The parent binding runs first, so both getView() calls below return bound views. For
        // example, checking the left button fires its listener with true, which unchecks the right
        // button. That fires the right listener with false, whose setChecked(true) on the left
        // changes nothing, so no further event fires. The listener is therefore called twice for
        // each switch, once for each button.
        super.bindViews(rootView);
        leftRadio.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                rightRadio.getView().setChecked(!isChecked);
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        rightRadio.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                leftRadio.getView().setChecked(!isChecked);
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }
}
