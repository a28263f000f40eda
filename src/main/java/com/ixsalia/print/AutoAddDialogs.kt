/*
 * Chooses and shows the dialog that follows an automatic printer add: a success notice when
 * anything was added, or a failure notice when printers were found but none were added or already
 * registered. Both dialogs open PrinterSettingsActivity from their cancel callback, and the
 * failure dialog stores its checkbox as the never-prompt preference that later suppresses it.
 */
package com.ixsalia.print

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import app.theme.ThemeHelper
import com.ixsalia.diamond.R
import com.ixsalia.ui.dialog.ConfirmDialog

object AutoAddDialogs {
    @JvmStatic
    fun showResultDialog(activity: Activity?, result: AutoPrinterAdder.AddResult?) {
        if (activity == null || activity.isFinishing || result == null) {
            return
        }

        // Any added printer takes precedence over the other counts; for example added 1, found 3,
        // existing 2 still shows success. The failure dialog needs something found and nothing
        // already known, so nothing found, or any existing match without an add, shows no dialog.
        if (result.hasAdded) {
            showSuccessDialog(activity)
        } else if (result.hasFound && !result.hasExisting) {
            // The user's earlier checkbox choice suppresses only the failure dialog, never the
            // success one.
            if (AutoPrinterAdder.isNeverPromptAutoAdd(activity)) {
                return
            }
            showFailedDialog(activity)
        }
    }

    private fun showFailedDialog(activity: Activity) {
        // Declared lateinit so the listener can read the checkbox of the very dialog it is passed
        // to; the callbacks run only after the assignment has completed.
        lateinit var dialog: ConfirmDialog
        dialog = ConfirmDialog(activity, 1, object : ConfirmDialog.ConfirmListener {
            override fun onExtra() {
            }

            override fun onConfirm() {
                AutoPrinterAdder.setNeverPromptAutoAdd(activity, dialog.isChecked)
            }

            override fun onCancel() {
                // Both callbacks persist the checkbox state, but only this one also opens printer
                // settings.
                AutoPrinterAdder.setNeverPromptAutoAdd(activity, dialog.isChecked)
                activity.startActivity(Intent(activity, PrinterSettingsActivity::class.java))
            }
        })
        dialog.setTitle(activity.getString(R.string.auto_add_printer_dialog_title))
        dialog.setLinkedMessage(buildFailedTitle(activity))
        dialog.setSubMessage(activity.getString(R.string.auto_add_printer_failed_message))
        dialog.setSubMessageGravity(3)
        dialog.setCheckBoxText(activity.getString(R.string.auto_add_printer_never_prompt))
        dialog.setButtonLabel(activity.getString(R.string.auto_add_printer_close))
        dialog.setRightButtonText(activity.getString(R.string.auto_add_printer_add))
        dialog.show()
    }

    private fun showSuccessDialog(activity: Activity) {
        val dialog = ConfirmDialog(activity, 1, object : ConfirmDialog.ConfirmListener {
            override fun onExtra() {
            }

            override fun onConfirm() {
            }

            override fun onCancel() {
                activity.startActivity(Intent(activity, PrinterSettingsActivity::class.java))
            }
        })
        dialog.setTitle(activity.getString(R.string.auto_add_printer_dialog_title))
        dialog.setLinkedMessage(activity.getString(R.string.auto_add_printer_success_message))
        dialog.centerMessage()
        dialog.setButtonLabel(activity.getString(R.string.auto_add_printer_close))
        dialog.setRightButtonText(activity.getString(R.string.auto_add_printer_view))
        dialog.show()
    }

    private fun buildFailedTitle(activity: Activity): SpannableString {
        val title = SpannableString(activity.getString(R.string.auto_add_printer_failed_title))
        // The whole string gets the themed caveat colour; the exclusive-exclusive span does not
        // grow over text later inserted at either end.
        title.setSpan(
            ForegroundColorSpan(ThemeHelper.getThemedColor(activity, com.ixsalia.db.R.color.caveat_text_color)),
            0,
            title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return title
    }
}
