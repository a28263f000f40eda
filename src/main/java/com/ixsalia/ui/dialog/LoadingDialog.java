package com.ixsalia.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixsalia.infrastructure.R;

/**
 * A spinner shown while work runs. A blocking dialog is not cancelled by a touch outside it; a
 * non-full-screen one leaves the screen behind it undimmed.
 */
public class LoadingDialog extends BaseDialog2 {

    private boolean blocking;
    private int state;

    public LoadingDialog(Context context) {
        super(context, R.style.pos_waitingdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        setCanceledOnTouchOutside(!blocking);
    }

    public void setTouchBlocked(boolean blocked) {
        setBlocking(blocked);
    }

    /**
     * Loading mode: the spinner stays until the work ends (a touch outside does not close it).
     */
    public void setShowLoading(boolean showLoading) {
        setBlocking(showLoading);
    }

    public boolean isBlocking() {
        return blocking;
    }

    /**
     * Sets blocking and the state of the work shown (a state code of the caller; 0 is the default).
     */
    public void setState(boolean blocking, int state) {
        setBlocking(blocking);
        this.state = state;
    }

    public void configure(boolean blocking, int state) {
        setState(blocking, state);
    }

    /** The progress of the work shown (the state, in percent for a download). */
    public void updateProgress(boolean blocking, int progress) {
        setState(blocking, progress);
    }

    public int getState() {
        return state;
    }

    public void setNonFullScreen(boolean nonFullScreen) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (nonFullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
