/*
 * Sets a click lambda on any view through OnClickAdapter, so each click is also tracked.
 */
package app.clicklistener

import android.view.View

fun View.onClick(l: (View) -> Unit) {
    setOnClickListener(OnClickAdapter(l))
}
