package com.ixsalia.pos.hold

import com.ixsalia.ui.dialog.ConfirmDialog

/** The business model page's message dialog only tells: its button closes it and does nothing more. */
class ExitAllClickListener : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {}

    override fun onCancel() {}
}
