package com.ixsalia.ui.togglebutton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.ixsalia.ui.textView.IconFontTextView;

/**
 * A ToggleButton drawn with the icon font: its on and off texts are icons (a checked and an empty
 * box unless the layout sets textOn/textOff).
 */
public class IconFontToggleButton extends ToggleButton {

    private static final String ICON_ON = "\u2611";
    private static final String ICON_OFF = "\u2610";

    public IconFontToggleButton(Context context) {
        this(context, null);
    }

    public IconFontToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyleToggle);
    }

    public IconFontToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = IconFontTextView.getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
        if (getTextOn() == null || getTextOn().length() == 0 || "ON".contentEquals(getTextOn())) {
            setTextOn(ICON_ON);
        }
        if (getTextOff() == null || getTextOff().length() == 0 || "OFF".contentEquals(getTextOff())) {
            setTextOff(ICON_OFF);
        }
        setChecked(isChecked());
    }
}
