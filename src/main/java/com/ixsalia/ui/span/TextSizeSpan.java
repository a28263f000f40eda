package com.ixsalia.ui.span;

import android.text.style.AbsoluteSizeSpan;

/**
 * Sets the text size of a span, in pixels.
 */
public class TextSizeSpan extends AbsoluteSizeSpan {

    public TextSizeSpan(int sizePx) {
        super(sizePx);
    }
}
