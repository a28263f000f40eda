/*
 * Lets the user edit the box-seat timing settings: whether timing is on, the default hourly charge
 * and which of two time calculation rules applies. On creation the form is wired up. If the
 * network is reachable, the current rule is fetched in a main-thread coroutine, written into the
 * widgets and mirrored into the application preferences. currentRule holds the fetched rule and is
 * the baseline that isRuleChanged compares the widgets against, and save copies it with the widget
 * values and sends it back. Leaving through the title button or the close path checks for changes
 * first, and onDestroy cancels the coroutine scope.
 */
package com.ixsalia.newopentable.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.ixsalia.basic.RootApplication
import com.ixsalia.entity.TableTimerSettings
import com.ixsalia.opentable.R
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.ConfirmDialog
import com.ixsalia.opentable.pos.WaitingDialog
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.ToggleClickListener
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BoxSeatTimeCalculationActivity : ActivityRoot(), CoroutineScope {

    /**
     * MainScope runs launched blocks on the main dispatcher, so presenter calls can suspend while
     * the view updates after them stay on the UI thread; it backs coroutineContext below, so every
     * bare launch in this class uses it.
     */
    private val coroutineScope = MainScope()
    private val openTableSettingPresenter by lazy { OpenTableSettingPresenter() }
    /**
     * Not cancelable, so the user cannot dismiss it while a fetch or save is running; it is
     * created on first use, inside initView or save.
     */
    private val waitingDialog by lazy { WaitingDialog(activity).apply { setCancelable(false) } }
    /**
     * Null until a fetch succeeds; while null, isRuleChanged reports no change and save sends
     * nothing.
     */
    var currentRule: TableTimerSettings? = null

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Wires the timing switch first so it works even offline, then fetches the current rule; the
     * two rule rows only get their click listeners once that fetch succeeds.
     */
    private fun initView() {
        // 是否开启计时
        val trb = findViewById<IconFontToggleButton>(R.id.switch_hourly_charging_icon)
        val rl = findViewById<LinearLayout>(R.id.ll_enable_hourly_charging)
        // Clicking the whole row toggles the switch; the callback shows the rule and decimals
        // sections only while timing is on.
        ToggleClickListener(this, trb).apply {
            rl!!.setOnClickListener(this)
            setToggleListener(object : ToggleClickListener.ToggleListener {
                override fun onToggled(view: View?, on: Boolean) {
                    if (on) {
                        findViewById<LinearLayout>(R.id.ll_table_time_rule)!!.visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_decimals)!!.visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_table_time_rule)!!.visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_decimals)!!.visibility = View.GONE
                    }
                }

            })
        }

        // Without network nothing is fetched, so currentRule stays null and the rule rows keep no
        // click listeners.
        if (isNetworkUnavailable()) {
            return
        }

        waitingDialog.show()
        launch {
            val settingResponse = openTableSettingPresenter.fetchBoxSeatTime()
            // Dismissed before the result is checked, so the dialog also closes on failure; a
            // failed fetch leaves the form as laid out.
            waitingDialog.dismiss()
            if (settingResponse.lqkResponse.isSuccess) {
                currentRule = settingResponse.data
                // Kotlin's Double toString writes a whole charge such as 25 as 25.0.
                findViewById<EditText>(R.id.et_default_hourly_rate)!!.setText(currentRule?.defaultCharge.toString())

                // Rule 0 checks the first icon and any other value checks the second; the other
                // icon is left as it is.
                findViewById<IconFontToggleButton>(if (currentRule?.timeCalculationRule == 0) R.id.table_time_rule_icon_first else R.id.table_time_rule_icon_second)!!.isChecked = true

                // hopeOnTimer is an int flag: 1 means timing on, any other value means off.
                val hopeOnTimer = currentRule?.hopeOnTimer == 1
                trb?.isChecked = hopeOnTimer
                // Visibility is set here as well as in the toggle listener, so the sections match
                // the loaded flag whether or not that callback fires.
                if (!hopeOnTimer) {
                    findViewById<LinearLayout>(R.id.ll_table_time_rule)!!.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_decimals)!!.visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_table_time_rule)!!.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_decimals)!!.visibility = View.VISIBLE
                }
                // Mirrors the fetched values into preferences, using a 0.0 charge and rule 0 when
                // they are missing.
                RootApplication.getIxsaliaPreferenceManager().setOpenTableTimer(hopeOnTimer)
                RootApplication.getIxsaliaPreferenceManager().setOpenTableHourFee(currentRule?.defaultCharge
                        ?: 0.0)
                RootApplication.getIxsaliaPreferenceManager().setOpenTableTimerRule(currentRule?.timeCalculationRule ?: 0)

                //  时间计算规则
                findViewById<LinearLayout>(R.id.ll_table_time_calculation_rule_first)!!.setOnClickListener(object : ToggleClickListener(getActivity(), findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)) {
                    // The two rule icons act as a radio pair: this only acts when the click leaves
                    // this icon checked, then forces it on and the other off.
                    override fun onAfterToggle(clickView: View, responseView: View) {
                        if (!(responseView is IconFontToggleButton && responseView.isChecked)) {
                            return
                        }
                        findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)!!.isChecked = true
                        findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_second)!!.isChecked = false
                    }
                })

                // Mirror of the first row: selecting the second rule unchecks the first, so save
                // and isRuleChanged, which test only the first icon, read rule 1.
                findViewById<LinearLayout>(R.id.ll_table_time_calculation_rule_second)!!.setOnClickListener(object : ToggleClickListener(getActivity(), findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_second)) {
                    override fun onAfterToggle(clickView: View, responseView: View) {
                        if (!(responseView is IconFontToggleButton && responseView.isChecked)) {
                            return
                        }
                        findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)!!.isChecked = false
                        findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_second)!!.isChecked = true
                    }
                })
            }
        }

        // Gives focus to the first rule row; this runs right away, outside the coroutine, and not
        // after the fetch.
        findViewById<LinearLayout>(R.id.ll_table_time_calculation_rule_first)!!.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    /**
     * Shows a toast and returns true when there is no network; callers return early on true.
     */
    private fun isNetworkUnavailable(): Boolean {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.please_check_network)
            return true
        }
        return false
    }

    /**
     * Builds the new rule from the widgets on top of the fetched one, so any fields of
     * TableTimerSettings not shown on this page keep their fetched values.
     */
    private fun save() {
        if (isNetworkUnavailable()) {
            return
        }
        waitingDialog.show()
        launch {
            val currentRule = currentRule?: return@launch
            // Example: switch on, text 30 and first icon checked give hopeOnTimer 1, the parsed
            // charge and timeCalculationRule 0.
            val newRule = currentRule.copy(
                    hopeOnTimer = if (findViewById<IconFontToggleButton>(R.id.switch_hourly_charging_icon)!!.isChecked) 1 else 0,
                    defaultCharge = StringUtils.toDouble(findViewById<EditText>(R.id.et_default_hourly_rate)!!.text.toString()),
                    timeCalculationRule = if (findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)!!.isChecked) 0 else 1
            )
            val response = openTableSettingPresenter.saveBoxSeatTime(
                    newRule
            )
            waitingDialog.dismiss()
            // Preferences are updated only after the server accepts the save, reading the widgets
            // again rather than newRule.
            if (response.lqkResponse.isSuccess) {
                RootApplication.getIxsaliaPreferenceManager().setOpenTableTimer(findViewById<IconFontToggleButton>(R.id.switch_hourly_charging_icon)!!.isChecked)
                RootApplication.getIxsaliaPreferenceManager().setOpenTableHourFee(StringUtils.toDouble(findViewById<EditText>(R.id.et_default_hourly_rate)!!.text.toString()))
                RootApplication.getIxsaliaPreferenceManager().setOpenTableTimerRule(if (findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)!!.isChecked) 0 else 1)
                ToastUtils.showResource(R.string.sync_save_success)
            } else {
                // A blank server message falls back to the generic failure text.
                if (StringUtils.isBlank(response.lqkResponse.message)) {
                    ToastUtils.showResource(R.string.sync_save_fail)
                } else {
                    ToastUtils.showText(response.lqkResponse.message)
                }
            }
            // Both callers close the page once the save completes.
            finish()
        }
    }

    /**
     * Returning true tells the base class the close is handled here; with changes, the dialog
     * decides: confirm leaves without saving, while cancel saves and then closes through save.
     */
    override fun beforeCloseActivity(): Boolean {
        if (isRuleChanged()) {
            val confirmDialog = ConfirmDialog(this,
                    1, object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    finish()
                }

                override fun onCancel() {
                    save()
                }

                override fun onExtra() {
                }
            })
            confirmDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title))
            confirmDialog.setLinkedMessage(getString(R.string.pos_quit_save_hint_dialog_msg))
            confirmDialog.setRightButtonText(getString(R.string.pos_quit_save_hint_dialog_sure))
            confirmDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel))
            confirmDialog.show()
            return true
        }

        // With no change, or no rule fetched yet, the base behaviour applies.
        return super.beforeCloseActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, which looks up every widget by id.
        setContentViewSetCustomTitle(R.layout.activity_box_seat_time_calculation)
        CommonUtil.initActivity(this)

        setTitleTextView(R.string.opening_time_fee)
        // Saves only when the form differs from the fetched rule, and closes once that save completes.
        setTitleTextViewRight(R.string.save) {
            TrackViewHelper.trackViewOnClick(it)
            if (isRuleChanged()) {
                save()
            } else {
                finish()
            }
        }

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending fetch or save, so their blocks do not touch views after the
        // activity is gone.
        coroutineScope.cancel()
    }

    /**
     * Compares each widget with the fetched rule using the same mappings as save, and returns
     * false when nothing was fetched. Example: a fetched hopeOnTimer of 1 with the switch now off
     * maps to 0, so a change is reported.
     */
    private fun isRuleChanged(): Boolean {
        currentRule?.let { oldRule->
            var currentRuleChanged = false

            val hopeOnTimer = if (findViewById<IconFontToggleButton>(R.id.switch_hourly_charging_icon)!!.isChecked) {
                1
            } else {
                0
            }
            currentRuleChanged = currentRuleChanged || oldRule.hopeOnTimer != hopeOnTimer

            val defaultCharge = StringUtils.toDouble(findViewById<EditText>(R.id.et_default_hourly_rate)!!.getText().toString())
            // Doubles are compared exactly, so any difference between the parsed text and the
            // fetched charge counts as a change.
            currentRuleChanged = currentRuleChanged || oldRule.defaultCharge != defaultCharge

            val timeCalculationRule = if (findViewById<IconFontToggleButton>(R.id.table_time_rule_icon_first)!!.isChecked) {
                0
            } else {
                1
            }
            currentRuleChanged = currentRuleChanged || oldRule.timeCalculationRule != timeCalculationRule
            return currentRuleChanged
        }
        return false
    }
}
