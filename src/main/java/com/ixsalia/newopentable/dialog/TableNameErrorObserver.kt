/*
 * Toasts each observed error string unless StringUtils.isBlank reports it blank; TableDialog uses
 * it for its view model's error message.
 */
package com.ixsalia.newopentable.dialog

import androidx.lifecycle.Observer
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils

object TableNameErrorObserver : Observer<String?> {
    override fun onChanged(errorMsg: String?) {
        if (!StringUtils.isBlank(errorMsg)) {
            ToastUtils.showText(errorMsg)
        }
    }

}
