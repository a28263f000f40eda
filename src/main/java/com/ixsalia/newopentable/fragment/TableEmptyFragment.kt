/*
 * Shows a fixed empty-table layout that has no data or listeners. onCreateView inflates it with
 * data binding, and onDestroyView asks an ActivityRoot host to drop the skin views registered
 * under the root before the binding is released.
 */
package com.ixsalia.newopentable.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.ixsalia.opentable.R
import com.ixsalia.opentable.databinding.TableEmptyFragmentBinding
import com.ixsalia.ui.ActivityRoot

/**
 * 空桌页
 */
class TableEmptyFragment : Fragment() {
    /**
     * Holds a value only from onCreateView to onDestroyView, so the !! after inflating depends on
     * the assignment just before it.
     */
    private var binding: TableEmptyFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.table_empty_fragment, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding?.run {
            if (requireActivity() is ActivityRoot)
                (requireActivity() as ActivityRoot).deleteRootViewSkinViews(binding!!.root)
        }
        // Cleared after skin cleanup so the fragment holds no view while it sits on the back
        // stack.
        binding = null
        super.onDestroyView()
    }
}
