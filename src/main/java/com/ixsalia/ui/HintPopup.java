package com.ixsalia.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup that shows one hint text on a background (not in the first commit; written from the order
 * details screen, its caller).
 */
public class HintPopup extends PopupWindow {

    private final TextView textView;

    public HintPopup(Context context, CharSequence text, int heightDp, int widthDp, int backgroundRes,
                     boolean touchable, boolean focusable) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        setContentView(textView);
        setHeight(dp(context, heightDp));
        setWidth(dp(context, widthDp));
        setBackgroundDrawable(context.getResources().getDrawable(backgroundRes, context.getTheme()));
        setTouchable(touchable);
        setFocusable(focusable);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
