/*
 * Shows a popup with the sms_tips layout, puts the given text in its tv view, sizes it from width
 * and height converted to pixels by DisplayUtil.toPx, and passes taps on the whole content view to
 * an optional listener.
 */
package com.ixsalia.member;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.dialog.BasePopupWindow;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.util.device.DisplayUtil;

public class TipDialog extends BasePopupWindow {

    public static final int layoutId=R.layout.sms_tips;

    public TipDialog(Context activity,CharSequence content, int width,int height,@Nullable View.OnClickListener dismiss) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(view);
        TextView textView = view.findViewById(R.id.tv_confirm);
        TextView tv = ViewUtils.findView(view, R.id.tv);
        // Width and height go through toPx, so callers pass them in the unit toPx converts from,
        // not in raw pixels.
        setHeight(DisplayUtil.instance.toPx(activity, height));
        setWidth(DisplayUtil.instance.toPx(activity, width));
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        setFocusable(true);
        tv.setText(content);

        // The listener sits on the root view, so a tap anywhere on the content fires it; with
        // null, taps do nothing here.
        view.setOnClickListener(dismiss);

    }

}
