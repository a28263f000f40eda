/*
 * Lets a caller react when showing a toast fails with a bad window token.
 */
package com.ixsalia.util.r0.toast

import android.widget.Toast

interface ToastCallback {
    fun onBadToken(toast: Toast)
}
