package com.ixsalia.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import app.view.clicklistener.setClickListener
import com.ixsalia.infrastructure.R

class CancelableWaitingDialog(context: Context, onCancelClick: () -> Unit) : Dialog(context, R.style.pos_dialog) {
    private val cancelButton: Button
    private val progressText: TextView

    init {
        setContentView(R.layout.cancelable_waiting_dialog)
        // Outside taps don't close the dialog; a user cancel, by the button or the back key, runs
        // the callback.
        setCanceledOnTouchOutside(false)
        setOnCancelListener { onCancelClick.invoke() }
        cancelButton = findViewById<Button>(R.id.btnCancel)!!
        progressText = findViewById<TextView>(R.id.tvProgress)!!
        // The callback runs before dismiss, while the dialog is still showing.
        cancelButton.setClickListener {
            onCancelClick.invoke()
            dismiss()
        }
    }

    fun setProgressText(text: CharSequence) {
        progressText.text = text
    }
}
