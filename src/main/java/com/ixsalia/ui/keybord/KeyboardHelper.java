package com.ixsalia.ui.keybord;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The on-screen number pad of the input dialogs. Its keys are the views in the pad's layout that
 * show a digit, "." or "00" (they type it), or that are tagged "delete" (removes the character
 * before the cursor) or "clear" (empties the field). attach() points the keys at an input field.
 */
public class KeyboardHelper {

    private EditText target;

    private KeyboardHelper(View keyboard) {
        bindKeys(keyboard);
    }

    public static KeyboardHelper create(View keyboard) {
        return new KeyboardHelper(keyboard);
    }

    /**
     * Keeps the system soft keyboard hidden in the window, since the pad takes its place.
     */
    public static void initWindow(Window window) {
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public void attach(EditText editText) {
        target = editText;
    }

    private void bindKeys(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
            return;
        }
        final Object tag = view.getTag();
        if ("delete".equals(tag) || "clear".equals(tag)) {
            view.setOnClickListener(v -> press(tag.toString()));
        } else if (view instanceof TextView) {
            final String text = ((TextView) view).getText().toString();
            if (text.matches("[0-9]|00|\\.")) {
                view.setOnClickListener(v -> press(text));
            }
        }
    }

    void press(String key) {
        if (target == null) {
            return;
        }
        int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
        int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
        CharSequence text = target.getText();
        if (start > text.length()) {
            start = end = text.length();
        }
        if ("clear".equals(key)) {
            target.setText("");
        } else if ("delete".equals(key)) {
            if (start != end) {
                target.getText().delete(start, end);
            } else if (start > 0) {
                target.getText().delete(start - 1, start);
            }
        } else {
            if (".".equals(key) && text.toString().contains(".")) {
                return;
            }
            target.getText().replace(start, end, key);
        }
    }
}
