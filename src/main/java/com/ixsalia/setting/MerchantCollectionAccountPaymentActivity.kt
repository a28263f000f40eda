/*
 * Reuses the PaymentDetailActivity screen under the merchant-collection title, hiding the
 * all-payment block and showing the other block. The casts require those ids to be a LinearLayout
 * and a RelativeLayout.
 */
package com.ixsalia.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.ixsalia.diamond.R

class MerchantCollectionAccountPaymentActivity : PaymentDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleTextView(R.string.merchant_collection_account)

        (findViewById<View>(R.id.rl_all_payment) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.rl_other) as RelativeLayout).visibility = View.VISIBLE
    }
}
