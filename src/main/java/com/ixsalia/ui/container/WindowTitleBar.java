/*
 * Wraps the views of a window's custom title. attachToWindow installs the pos_title layout as the
 * custom title and passes the decor view to the constructor, which finds each title view by id and
 * keeps it in a public field. The back area is wrapped further by TitleBackHolder, which holds the
 * title text found inside it.
 */
package com.ixsalia.ui.container;

import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public final class WindowTitleBar {
    public static final int titleLayoutId = R.layout.pos_title;
    public TitleBackHolder backButton;
    public FrameLayout leftCustomLayout;
    public FrameLayout refreshLayout;
    public TextView refreshText;
    public LinearLayout rightCustomLayout;
    public TextView rightText;

    public WindowTitleBar(View contentView) {
        backButton = new TitleBackHolder(contentView.findViewById(R.id.title_back));
        refreshLayout = contentView.findViewById(R.id.fl_refresh);
        FrameLayout centerCustomLayout = contentView.findViewById(R.id.title_center_customize);
        leftCustomLayout = contentView.findViewById(R.id.title_left_customize);
        refreshText = contentView.findViewById(R.id.title_right_refresh_text);
        rightText = contentView.findViewById(R.id.title_right_text);
        rightCustomLayout = contentView.findViewById(R.id.title_right_customize);
        View lineH = contentView.findViewById(R.id.line_h);
    }

    public static WindowTitleBar attachToWindow(Window window) {
        // 重设titlebar布局
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, WindowTitleBar.titleLayoutId);
        return new WindowTitleBar(window.getDecorView());
    }

    public static final class TitleBackHolder {
        public LinearLayout root;
        public TextView titleText;

        public TitleBackHolder(View rootView) {
            // The view with id title_back must be a LinearLayout, or this cast throws; the title
            // text is searched only inside that view.
            root = (LinearLayout) rootView;
            titleText = rootView.findViewById(R.id.title_text);
        }
    }
}
