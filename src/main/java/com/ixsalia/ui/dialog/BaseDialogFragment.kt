package com.ixsalia.ui.dialog

import androidx.fragment.app.DialogFragment

/**
 * The base of the app's full-screen dialog fragments (the table list dialog): a DialogFragment; the subclass sets
 * its style, view and showing.
 */
open class BaseDialogFragment : DialogFragment()
