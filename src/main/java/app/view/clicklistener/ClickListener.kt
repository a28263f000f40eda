package app.view.clicklistener

import android.view.View
import app.clicklistener.onClick

/** The same as [onClick]: sets a listener that also records the click in the track log. */
fun View.setClickListener(l: (View) -> Unit) = onClick(l)
