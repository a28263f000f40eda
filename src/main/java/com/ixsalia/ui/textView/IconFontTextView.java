package com.ixsalia.ui.textView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn with the program's icon font (assets/iconfont/iconfont.ttf), so that its text
 * shows icons.
 */
public class IconFontTextView extends AppCompatTextView {

    private static Typeface iconTypeface;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * The icon font, loaded once from the application's assets; null when it cannot be loaded.
     */
    public static Typeface getIconTypeface(Context context) {
        return getIconTypeface(context.getApplicationContext().getAssets());
    }

    public static synchronized Typeface getIconTypeface(AssetManager assets) {
        if (iconTypeface == null) {
            try {
                iconTypeface = Typeface.createFromAsset(assets, "iconfont/iconfont.ttf");
            } catch (RuntimeException missing) {
                return null;
            }
        }
        return iconTypeface;
    }
}
