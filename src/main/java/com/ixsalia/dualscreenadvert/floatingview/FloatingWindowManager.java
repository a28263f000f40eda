/*
 * Keeps one floating QR-code view and one target FrameLayout, and moves that view between screens.
 * attachToActivity or attachToLayout records the parent and moves an existing view into it. show
 * creates the view with the AdvertManage context and QR image and adds it only when a parent is
 * recorded, or wobbles the view if it already exists. dismiss removes it and drops the reference
 * on the main thread. Both fields live in the process-wide singleton, so every caller shares the
 * same view and parent.
 */
package com.ixsalia.dualscreenadvert.floatingview;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.ixsalia.dualscreenadvert.AdvertManage;

public class FloatingWindowManager implements FloatingManager {

    private FloatingView floatingView;
    private FrameLayout parentLayout;

    /**
     * volatile so the double-checked null test in getInstance sees a fully built instance from
     * another thread.
     */
    private volatile static FloatingWindowManager instance;
    private FloatingWindowManager(){}

    public static FloatingWindowManager getInstance(){
        if(instance == null){
            synchronized (FloatingWindowManager.class){
                if(instance == null){
                    instance = new FloatingWindowManager();
                }
            }
        }

        return instance;
    }

    /**
     * 设置浮窗到父窗口的右边，且为竖直居中
     * @return #{@link FrameLayout.LayoutParams}
     */
    private FrameLayout.LayoutParams createLayoutParams(){

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Places the view at the parent's right edge, vertically centred, 13 pixels in from that
        // edge.
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, 13, 0);

        return layoutParams;
    }

    public FloatingWindowManager dismiss() {

        // Views may only be changed on the main thread, so the work is posted there; dismiss
        // returns before it runs, so a show right after may still find the old view and wobble it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if(floatingView == null){
                    return;
                }

                if (ViewCompat.isAttachedToWindow(floatingView)){
                    if(parentLayout != null) {
                        parentLayout.removeView(floatingView);
                    }
                }

                // Cleared even when the view was not attached, so the next show builds a new view.
                floatingView = null;
            }
        });

        return this;
    }

    public FloatingWindowManager show() {

        Context context = AdvertManage.Companion.getInstance().requireContext();

        showFloatingView(context);

        return this;
    }

    public FloatingWindowManager attachToActivity(Activity activity) {

        FrameLayout frameLayout = findContentLayout(activity);
        return attachToLayout(frameLayout);
    }

    public FloatingWindowManager detachFromActivity(Activity activity) {

        FrameLayout frameLayout = findContentLayout(activity);

        return detachFromLayout(frameLayout);
    }

    public FloatingWindowManager detachFromLayout(FrameLayout layout) {

        // The view itself is kept, so a later attach adds it back; parentLayout is cleared only
        // when it is this layout.
        if(floatingView != null && layout != null){
            if (ViewCompat.isAttachedToWindow(floatingView)) {
                layout.removeView(floatingView);
            }
        }

        if(parentLayout == layout){
            parentLayout = null;
        }

        return this;
    }

    /**
     * 重新绑定浮窗到指定页面，而不用移除此浮窗。
     * @param contentLayout ViewGroup
     */
    public FloatingWindowManager attachToLayout(FrameLayout contentLayout) {

        // 绑定前先从原父布局移除
        if(contentLayout != null && this.floatingView != null) {
            ViewParent view = this.floatingView.getParent();
            // Already inside the target layout, so nothing moves.
            if(view != null && view == contentLayout){
                return this;
            }

            // 情况一，父布局为已记录的layout
            if(this.parentLayout != null && view == this.parentLayout){
                this.parentLayout.removeView(this.floatingView);

            } else if(view instanceof ViewGroup){
                // 情况二，父布局为其他 ViewGroup
                ((ViewGroup) view).removeView(this.floatingView);
            }

            // 记录绑定的layout
            this.parentLayout = contentLayout;

            // 绑定到新的layout
            this.parentLayout.addView(this.floatingView);

        } else {
            // With no view yet, or a null layout, only the target is recorded; a view shown later
            // is added to it if it is not null.
            this.parentLayout = contentLayout;
        }

        return this;
    }

    private void showFloatingView(Context context) {
        synchronized (this){
            // Holding this monitor keeps two concurrent show calls from both creating a view.
            if(floatingView != null){
                // 已展示，则播放晃动动画
                playWobbleAnimation(floatingView,0.9F,1.1F, 10,1000L);
                return;
            }

            // Built on the application context, so the view held by the singleton does not refer
            // to the activity it is shown in.
            floatingView = new FloatingView(context.getApplicationContext());
            floatingView.setLayoutParams(createLayoutParams());

            // 添加一个二维码到浮窗中
            floatingView.setQrcodeImage(
                    AdvertManage.Companion.getInstance().getWechatQrcodeImage()
            );

            // With no recorded parent the view is kept but stays off screen until attachToLayout
            // adds it.
            addFloatingView(floatingView);
        }
    }

    private FrameLayout findContentLayout(Activity activity){

        if(activity == null){
            return null;
        }

        try {
            // Yields null when the content view is not a FrameLayout, since the failed cast is
            // caught below.
            return (FrameLayout) activity.getWindow()
                    .getDecorView().findViewById(android.R.id.content);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    private void addFloatingView(FloatingView floatingView) {
        if (parentLayout == null) {
            return;
        }

        this.parentLayout.addView(floatingView);
    }

    private void  playWobbleAnimation(View v, float sx1_Scale, float sx2_Scale, float angle,
                              long milliseconds) {
        if (v == null) {
            return;
        }
        //沿X轴缩放：0-0.25 到 sx1_Scale，0.25-0.5 到 sx2_Scale，0.5-0.75 保持，0.75-1 还原
        PropertyValuesHolder scaleX =
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0f,
                        1.0f), Keyframe.ofFloat(0.25f, sx1_Scale), Keyframe.ofFloat(0.5f,
                        sx2_Scale),
                        Keyframe.ofFloat(0.75f, sx2_Scale), Keyframe.ofFloat(1.0f,
                        1.0f));
        //沿Y轴缩放：0-0.25 到 sx1_Scale，0.25-0.5 到 sx2_Scale，0.5-0.75 保持，0.75-1 还原
        PropertyValuesHolder scaleY =
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0f,
                        1.0f), Keyframe.ofFloat(0.25f, sx1_Scale), Keyframe.ofFloat(0.5f,
                        sx2_Scale),
                        Keyframe.ofFloat(0.75f, sx2_Scale), Keyframe.ofFloat(1.0f,
                        1.0f));
        //来回旋转 ±angle 度，最后回到 0
        PropertyValuesHolder rotate =
                PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0f),
                        Keyframe.ofFloat(0.1f, -angle), Keyframe.ofFloat(0.2f, angle),
                        Keyframe.ofFloat(0.3f, -angle),
                        Keyframe.ofFloat(0.4f, angle), Keyframe.ofFloat(0.5f, -angle),
                        Keyframe.ofFloat(0.6f, angle),
                        Keyframe.ofFloat(0.7f, -angle), Keyframe.ofFloat(0.8f, angle),
                        Keyframe.ofFloat(0.9f, -angle),
                        Keyframe.ofFloat(1.0f, 0f));

        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY, rotate);
        animator.setDuration(milliseconds);
        animator.start();
    }
}
