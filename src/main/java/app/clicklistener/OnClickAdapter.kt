/*
 * Wraps a click lambda so each click is reported to TrackViewHelper before the lambda runs.
 */
package app.clicklistener

import android.view.View

import com.ixsalia.track.util.TrackViewHelper

internal class OnClickAdapter(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        TrackViewHelper.trackViewOnClick(v)
        listener(v)
    }
}
