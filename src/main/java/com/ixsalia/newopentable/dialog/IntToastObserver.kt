/*
 * Toasts each observed string resource id, skipping null and 0 so that an unset value shows
 * nothing.
 */
package com.ixsalia.newopentable.dialog

import androidx.lifecycle.Observer
import com.ixsalia.util.helpers.ToastUtils

object IntToastObserver : Observer<Int?> {
    override fun onChanged(errorMsg: Int?) {
        if (errorMsg != null && errorMsg != 0) {
            ToastUtils.showResource(errorMsg)
        }
    }
}
