/*
 * A ConstraintLayout whose LabelView and TagLabelImageView children can be dragged by touch
 * through a DragHelper. Each touch event is offered to the helper for interception and then passed
 * to it in onTouchEvent. The callback limits which children can be captured and clamps each new
 * position so the child stays inside the layout, taking 90-degree rotations into account.
 * computeScroll keeps redrawing while the helper reports that it is still settling.
 */
package com.ixsalia.print.selflabel.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixsalia.template.LabelView;

public class DragConstraintLayout extends ConstraintLayout {

    private Paint paint;
    private DragHelper dragHelper;
    private View draggedView;

    public DragConstraintLayout(Context context) {
        this(context, null);
    }

    public DragConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper != null) {
            // Invalidating schedules another draw, which calls computeScroll again, so this
            // repeats frame by frame until continueSettling returns false.
            if (dragHelper.continueSettling(true)) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true claims the gesture, so the layout keeps receiving the move and up events
        // that follow the down event.
        return true;
    }

    @Override
    public void setConstraintSet(ConstraintSet set) {
        super.setConstraintSet(set);
    }

    private float lastLeft, lastTop;

    public void initDragHelper() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        dragHelper = DragHelper.create(this, new DragHelper.Callback() {
            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
                lastLeft = capturedChild.getLeft();
                lastTop = capturedChild.getTop();
                Log.d("TestViewGroup", "onViewCaptured: left:" + lastLeft + " top:" + lastTop);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only these two view types can be picked up; any other child stays where it is.
                return child instanceof LabelView || child instanceof TagLabelImageView;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int topBound = getPaddingTop();
                int bottomBound = getHeight() - child.getHeight();
                // Keeps top between the top padding and the layout height minus the child height;
                // bottom padding is not subtracted. With a height of 500, a child of 100 and a
                // padding of 10, a top of -20 becomes 10 and 450 becomes 400. If the child is
                // taller than the layout, min wins and the bottom bound is returned.
                int newTop = Math.min(Math.max(top, topBound), bottomBound);
                Log.e("TestViewGroup", "clampViewPositionVertical() called with: child = [" + child + "], top = [" + newTop + "], dy = [" + dy + "]");
                return newTop;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return super.getViewVerticalDragRange(child);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // 旋转为 90 度的奇数倍时，按宽高互换后的范围计算左右边界
                int rotationD = (int) child.getRotation() / 90;
                boolean isVertical = (rotationD %2) != 0;

                // For example, a child 200 wide and 100 tall rotated 90 degrees shows a 100-wide
                // box that starts 50 in from its layout left. leftBound is the padding minus 50
                // and rightBound is the width minus 150 minus the padding, so the visible box
                // stays between the paddings. A rotation of -90 also counts as vertical, since -1
                // % 2 is -1.
                int leftBound =  isVertical ? getPaddingLeft() + child.getHeight()/2 - child.getWidth()/2 : getPaddingLeft();
                int rightBound = getWidth() - (isVertical ? (child.getWidth()/2 + child.getHeight() /2) : child.getWidth()) - getPaddingRight();
                int newLeft = Math.min(Math.max(left, leftBound), rightBound);
                Log.e("TestViewGroup", "clampViewPositionHorizontal() called with: child = [" + child.getLeft() + "], left = [" + newLeft + "], dx = [" + dx + "]");
                return newLeft;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return super.getViewHorizontalDragRange(child);
            }

            @Override
            public View getDraggedView() {
                return draggedView;
            }

        });
        dragHelper.setEdgeTrackingEnabled(15);
    }

}
