/*
 * Shows the footer row of a paged list. A PagingState picks which one of its four views is
 * visible. The retry callback is wired once at construction, so rebinding only changes visibility.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.infrastructure.databinding.LoadStateItemBinding
import com.ixsalia.track.util.TrackViewHelper

class LoadStateViewHolder(
    private val binding: LoadStateItemBinding,
    private val retry: () -> Unit,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * The click is reported to TrackViewHelper before retry runs. The button can only be tapped
     * while the Error branch has made it visible.
     */
    init {
        binding.retryButton.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            retry()
        }
    }

    /**
     * Each branch sets all four views explicitly, because a recycled holder may still carry the
     * visibility from an earlier state.
     */
    fun bindLoadState(loadState: PagingState) {
        when (loadState) {
            is PagingState.Idle -> {
                // Idle shows only the progress bar.
                binding.progressBar.visibility = View.VISIBLE
                binding.errorMessage.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                binding.noMoreDataText.visibility = View.GONE
            }

            is PagingState.Error -> {
                // Error shows the message and the retry button together.
                binding.progressBar.visibility = View.GONE
                binding.errorMessage.visibility = View.VISIBLE
                binding.retryButton.visibility = View.VISIBLE
                binding.noMoreDataText.visibility = View.GONE
            }

            is PagingState.Loading -> {
                // Loading hides all four views, leaving the row blank.
                binding.progressBar.visibility = View.GONE
                binding.errorMessage.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                binding.noMoreDataText.visibility = View.GONE
            }

            is PagingState.Finished -> {
                // Finished shows only the no-more-data text.
                binding.progressBar.visibility = View.GONE
                binding.errorMessage.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                binding.noMoreDataText.visibility = View.VISIBLE
            }
        }
    }
}
