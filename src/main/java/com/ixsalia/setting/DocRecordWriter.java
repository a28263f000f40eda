package com.ixsalia.setting;

import com.ixsalia.ui.dialog.SpinnerDialog2;

/** The serial port picker's listener on the scale settings: the picked port becomes the scale's address. */
class DocRecordWriter implements SpinnerDialog2.SpinnerDialogListener {
    private final ScaleSettingActivity activity;
    private final String[] ports;

    DocRecordWriter(ScaleSettingActivity activity, String[] ports) {
        this.activity = activity;
        this.ports = ports;
    }

    @Override
    public void onItemSelected(int index) {
        activity.onSerialPortSelected(ports, index);
    }
}
