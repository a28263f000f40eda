/*
 * Gives an activity typed handles to the views of its custom window title. attachToActivity
 * installs the title bar layout through the window's custom-title feature and then builds the
 * holder. The constructor looks up each title view by id once and keeps it in a public field,
 * where callers set text, listeners or visibility.
 */
package com.ixsalia.ui.container;

import android.app.Activity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.textView.IconFontTextView;

public class ActivityTitleBar {
    public LinearLayout backButton;
    public TextView titleText;
    public Button helpButton;
    public Button helpButton2;
    public ProgressBarCircularIndeterminate progressBar;
    public IconFontTextView addButton;

    /**
     * Looks the views up at once, so the title layout must already be in the window: use
     * attachToActivity, or call this only after that layout is set. A view found under one of
     * these ids with a different type fails at its cast.
     */
    public ActivityTitleBar(Activity activity) {
        backButton = (LinearLayout) ViewUtils.findView(activity, R.id.ui_titlebar_back_btn);
        titleText = (TextView) ViewUtils.findView(activity, R.id.ui_titlebar_txt);
        helpButton = (Button) ViewUtils.findView(activity, R.id.ui_titlebar_help_btn);
        helpButton2 = (Button) ViewUtils.findView(activity, R.id.ui_titlebar_help_btn2);
        progressBar = (ProgressBarCircularIndeterminate) ViewUtils.findView(activity, R.id.ivProgress);
        ProgressBarCircularIndeterminate progressBar2 = (ProgressBarCircularIndeterminate) ViewUtils.findView(activity, R.id.ivProgress2);
        addButton = (IconFontTextView) ViewUtils.findView(activity, R.id.iv_add);
    }

    public static ActivityTitleBar attachToActivity(Activity activity) {
        activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ui_titlebar);
        return new ActivityTitleBar(activity);
    }
}
