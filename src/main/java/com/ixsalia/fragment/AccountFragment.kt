/*
 * Inflates the pay-by-account dialog layout and returns it as this fragment's view. It keeps no
 * state, and its lifecycle overrides do nothing beyond calling the superclass.
 */
package com.ixsalia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixsalia.payment.R

class AccountFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.dialog_online_pay_by_account, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
