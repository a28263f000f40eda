package com.ixsalia.ui.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input field for scanned codes: when it gains focus its whole text is selected, so the next
 * scan replaces the previous code instead of being appended to it.
 */
public class ScanClearEditText extends AppCompatEditText {

    public ScanClearEditText(Context context) {
        super(context);
    }

    public ScanClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getText() != null && getText().length() > 0) {
            selectAll();
        }
    }
}
