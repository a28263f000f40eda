package com.ixsalia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ixsalia.infrastructure.R;
import com.ixsalia.util.device.DisplayUtil;

/**
 * A popup of one tip text (height and width in dp) whose content can be changed while it shows;
 * a click on it goes to the given listener.
 */
public class TipPopupWindow extends PopupWindow {
    private final TextView tipText;

    public TipPopupWindow(Context context, CharSequence tip, int height, int width, @DrawableRes int background,
                          boolean focusable, boolean outsideTouchable, View.OnClickListener clickListener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_hint, null);
        setContentView(contentView);
        tipText = contentView.findViewById(R.id.tv);
        setHeight(DisplayUtil.INSTANCE.dpToPx(context, height));
        setWidth(DisplayUtil.INSTANCE.dpToPx(context, width));
        setFocusable(focusable);
        setOutsideTouchable(outsideTouchable);
        setBackgroundDrawable(context.getResources().getDrawable(background));
        tipText.setText(tip);
        contentView.setOnClickListener(clickListener);
    }

    public void setContent(CharSequence content) {
        tipText.setText(content);
    }

    public void setTextColor(int color) {
        tipText.setTextColor(color);
    }
}
