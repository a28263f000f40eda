/*
 * Shows, dismisses and attaches a floating view to an Activity or a FrameLayout; each method
 * returns a FloatingManager, so calls can be chained.
 */
package com.ixsalia.dualscreenadvert.floatingview;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 浮窗的显示、隐藏与页面绑定
 */
public interface FloatingManager {
    FloatingManager show();

    FloatingManager dismiss();

    FloatingManager attachToActivity(Activity activity);

    FloatingManager detachFromActivity(Activity activity);

    FloatingManager attachToLayout(FrameLayout contentLayout);

    FloatingManager detachFromLayout(FrameLayout layout);
}
