package com.ixsalia.ui.container;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixsalia.ui.ActivityRoot;

/**
 * Base of the settings screens that fill rows from a presenter: sets a row's text and runs view
 * work on the main thread whatever thread the presenter calls from.
 */
public abstract class AbstractActivity extends ActivityRoot {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void setViewText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** The text of a bound row view (ViewBinder rows of the settings screens). */
    protected void setViewText(ViewBinder<? extends TextView> binder, CharSequence text) {
        setViewText(binder.getView(), text);
    }

    protected void setViewText(ViewBinder<? extends TextView> binder, int number) {
        setViewText(binder.getView(), String.valueOf(number));
    }

    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now when on the main thread, else posts it there. */
    protected void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
