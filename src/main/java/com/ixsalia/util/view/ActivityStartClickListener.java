/*
 * Reports each click to the tracking helper, then starts the target screen from a context taken
 * from the stored source.
 */
package com.ixsalia.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixsalia.track.util.TrackViewHelper;

/** Opens the screen [target] on a click; [source] is the screen's context or a view on it. */
public class ActivityStartClickListener implements View.OnClickListener {
    private final Object source;
    private final Class<?> target;

    public ActivityStartClickListener(Object source, Class<?> target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        // Anything else, null included, falls back to the clicked view's context.
        Context context = source instanceof View ? ((View) source).getContext()
                : source instanceof Context ? (Context) source : v.getContext();
        Intent intent = new Intent(context, target);
        // A context that is not an activity, such as the application, can only start a screen in a
        // new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
