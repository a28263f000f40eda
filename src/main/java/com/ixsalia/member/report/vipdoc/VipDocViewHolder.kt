/*
 * Binds one VipDocEntity row through data binding, then colours three amount views according to
 * their displayed text. Bindings are executed at once so the TextViews already show the new text
 * when applyTextColor reads it. A null entity leaves the row untouched.
 */
package com.ixsalia.member.report.vipdoc

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixsalia.basic.RootApplication
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.vip.R
import com.ixsalia.vip.databinding.ItemVipDocRowHsvBinding

import app.theme.ThemeHelper.getThemedColor

class VipDocViewHolder(private val binding: ItemVipDocRowHsvBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(entity: VipDocEntity?, onClick: ((VipDocEntity) -> Unit)?, position: Int) {
        entity?.let {
            binding.entity = it
            // Without this, the bound text would be applied later, and the colour checks below
            // would see the previous row's text.
            binding.executePendingBindings()
            // The click is always tracked. The callback then receives the bound entity, and a null
            // onClick does nothing further.
            binding.clickView.setOnClickListener { view ->
                TrackViewHelper.trackViewOnClick(view)
                onClick?.invoke(it)
            }
            applyTextColor(binding.tvReceived)
            applyTextColor(binding.tvGiftConsume)
            applyTextColor(binding.tvBaseConsume)
        }
    }

    /** Negative amounts use the return colour, everything else the caveat colour. */
    private fun applyTextColor(view: TextView) {
        // Any "-" in the text counts, so "-12.50" gets the return colour and "12.50" the caveat
        // colour.
        if (view.text.toString().contains("-")) {
            view.setTextColor(getThemedColor(RootApplication.getInstance2(), R.color.return_text_color))
        } else {
            view.setTextColor(getThemedColor(RootApplication.getInstance2(), R.color.caveat_text_color))
        }
    }
}
