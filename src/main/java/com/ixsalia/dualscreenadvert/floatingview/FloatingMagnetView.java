/*
 * A draggable FrameLayout that follows the finger and, on release, glides to 13 pixels from the
 * nearer side edge. onTouchEvent drives it: a press records start positions, refreshes bounds and
 * cancels any glide; moves place the view relative to those start points; a release starts
 * MoveAnimator and reports a click to the listener when the press was short.
 */
package com.ixsalia.dualscreenadvert.floatingview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixsalia.dualscreenadvert.floatingview.utils.ScreenUtils;

/**
 * 可拖动的浮窗，松手后自动吸附到屏幕左右边缘
 */
public class FloatingMagnetView extends FrameLayout {

    protected MoveAnimator moveAnimator;
    /**
     * Largest x that keeps the view on screen: screen width minus view width.
     */
    protected int maxX;
    private int maxY;
    private int minY;

    private float downViewX;
    private float downViewY;
    private float downRawX;
    private float downRawY;
    private long pressTime;
    private MagnetViewListener listener;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.moveAnimator = new MoveAnimator();
        this.minY = ScreenUtils.getStatusBarHeight(getContext());
        setClickable(true);

        // Before layout getWidth() is 0, so maxX is refreshed again on every ACTION_DOWN.
        updateBounds();
    }

    protected boolean isClickGesture() {
        // Only duration counts: a release within 150 ms of the press is a click even after a drag.
        return System.currentTimeMillis() - this.pressTime < 150 ;
    }

    public void snapToEdge() {
        float destinationX;
        // 贴边时与屏幕边缘保留的距离
        float destinationEage = 13;

        if (isOnLeftHalf()) {
            destinationX = destinationEage;
        } else {
            // E.g. screen 1080 and view 200 wide give maxX 880, so the right snap lands at x 867.
            destinationX = maxX - destinationEage;
        }
        moveAnimator.startMove(destinationX, getY());
    }

    protected void updateBounds() {
        this.maxX = ScreenUtils.getScreenWidth(getContext()) - getWidth();
        this.maxY = ScreenUtils.getScreenHeight(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(event);
                updateBounds();
                moveAnimator.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                dragTo(event);
                break;
            case MotionEvent.ACTION_UP:
                snapToEdge();
                if (isClickGesture()) {
                    handleClick();
                }
                break;
        }
        // Consumes every event so the whole gesture reaches this view.
        return true;
    }

    protected void handleClick() {
        if (listener != null) {
            listener.onClick(FloatingMagnetView.this);
        }
    }

    private void recordTouchDown(MotionEvent event) {
        downViewX = getX();
        downViewY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        pressTime = System.currentTimeMillis();
    }

    private void dragTo(MotionEvent event) {

        float x = downViewX + event.getRawX() - downRawX;
        setX(x);

        float y = downViewY + event.getRawY() - downRawY;
        // The bottom limit is applied last, so it wins when the view is taller than the space
        // below the status bar; x is not clamped.
        y = Math.max(minY, y);
        y = Math.min( maxY - getHeight(), y);
        setY(y);
    }

    protected boolean isOnLeftHalf() {
        // maxX is halved in integer math, e.g. 881 gives 440, and the test uses the view's left
        // edge.
        final float middle = maxX / 2;
        return getX() < middle;
    }

    private void moveBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    /**
     * 定时把浮窗捕捉到屏幕的边缘
     */
    protected class MoveAnimator implements Runnable {

        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        void startMove(float destinationX, float destinationY) {
            this.destinationX = destinationX;
            this.destinationY = destinationY;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops once the view tree is detached, so no further frames are posted.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame moves a share of the remaining distance equal to elapsed time over 400
            // ms, e.g. a quarter at 100 ms; from 400 ms on, progress is 1, the view lands exactly
            // and no frame is reposted.
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            moveBy(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
        }
    }
}
