/*
 * Popup that shows a single hint text on a caller-chosen background drawable, sized from dp values
 * given at construction, and made focusable.
 */
package com.ixsalia.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BasePopupWindow;
import com.ixsalia.util.device.DisplayUtil;

public class HintPopupWindow extends BasePopupWindow {
	public static final int layoutId=R.layout.pop_window_hint;
	private View contentView;
	private TextView hintText;
	public HintPopupWindow(Context context, CharSequence hint, int height, int width, @DrawableRes int background) {
		super(context);
 		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(contentView);
		hintText = (TextView) ViewUtils.findView(contentView, R.id.tv);
		// Height and width arrive in dp and are converted to pixels here, so callers pass layout
		// sizes such as 40 and 200, not screen pixels.
		this.setHeight(DisplayUtil.INSTANCE.dpToPx(context,height));
		this.setWidth(DisplayUtil.INSTANCE.dpToPx(context,width));
		this.setFocusable(true);
		this.setBackgroundDrawable(context.getResources().getDrawable(background));
		hintText.setText(hint);
	}
}
