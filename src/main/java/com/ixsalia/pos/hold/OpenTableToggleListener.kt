package com.ixsalia.pos.hold

import android.content.Context
import android.view.View
import com.ixsalia.util.ToggleClickListener

/**
 * The new open-table print switch of the business model page's fragment: the toggle itself (ToggleClickListener)
 * is all; the fragment's code stores nothing for it (the switch shows the box seat setting's status).
 */
class OpenTableToggleListener(
    private val fragment: HolderOpenTableSettingFragment,
    context: Context?,
    toggleButton: View
) : ToggleClickListener(context, toggleButton)
