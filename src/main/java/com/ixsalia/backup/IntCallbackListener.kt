/*
 * Adapts an (Int) -> Unit lambda to the spinner listener, passing selections to it and confirm
 * results to DialogCallbacks.
 */
package com.ixsalia.backup

import com.ixsalia.ui.dialog.DialogCallbacks
import com.ixsalia.ui.dialog.SpinnerDialog2

internal class IntCallbackListener(private val callback: (Int) -> Unit) : SpinnerDialog2.SpinnerDialogListener {
    override fun onItemSelected(position: Int) = callback(position)
    override fun onConfirm(isConfirm: Boolean) = DialogCallbacks.dispatchResult(this, isConfirm)
}
