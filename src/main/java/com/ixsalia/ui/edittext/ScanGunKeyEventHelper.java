package com.ixsalia.ui.edittext;

import android.app.Activity;
import android.view.KeyEvent;

import com.ixsalia.util.CommonUtil;

/**
 * Reads a scanner gun, which types a code as key presses ending with Enter: characters collect
 * until Enter, then the whole code goes to the listener. Delete drops the last character.
 */
public class ScanGunKeyEventHelper {

    public interface ScanListener {
        /** formatName is false: the keys carry no barcode format. */
        void onScanSuccess(String barcode, boolean formatName);

        void onDelete();

        void onFocusable(boolean isFocused);
    }

    private final StringBuilder buffer = new StringBuilder();
    private final ScanListener listener;

    public ScanGunKeyEventHelper(Activity activity, ScanListener listener) {
        this.listener = listener;
    }

    public void handleKeyEvent(KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        int keyCode = event.getKeyCode();
        if (CommonUtil.isEnterKey(keyCode)) {
            // An Enter with nothing typed before it is not a scan.
            if (buffer.length() > 0) {
                String code = buffer.toString();
                buffer.setLength(0);
                listener.onScanSuccess(code, false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (buffer.length() > 0) {
                buffer.setLength(buffer.length() - 1);
            }
            listener.onDelete();
        } else {
            int c = event.getUnicodeChar();
            if (c != 0) {
                buffer.append((char) c);
            }
        }
    }
}
