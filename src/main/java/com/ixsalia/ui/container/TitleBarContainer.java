package com.ixsalia.ui.container;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.diamond.R;

/**
 * The window's custom title bar (back, title, a right button and a second one): create() sets it on a screen
 * that requested FEATURE_CUSTOM_TITLE before its content.
 */
public class TitleBarContainer {
    public View btnBack;
    public TextView tvTitle;
    public Button btnRight;
    public Button btnRightSecondary;

    public static TitleBarContainer create(Activity activity) {
        Window window = activity.getWindow();
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.weshop_webview_titlebar);
        TitleBarContainer bar = new TitleBarContainer();
        bar.btnBack = window.findViewById(R.id.title_back);
        bar.tvTitle = window.findViewById(R.id.title_text);
        bar.btnRight = window.findViewById(R.id.title_right);
        bar.btnRightSecondary = window.findViewById(R.id.title_right2);
        return bar;
    }
}
