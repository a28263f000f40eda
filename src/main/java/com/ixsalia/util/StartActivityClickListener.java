/*
 * Click listener that opens a prepared Intent when its view is clicked. onClick is final and runs
 * a fixed sequence: record the click for tracking, ask shouldIntercept, start the activity, then
 * call onAfterStart. Subclasses change behaviour only through those two hooks. The constructors
 * fix both the intent and the request code, which decides between startActivity and
 * startActivityForResult.
 */
package com.ixsalia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/**
 * 点击时启动指定页面的监听器
 */
public class StartActivityClickListener implements View.OnClickListener {

    protected Context context;
    protected int requestCode;
    protected Intent intent;

    /**
     * Private so every public constructor goes through it and must also set intent and
     * requestCode.
     */
    private StartActivityClickListener(Context context) {
        this.context = context;
    }

    /**
     * 可以使用{@link #onAfterStart(Intent)}方法来重写启动页面后的操作
     * <p>
     * 将{@link #intent}作为参数传给{@link #shouldIntercept(Intent)}和{@link #onAfterStart(Intent)}方法
     */
    @Override
    final public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);

        // Returning true skips both the start and onAfterStart.
        if (shouldIntercept(intent)) return;

        // Any nonzero code casts the context to Activity; the Context-taking constructor always
        // sets 0, so only listeners built from an Activity reach the cast.
        if (0 == requestCode) {
            //普通的startActivity
            context.startActivity(intent);
        } else {
            //带回调的startActivityForResult
            ((Activity) context).startActivityForResult(intent, requestCode);
        }

        onAfterStart(intent);

    }

    /**
     * 不回调
     *
     * @param context
     * @param clazz
     */
    public StartActivityClickListener(Context context, Class<?> clazz) {
        this(context);
        this.requestCode = 0;
        this.intent = new Intent(context, clazz);
    }

    /**
     * 使用startActivityForResult启动页面
     *
     * @param activity
     * @param clazz
     * @param requestCode 请求码
     */

    public StartActivityClickListener(Activity activity, Class<?> clazz, int requestCode) {
        this(activity);
        this.requestCode = requestCode;
        this.intent = new Intent(activity, clazz);
    }

    public StartActivityClickListener(Activity activity, Intent intent) {
        this(activity);
        this.requestCode = 0;
        this.intent = intent;
    }

    /**
     * @param activity
     * @param intent
     * @param requestCode 请求码
     */
    public StartActivityClickListener(Activity activity, Intent intent, int requestCode) {
        this(activity);
        this.requestCode = requestCode;
        this.intent = intent;
    }

    /**
     * 看需求是否要拦截，返回true则不启动页面
     * @param intent
     * @return
     */
    protected boolean shouldIntercept(Intent intent) {
        return false;
    }

    /**
     * 启动页面之后的处理
     *
     * @param intent
     */
    protected void onAfterStart(Intent intent) {//do nothing
    }
}
