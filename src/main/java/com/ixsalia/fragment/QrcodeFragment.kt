/*
 * Shows the QR-code online payment layout, inflated without attaching it to the container.
 * onCreate and onDestroyView only delegate to super, so the fragment itself holds no state.
 */
package com.ixsalia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixsalia.payment.R

class QrcodeFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_online_pay_by_qrcode, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
