/*
 * Shows a short message in a focusable popup window inflated from the password-hint layout. The
 * caller gives the text, a height and width that are converted to pixels, and a drawable resource
 * that is resolved through the theme for the background. The image view is exposed so that callers
 * can fill it.
 */
package com.ixsalia.milestone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ixsalia.diamond.R;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.dialog.BasePopupWindow;
import com.ixsalia.util.device.DisplayUtil;
import app.theme.ThemeHelper;

public class PasswordHintPopup extends BasePopupWindow {
    private View contentView;
    private TextView messageText;
    private ImageView imageView;
    public PasswordHintPopup(Context context,CharSequence text, final int height, final int width,
                             @DrawableRes int evenId) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_password_hint, null);
        setContentView(contentView);
        messageText = (TextView) ViewUtils.findView(contentView,com.ixsalia.db.R.id.tv);
        imageView = (ImageView) ViewUtils.findView(contentView,R.id.ivImage);
        // Height and width arrive unconverted, and DisplayUtil turns them into pixels before the
        // window is sized.
        setHeight(DisplayUtil.instance.toPixels(context,height));
        setWidth(DisplayUtil.instance.toPixels(context,width));
        // Making the window focusable lets it take key input, such as the back key, while it is
        // shown.
        setFocusable(true);
        setBackgroundDrawable(ThemeHelper.getThemedDrawable(context,evenId));
        messageText.setText(text);
    }

    /**
     * The layout's image view, which callers fill themselves.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
