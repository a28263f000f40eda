/*
 * Settings screen for box seats, built and wired once in onCreateView. It has a toggle whose
 * selected state starts from the box-seat flag in LQKConfiguration and is written back after each
 * tap. Three more rows open the table list, the hourly-charge calculation screen and the ticket
 * print setting screen. The initial toggle state always comes from the stored configuration and
 * not from saved instance state.
 */
package com.ixsalia.newopentable.setting

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.newopentable.table.TableListActivity
import com.ixsalia.opentable.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.FragmentRoot
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.view.ActivityStartClickListener

class BoxSeatManagerFragment : FragmentRoot() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout params on the root of box_seat_manager are not resolved
        // against container.
        val view = inflater.inflate(R.layout.box_seat_manager, null)
        initViews(view)
        return view
    }

    private fun initViews(view: View) {
        val functionCheck = view.findViewById<View>(R.id.box_seat_function_check)!!
        val functionLayout = view.findViewById<View>(R.id.ll_box_seat_function)!!

        functionCheck.isSelected = LQKConfiguration.getInstance().isBoxSeatEnabled()
        functionLayout.setOnClickListener(object : ToggleClickListener(activity, functionCheck) {
            override fun shouldIntercept(clickView: View, responseView: View): Boolean = false
            override fun onAfterToggle(clickView: View, responseView: View) {
                // The selected state of functionCheck at this point is what gets saved as the
                // box-seat flag.
                LQKConfiguration.getInstance().setBoxSeatEnabled(responseView.isSelected)
            }
        })

        view.findViewById<View>(R.id.ll_box_seat_number)!!.setOnClickListener(
                ActivityStartClickListener(activity, TableListActivity::class.java)
        )

        // Unlike the other rows, this one records the click with TrackViewHelper itself before it
        // starts the activity directly.
        view.findViewById<View>(R.id.ll_hourly_charge)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            startActivity(Intent(activity, BoxSeatTimeCalculationActivity::class.java))
        }

        view.findViewById<View>(R.id.ll_small_ticket_printing)!!.setOnClickListener(
                ActivityStartClickListener(activity, BoxSeatPrintSettingActivity::class.java)
        )
    }
}
