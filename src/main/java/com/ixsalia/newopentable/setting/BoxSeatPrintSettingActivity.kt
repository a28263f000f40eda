/*
 * Lets the user turn ticket printing for box seats on or off and save the choice to the server. On
 * open it fetches the box-seat timer settings in a main-thread coroutine, shows printSwitch on the
 * check view and copies it to the local print preference. Taps change only enabled2, and Save
 * sends a copy of the fetched settings with the new printSwitch. enabled holds the last value the
 * server is known to have, enabled2 holds the value on screen, and a save is attempted only when
 * the two differ. onDestroy cancels the scope, which ends any fetch or save still running.
 */
package com.ixsalia.newopentable.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.opentable.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BoxSeatPrintSettingActivity : ActivityRoot(), CoroutineScope by MainScope() {

    /**
     * Set only after a successful fetch, which is also the only time the toggle row gets its
     * listener.
     */
    private var boxSeatSetting: TableTimerSettings? = null
    private var enabled: Boolean = false
    /**
     * Starts equal to enabled after the fetch; for example, printSwitch 1 makes both true, and one
     * tap turns enabled2 false, which arms Save.
     */
    private var enabled2: Boolean = false

    private val openTableSettingPresenter by lazy { OpenTableSettingPresenter() }
    private val waitingDialog by lazy { WaitingDialog(activity).apply { setCancelable(false) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.box_seat_print_setting_activity)
        setTitleTextView(R.string.small_ticket_printing)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    private fun initView() {
        // Without a network the method returns before setTitleTextViewRight, so the screen gets
        // neither a fetch nor a Save button.
        if (checkNetwork()) return

        waitingDialog.show()
        launch {
            val settingLiveData = openTableSettingPresenter.fetchBoxSeatTime()
            // The dialog is dismissed before the result is checked, so it also closes on failure;
            // in that case the toggle row is left without a listener.
            waitingDialog.dismiss()

            if (settingLiveData.lqkResponse.isResult) {
                boxSeatSetting = settingLiveData.data

                enabled = boxSeatSetting!!.printSwitch == 1
                enabled2 = enabled

                findViewById<View>(R.id.box_seat_print_check)!!.isSelected = enabled
                // The fetched value is written to the local preference before any save, so the
                // preference matches the server.
                RootApplication.getIxsaliaPreferenceManager().setOpenTablePrint(enabled)

                findViewById<LinearLayout>(R.id.ll_box_seat_print)!!.setOnClickListener(
                        object : ToggleClickListener(activity, findViewById<View>(R.id.box_seat_print_check)) {
                            override fun shouldIntercept(clickView: View, responseView: View): Boolean = false
                            override fun onAfterToggle(clickView: View, responseView: View) {
                                enabled2 = responseView.isSelected
                            }
                        }
                )
            }
        }

        // Save is attached at once, before the fetch finishes; a tap at that point finds enabled2
        // equal to enabled and shows the failure toast.
        setTitleTextViewRight(R.string.save, SaveClickListener())
    }

    private inner class SaveClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            TrackViewHelper.trackViewOnClick(v)
            // An unchanged state shows the failure toast instead of doing nothing silently.
            if (enabled2 != enabled) {
                val setting = boxSeatSetting
                if (setting != null) {
                    waitingDialog.show()
                    launch {
                        // copy keeps every other fetched timer setting and changes only
                        // printSwitch, to 1 for on and 0 for off.
                        val responseData = openTableSettingPresenter.saveBoxSeatTime(
                                setting.copy(printSwitch = if (enabled2) 1 else 0)
                        )
                        waitingDialog.dismiss()

                        if (responseData.lqkResponse.isResult) {
                            RootApplication.getIxsaliaPreferenceManager().setOpenTablePrint(enabled2)
                            // enabled moves to enabled2 only after the server accepts the change,
                            // so a failed save leaves them different and another tap retries.
                            enabled = enabled2
                            ToastUtils.showResource(R.string.sync_save_success)
                        } else if (StringUtils.isBlank(responseData.lqkResponse.message)) {
                            ToastUtils.showResource(R.string.sync_save_fail)
                        } else {
                            ToastUtils.showText(responseData.lqkResponse.message)
                        }
                    }
                }
            } else {
                ToastUtils.showResource(R.string.sync_save_fail)
            }
        }
    }

    /**
     * Returns true, after showing a toast, when no network is available, which tells the caller to
     * stop.
     */
    private fun checkNetwork(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.please_check_network)
            return true
        }
        return false
    }
}
