/*
 * Animates an integer counter from a start value toward a target and reports each value to a
 * ValueListener. The TextView is only the host that drives the frames. start() must run first,
 * since it sets the shared fields fromValue, toValue and delta that applyTransformation reads and
 * changes.
 */
package com.ixsalia.util.animation;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class CountAnimation extends Animation {

    ValueListener listener;
    int fromValue;
    int toValue;
    /**
     * Only the sign of delta is used, to pick the step direction; its size never changes the step
     * of one.
     */
    int delta;

    public CountAnimation(@NonNull ValueListener listener) {
        super();
        this.listener = listener;
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }

    /**
     * 启动动画
     *
     * @param _fromValue 起始值
     * @param _toValue 目标值
     * @param text 文本控件，用于显示动画
     */
    public void start(int _fromValue, int _toValue, TextView text) {
        listener.onValueChanged(_fromValue);
        fromValue = _fromValue;
        toValue = _toValue;
        delta = _toValue - _fromValue;
        // The 50 ms duration caps how many frames can step the value, so large gaps are mostly
        // jumped over on the last frame.
        setDuration(50);
        text.startAnimation(CountAnimation.this);
    }

    /**
     * 每帧将当前值向目标值移动 1，动画结束时直接设为目标值。
     *
     * @param interpolatedTime 0~1
     * @param t
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Each frame steps by exactly one regardless of interpolatedTime; for example from 0 to
        // 100 over three frames it reports 1, 2, 3 and then 100 on the final frame.
        if (interpolatedTime < 1.0f && fromValue != toValue) {
            if (delta > 0) {
                fromValue += 1;
            } else {
                fromValue -= 1;
            }
            listener.onValueChanged(fromValue);
        } else {
            if (fromValue != toValue) {
                listener.onValueChanged(toValue);
            }
        }
        Log.d("applyTransformation",  "to "+toValue + " from " + fromValue + " interpolatedTime " + interpolatedTime);
    }
}
