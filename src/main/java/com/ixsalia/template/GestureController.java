/*
 * Routes raw touch events through a scale detector and a gesture detector and passes their
 * callbacks to a caller-supplied GestureListener. It also adds scroll start, scroll end and
 * touch-up notifications that the platform detectors do not give. handleTouchEvent is the single
 * entry point: it first reports touch-up, then feeds the event to the scale detector and, unless a
 * pinch is in progress, to the gesture detector. The inner forwarder is the listener for both
 * detectors and keeps the per-gesture scroll and scale flags that decide when the extra callbacks
 * fire. SimpleGestureListener gives no-op defaults so callers override only what they need.
 */
package com.ixsalia.template;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureController {

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * One forwarder instance is registered as gesture, double-tap and scale listener, so its
     * scroll and scale flags see callbacks from both detectors.
     */
    private final GestureListener forwarder;

    /**
     * When true, scrolls keep being forwarded even after a pinch has begun within the same
     * gesture; when false, onScroll drops them once a scale has started since the last down.
     */
    private boolean scrollable = true;

    public GestureController(Context context, GestureListener listener) {
        forwarder = new GestureForwarder(listener);
        gestureDetector = new GestureDetector(context, forwarder);
        gestureDetector.setOnDoubleTapListener(forwarder);
        scaleDetector = new ScaleGestureDetector(context, forwarder);
        // setQuickScaleEnabled exists only from API level 19; turning it off keeps a
        // double-tap-and-drag from being read as a scale, so double taps stay with the gesture
        // detector.
        if (Build.VERSION.SDK_INT >= 19) {
            scaleDetector.setQuickScaleEnabled(false);
        }
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // Touch-up is reported before either detector sees the event, so the listener gets
        // onTouchUp, and onScrollEnd for an active scroll, ahead of any onFling or onSingleTapUp
        // raised for the same up event.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            forwarder.onTouchUp(event);
        }
        boolean result = scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector does not see the moves, so a
        // two-finger pinch does not also produce scrolls; the result is true if either detector
        // handled the event.
        if (!scaleDetector.isInProgress()) {
            result |= gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    private class GestureForwarder implements GestureListener {

        /**
         * Set by onScaleBegin and cleared only by onDown, so once a pinch starts it stays true for
         * the rest of that gesture.
         */
        private boolean scaleActive = false;
        /**
         * True from the first forwarded onScroll of a gesture until touch-up, the next down or a
         * pinch ends it; it guards against duplicate start and end calls.
         */
        private boolean scrolling = false;
        /**
         * Holds the latest scroll move event, which serves as the end event when a pinch
         * interrupts a scroll, because no up event exists at that point.
         */
        private MotionEvent lastEvent;

        private GestureListener delegate;

        public GestureForwarder(GestureListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onScrollStart(MotionEvent downEvent) {
            delegate.onScrollStart(downEvent);
        }

        @Override
        public void onScrollEnd(MotionEvent upEvent) {
            delegate.onScrollEnd(upEvent);
        }

        /**
         * Ends an active scroll with the up event itself; a tap without a scroll gets only
         * onTouchUp.
         */
        @Override
        public void onTouchUp(MotionEvent event) {
            delegate.onTouchUp(event);
            if (scrolling) {
                scrolling = false;
                lastEvent = null;
                onScrollEnd(event);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return delegate.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return delegate.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Each new down starts a fresh gesture, so both flags reset before the listener sees
            // it.
            scaleActive = false;
            scrolling = false;
            return delegate.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return delegate.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            delegate.onLongPress(e);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return delegate.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch that starts mid-scroll closes the scroll first with the last move event, so
            // the listener never has a scroll and a scale open at the same time.
            scaleActive = true;
            if (scrolling) {
                scrolling = false;
                onScrollEnd(lastEvent);
            }
            return delegate.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            delegate.onScaleEnd(detector);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first forwarded scroll of a gesture triggers onScrollStart with e1, the
            // gesture's down event; a suppressed scroll clears the flag, so no scroll end follows
            // it.
            if (scrollable || !scaleActive) {
                if (!scrolling) {
                    scrolling = true;
                    onScrollStart(e1);
                }
                // MotionEvent.obtain copies e2 so the stored event stays usable after this
                // callback returns.
                lastEvent = MotionEvent.obtain(e2);
                return delegate.onScroll(e1, e2, distanceX, distanceY);
            } else {
                scrolling = false;
                return false;
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            delegate.onShowPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return delegate.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return delegate.onSingleTapUp(e);
        }
    }

    /**
     * Combines the three platform listener interfaces with the scroll start, scroll end and
     * touch-up callbacks that the forwarder synthesizes.
     */
    public interface GestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

        public void onScrollStart(MotionEvent downEvent);

        public void onScrollEnd(MotionEvent upEvent);

        public void onTouchUp(MotionEvent upEvent);
    }

    /**
     * Every method returns false or does nothing, so a subclass handles only the callbacks it
     * overrides, and the rest report their events as not consumed.
     */
    public static abstract class SimpleGestureListener implements GestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public void onScrollStart(MotionEvent downEvent) {
        }

        @Override
        public void onScrollEnd(MotionEvent upEvent) {
        }

        @Override
        public void onTouchUp(MotionEvent upEvent) {
        }
    }

}
