package com.ixsalia.ui.keybord;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The key grid of the program's own on-screen keyboard (letters, numbers or symbols).
 */
public class LqkKeyboardView extends KeyboardView {

    public LqkKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LqkKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
