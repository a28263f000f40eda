/*
 * Lists FAQ question titles, marks one row as selected and reports row taps back by position
 * through onItemClick.
 */
package com.ixsalia.print

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.diamond.R
import com.ixsalia.track.util.TrackViewHelper

class PrinterFaqQuestionAdapter(
    private val items: List<String>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<PrinterFaqQuestionAdapter.ViewHolder>() {

    /**
     * Starts at 0 to match the activity showing the first question on creation.
     */
    private var selectedPosition = 0

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Rebinds every row so the previously selected row is cleared and the new one is marked.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_printer_faq_question, parent, false)
        return ViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position == selectedPosition)
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View, onItemClick: (Int) -> Unit)
        : RecyclerView.ViewHolder(itemView) {
        private val questionName: TextView = itemView.findViewById(R.id.tv_question_name)!!

        init {
            itemView.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                val position = adapterPosition
                // NO_POSITION means the holder is no longer tied to an item, so the tap is
                // dropped.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(position)
                }
            }
        }

        fun bind(item: String, isSelected: Boolean) {
            questionName.text = item
            // The selected state goes on both the row and its text so each can show its selected
            // look.
            itemView.isSelected = isSelected
            questionName.isSelected = isSelected
        }
    }
}
