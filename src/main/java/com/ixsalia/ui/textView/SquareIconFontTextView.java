package com.ixsalia.ui.textView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An icon-font text view that is as high as it is wide, so its icon sits in a square.
 */
public class SquareIconFontTextView extends IconFontTextView {

    public SquareIconFontTextView(Context context) {
        super(context);
    }

    public SquareIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
