package com.ixsalia.setting;

import android.content.Context;
import android.content.Intent;

import com.ixsalia.util.StartActivityClickListener;

/**
 * 设置页面的入口：点击打开指定页面。子类可在 {@link #onPrepareIntent(Intent)} 中补充参数，
 * 在 {@link #interceptLaunch(Intent)} 中拦截（返回 true 则不打开）。
 */
public class ActivityLaunchClickListener extends StartActivityClickListener {

    /** the key of the screen's hint (red point), which the settings page checks again in onStart */
    protected final String hintKey;

    public ActivityLaunchClickListener(Context context, Class<?> clazz) {
        this(context, clazz, null);
    }

    public ActivityLaunchClickListener(Context context, Class<?> clazz, String hintKey) {
        super(context, clazz);
        this.hintKey = hintKey;
    }

    @Override
    protected final boolean shouldIntercept(Intent intent) {
        onPrepareIntent(intent);
        return interceptLaunch(intent);
    }

    protected void onPrepareIntent(Intent intent) {
    }

    protected boolean interceptLaunch(Intent intent) {
        return false;
    }
}
