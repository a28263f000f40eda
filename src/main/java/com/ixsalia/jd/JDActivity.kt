/*
 * Shows and manages the JD takeaway binding screen: on creation it fetches shop info off the main
 * thread, then switches the layout between unbound, bound and retry states and fills in the expiry
 * and renewal texts. loadShopInfo runs the request through fetchShopInfo and hands the result to
 * onShopInfoLoaded. That method picks showBoundState or showUnboundState, then
 * handleServiceStatus, which routes to handleBindExpiry or updateExpiryInfo. A broadcast receiver
 * reloads the data after a successful platform-fee payment. bind, settingDialog and bindUrl are
 * shared by all these steps, so setupViews must run before any load result arrives.
 */
package com.ixsalia.jd

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.jaldevia.TrackLogger
import app.theme.ThemeHelper
import app.ui.payinfo.PayInfoDialog
import com.ixsalia.basic.RootApplication
import com.ixsalia.db.LQKConfiguration
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.eleme.ElemeApiClient
import com.ixsalia.eleme.R
import com.ixsalia.eleme.databinding.ActivityJdBinding
import com.ixsalia.pos.ScanCodeHelper
import com.ixsalia.thirdpay.ThirdPlatformPayDialogFragment
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.togglebutton.IconFontToggleButton
import com.ixsalia.util.CommonUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope by delegating to a MainScope, so a bare launch in this class runs on
 * the main thread and can touch views directly.
 */
class JDActivity : ActivityRoot(), CoroutineScope {

    /**
     * Assigned in onCreate before setupViews and loadShopInfo, both of which read it right away.
     */
    private lateinit var bind: ActivityJdBinding

    /**
     * Holds the last pay dialog opened by showPayDialog, so the payment-success receiver can
     * dismiss it.
     */
    var payDialogFragment: ThirdPlatformPayDialogFragment? = null
        private set
    /**
     * Created in setupViews; updateSettingDialog and the ivShowPayInfo click dereference it with
     * !!, so it must exist before either runs.
     */
    var settingDialog: PayInfoDialog? = null
        private set
    /**
     * Bind link taken from the latest shop-info response and passed to the scanner by btnBind;
     * loadShopInfo resets it to null while a request is in flight.
     */
    private var bindUrl: String? = null
    /**
     * One-shot flag read by updateAutoConfirmButtons and setRenewButtonVisible; whichever runs
     * first clears it.
     */
    private var pendingAutoClick = false

    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Reacts only when the action is PLATFORM_FEE_SUCCESS and the "type" extra equals "jd";
     * payments for other platforms on the same action are ignored.
     */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "PLATFORM_FEE_SUCCESS" && intent.getStringExtra("type") == "jd") {
                ToastUtils.showResource(R.string.successful_purchase)
                bind.llRefresh.visibility = View.GONE
                payDialogFragment?.dismiss()
                // Reloads so the screen shows the new paid or expiry state returned by the server.
                loadShopInfo()
            }
        }
    }

    /**
     * Fallback layout used when the request fails: all status sections are hidden and only the
     * retry row is shown.
     */
    private fun showRefreshState() {
        bind.llBindStatus.visibility = View.GONE
        bind.llUnbind.visibility = View.GONE
        bind.llSetting.visibility = View.GONE
        bind.llRefresh.visibility = View.VISIBLE
    }

    /**
     * The progress indicator is shown before the suspend call and hidden after it. If onDestroy
     * cancels the scope during the fetch, the coroutine stops when withContext returns, so
     * onShopInfoLoaded never touches a destroyed activity.
     */
    private fun loadShopInfo() {
        launch {
            bind.ivProgress.visibility = View.VISIBLE
            bindUrl = null
            val result = fetchShopInfo()
            onShopInfoLoaded(result)
            bind.ivProgress.visibility = View.GONE
        }
    }

    private fun setupViews() {
        // Type 3 is the same code passed to ThirdPlatformPayDialogFragment.show2; confirming this
        // dialog opens the pay dialog.
        settingDialog = PayInfoDialog(this, 3, PayInfoDialog.ConfirmCallBack {
            showPayDialog()
        })

        bind.autoConfirmLayout.findViewById<TextView>(R.id.item_layout_tv_left)!!.text = getString(R.string.auto_confirm)
        bind.autoConfirmLayout.findViewById<IconFontToggleButton>(R.id.item_layout_cb_right)!!.also {
            // isChecked is set before the listener is attached, so loading the stored value does
            // not trigger a write back to LQKConfiguration.
            it.isChecked = LQKConfiguration.getInstance().isAutoConfirmEnabled()
            it.setOnCheckedChangeListener(AutoConfirmListener)
        }

        ThemeHelper.setThemedBackground(applicationContext, bind.llRefresh, R.drawable.pos_updown_main_state_item_background)
        ThemeHelper.setThemedBackground(applicationContext, bind.autoPrintBarcodeLayout, R.drawable.pos_updown_main_state_item_background)
        ThemeHelper.setThemedBackground(applicationContext, bind.autoConfirmLayout, R.drawable.pos_updown_main_state_item_background)

        bind.autoPrintBarcodeLayout.findViewById<TextView>(R.id.item_layout_tv_left)!!.text = getString(R.string.auto_print_barcode)
        bind.autoPrintBarcodeLayout.findViewById<IconFontToggleButton>(R.id.item_layout_cb_right)!!.also {
            it.isChecked = LQKConfiguration.getInstance().isAutoPrintBarcode()
            it.setOnCheckedChangeListener(AutoPrintListener)
        }

        // Hides the retry row first, so a second tap cannot start another parallel load while this
        // one runs.
        bind.btnRefresh.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            bind.llRefresh.visibility = View.GONE
            loadShopInfo()
        }

        bind.btnPay.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            showPayDialog()
        }
        bind.renew.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            showPayDialog()
        }

        bind.ivShowPayInfo.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            if (!settingDialog!!.isShowing) {
                settingDialog!!.show()
            }
        }

        bind.btnBind.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            // bindUrl may still be null if no successful response has been parsed yet.
            ScanCodeHelper.startScan(this@JDActivity, bindUrl, getString(R.string.scan_code_to_bind))
        }

        ThemeHelper.setThemedBackground(applicationContext, bind.llTermOfValidity, R.drawable.pos_updown_main_state_item_background)
    }

    /**
     * 支付
     */
    fun showPayDialog() {
        // Stores the returned fragment so the receiver can dismiss it once payment succeeds.
        payDialogFragment = ThirdPlatformPayDialogFragment.show2(3, this@JDActivity)
    }

    /**
     * 注册状态接收器
     */
    fun registerStatusReceiver() {
        // Only the PLATFORM_FEE_SUCCESS action is filtered here; the "jd" type check happens in
        // onReceive.
        val intentFilter = IntentFilter()
        intentFilter.addAction("PLATFORM_FEE_SUCCESS")
        registerReceiver(statusReceiver, intentFilter)
    }

    /**
     * The two buttons are mutually exclusive: bind is shown when isBind is false, pay when it is
     * true. If pendingAutoClick is set, the flag is cleared and btnPay is clicked only for isBind
     * == true.
     */
    fun updateAutoConfirmButtons(isBind: Boolean) {
        bind.btnBind.visibility = if (isBind) View.GONE else View.VISIBLE
        bind.btnPay.visibility = if (isBind) View.VISIBLE else View.GONE
        if (pendingAutoClick) {
            pendingAutoClick = false
            if (isBind) {
                bind.btnPay.performClick()
            }
        }
    }

    /**
     * Toggles the note and the validity row together, so they are always both visible or both
     * hidden.
     */
    fun setBindNoteVisible(visible: Boolean) {
        bind.tvBindNote.visibility = if (visible) View.VISIBLE else View.GONE
        bind.llTermOfValidity.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Uses the same one-shot pendingAutoClick rule as updateAutoConfirmButtons but keys it on
     * renew visibility; it still clicks btnPay, not renew.
     */
    fun setRenewButtonVisible(visible: Boolean) {
        bind.renew.visibility = if (visible) View.VISIBLE else View.GONE
        if (pendingAutoClick) {
            pendingAutoClick = false
            if (visible) {
                bind.btnPay.performClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: setupViews and loadShopInfo both use bind.
        bind = setDataBindingContentViewSetCustomTitle(R.layout.activity_jd) as ActivityJdBinding
        CommonUtil.initActivity(this)
        setTitleTextView(R.string.takeout_jd)
        setupViews()
        loadShopInfo()
        // The receiver is registered after the load starts; onDestroy unregisters it, so each
        // create is matched by one unregister.
        registerStatusReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(statusReceiver)
        // Cancels any pending loadShopInfo coroutine so its result is not applied after
        // destruction.
        coroutineScope.cancel()
    }

    fun setBindNote(note: String?) {
        bind.tvBindNote.text = note
    }

    fun setExpireText(text: String?) {
        bind.tvTermOfValidity.text = text
    }

    fun updateSettingDialog(unbound: Boolean) {
        settingDialog!!.setCenterLayoutVisible(unbound)
    }


    /**
     * Hides both toggle rows and the settings area, shows the bind section, and fills the note
     * with the JD platform name.
     */
    fun showUnboundState() {
        bind.autoConfirmLayout.visibility = View.GONE
        bind.autoPrintBarcodeLayout.visibility = View.GONE
        bind.llUnbind.visibility = View.VISIBLE
        bind.llSetting.visibility = View.GONE
        bind.tvBindNote.text = String.format(getString(R.string.takeaway_bind_note), getString(R.string.takeout_jd))
        bind.llBindStatus.setBackgroundColor(ThemeHelper.getThemedColor(applicationContext, R.color.eighth_background_color))
        bind.ivBindStatus.text = resources.getString(R.string.iconfont_disconnect)
        bind.tvBindStatus.setText(R.string.takeaway_unbind)
        bind.llBindStatus.visibility = View.VISIBLE
    }

    /**
     * Used on the unbound path. getString throws if "showRenewalButton" or any other needed key is
     * missing; the catch then clears the note and shows the pay button instead of bind. If
     * "isNeedPay" is absent, only the note visibility changes.
     */
    private fun handleBindExpiry(showInfo: JSONObject, serverTime: Long) {
        try {
            val isShowRenewal = StringUtils.toBoolean(showInfo.getString("showRenewalButton"))
            setBindNoteVisible(isShowRenewal)

            if (showInfo.has("isNeedPay")) {
                val isNeedPay = StringUtils.toBoolean(showInfo.getString("isNeedPay"))
                // When payment is required, the server's chargeInfo replaces the note and the pay
                // button is shown.
                if (isNeedPay) {
                    setBindNote(showInfo.getString("chargeInfo"))
                    updateAutoConfirmButtons(true)
                } else {
                    updateAutoConfirmButtons(false)
                    if (showInfo.has("expireTime")) {
                        val expireTime = StringUtils.toLong(showInfo.getString("expireTime"))
                        // An expireTime of 0 or less counts as lifetime validity. A positive value
                        // is epoch milliseconds, compared with the server's clock rather than the
                        // device's.
                        if (expireTime > 0L) {
                            val dateFormat =
                                SimpleDateFormat(getString(R.string.pos_pos_SimpleDateFormatDay))
                            val formattedExpire = dateFormat.format(Date(expireTime))

                            // Example: expireTime 1000 and serverTime 2000 give the expired
                            // wording plus the renewal hint on a new line. expireTime 3000 would
                            // give the "open until" wording.
                            if (expireTime < serverTime) {
                                val bindNote = String.format(
                                    "%s%s%s%s",
                                    getString(R.string.services_already_exist),
                                    formattedExpire,
                                    getString(R.string.has_expired),
                                    String.format("\n%s", RootApplication.getIxsaliaPreferenceManager().getRenewalHint())
                                )
                                setBindNote(bindNote)
                            } else {
                                val bindNote = String.format(
                                    "%s%s",
                                    getString(R.string.payment_jd_is_open_until),
                                    formattedExpire
                                )
                                setBindNote(bindNote)
                            }
                        } else {
                            setBindNote(getString(R.string.open_and_valid_for_life))
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            setBindNote("")
            updateAutoConfirmButtons(true)
        }
    }

    fun setValidityText(text: String?) {
        bind.tvPayInfoType.text = text
    }

    /**
     * Runs the blocking API call on Dispatchers.IO. Any exception is logged and turned into null,
     * which onShopInfoLoaded treats as a failed load.
     */
    private suspend fun fetchShopInfo(): HashMap<String, Any>? {
        return withContext(Dispatchers.IO) { //IO 线程执行耗时操作
            try {
                ElemeApiClient.getShopInfo(RootApplication.getInstance2())
            } catch (e: Exception) {
                e.printStackTrace()
                TrackLogger.logThrowable(e)
                return@withContext null
            }
        }
    }


    /**
     * Null input shows the retry state and returns. A result that is not true only shows the
     * server message, or a generic failure toast if that message is missing or blank. Otherwise
     * the JD item is parsed and passed to handleServiceStatus.
     */
    fun onShopInfoLoaded(result: HashMap<String, Any>?) {
        bind.ivProgress.visibility = View.GONE
        val result = result ?: run {
            showRefreshState()
            ToastUtils.showText(getString(R.string.get_eleme_shop_fail))
            return
        }

        // result["result"] is turned into a string first, so a Boolean true or the text "true"
        // both pass, depending on StringUtils.toBoolean.
        if (result.containsKey("result") && StringUtils.toBoolean(result["result"].toString())) {
            var item: JSONObject? = null
            // A missing bindInfo and an explicit unbind both set this flag, so either case takes
            // the unbound path in handleServiceStatus.
            var isUnbind = false
            var serverTime = 0L
            try {
                val data = JSONObject(result["data"].toString())

                // 服务器时间
                serverTime = StringUtils.toLong(data.getString("serverTime"))

                val list = data.getJSONObject("list")
                // item is assigned before the later reads. If a later step throws,
                // handleServiceStatus still runs with this item and whatever isUnbind held at that
                // point.
                item = list.getJSONObject("jd")
                bindUrl = item.get("bindUrl").toString()
                item.get("payUrl").toString()

                val isBind = item.getBoolean("isBind")
                if (isBind) {
                    try {
                        val bindInfo = item.getJSONObject("bindInfo")
                        showBoundState(bindInfo)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastUtils.showText(getString(R.string.get_eleme_shop_fail))
                        isUnbind = true
                    }
                } else {
                    showUnboundState()
                    isUnbind = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showText(getString(R.string.get_eleme_shop_fail))
            }
            // Skipped only when parsing failed before the "jd" object was read.
            item?.let { handleServiceStatus(it, serverTime, isUnbind) }
        } else {
            if (result.containsKey("message") && !StringUtils.isBlank(result["message"].toString())) {
                ToastUtils.showText(result["message"].toString())
            } else {
                ToastUtils.showText(getString(R.string.get_eleme_shop_fail))
            }
        }
    }

    /**
     * 更新已绑定京东外卖状态
     */
    private fun showBoundState(bindInfo: JSONObject) {
        // Calendar.DAY_OF_WEEK runs Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
        // Monday=1 to Sunday=7, to match weekDay. For example, Sunday: 1-1=0 becomes 7.
        var week = GregorianCalendar().get(Calendar.DAY_OF_WEEK)
        week -= 1
        if (week == 0) {
            week = 7
        }

        val serviceTimeDays = bindInfo.getJSONArray("serviceTimeDays")
        // If no entry matches today, the method returns here and none of the bound-state views
        // below are updated.
        val weekServiceTime = findServiceDay(serviceTimeDays, week) ?: return
        val isBizTime = isInServiceTime(weekServiceTime)

        val layoutSetting = bind.llSetting.findViewById<View>(R.id.setting_layout)!!
        val stationName = layoutSetting.findViewById<TextView>(R.id.tv_name)!!
        //店铺名称
        stationName.text = bindInfo.getString("stationName")

        //营业状态
        layoutSetting.findViewById<View>(R.id.rl_open)!!.visibility =
            if (isBizTime) View.VISIBLE else View.GONE
        layoutSetting.findViewById<View>(R.id.rl_close)!!.visibility =
            if (isBizTime) View.GONE else View.VISIBLE

        bind.autoConfirmLayout.visibility = View.VISIBLE
        bind.autoPrintBarcodeLayout.visibility = View.VISIBLE
        bind.llUnbind.visibility = View.GONE

        bind.llBindStatus.setBackgroundColor(resources.getColor(R.color.backgroup_green))
        bind.ivBindStatus.text = resources.getString(R.string.iconfont_link_icon)
        bind.tvBindStatus.setText(R.string.takeaway_binded)
        bind.llBindStatus.visibility = View.VISIBLE
        bind.llSetting.visibility = View.VISIBLE
        // Tells ScanCodeHelper that the JD binding is active.
        ScanCodeHelper.updateBindStatus(this@JDActivity, true)
    }

    /**
     * Stores the bound flag in preferences. Any exception from the expiry handlers is logged here
     * and not rethrown, so a bad payload does not crash the screen.
     */
    private fun handleServiceStatus(item: JSONObject, serverTime: Long, isUnbind: Boolean) {
        try {
            if (isUnbind) {
                handleBindExpiry(item, serverTime)
                RootApplication.getIxsaliaPreferenceManager().setJdBound(false)
            } else {
                RootApplication.getIxsaliaPreferenceManager().setJdBound(true)
                updateExpiryInfo(item, serverTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        }
    }

    private fun updateExpiryInfo(item: JSONObject, serverTime: Long) {
        // getString throws if the key is absent. The JSONException goes up to handleServiceStatus,
        // so none of the views below are updated in that case.
        val isShowRenewal = StringUtils.toBoolean(item.getString("showRenewalButton"))
        setBindNoteVisible(isShowRenewal)

        var expireTime: Long = 0
        if (item.has("expireTime")) {
            expireTime = StringUtils.toLong(item.getString("expireTime"))
            // Same rule as handleBindExpiry: 0 or less means permanent, and a past date gets the
            // expired suffix based on serverTime. If "expireTime" is absent, expireTime stays 0
            // and the text is left unchanged.
            if (expireTime > 0L) {
                val dateFormat = SimpleDateFormat(getString(R.string.pos_pos_SimpleDateFormatDay))
                val formattedExpireTime = dateFormat.format(Date(expireTime))
                if (expireTime < serverTime) {
                    setExpireText(
                        String.format(
                            "%s %s",
                            formattedExpireTime, getString(R.string.has_expired)
                        )
                    )
                } else {
                    setExpireText(formattedExpireTime)
                }
            } else {
                setExpireText(getString(R.string.permanent))
            }
        }

        val isShowRenewalButton = if (item.has("showRenewalButton"))
            StringUtils.toBoolean(item.getString("showRenewalButton"))
        else
            false

        // The renew button and the setting dialog's centre layout are driven by the same flag, in
        // opposite directions: the button is visible exactly when the centre layout is hidden.
        setRenewButtonVisible(isShowRenewalButton)

        if (isShowRenewalButton && expireTime > 0L) {
            val calendar = Calendar.getInstance()
            calendar.time = Date(expireTime)
            calendar.add(Calendar.YEAR, 1)
            val oneYearLaterTime = calendar.time.time
            setValidityText("")
        } else {
            setValidityText("")
        }

        updateSettingDialog(!isShowRenewalButton)
    }

    /**
     * Formats the current hour and minute without zero-padding (such as "9:5"). "HH:mm" still
     * parses this, so it compares on the same base date as the parsed start and end times. Returns
     * true at the first part that CalendarUtil.isInRange accepts, and false for an empty list.
     */
    private fun isInServiceTime(weekServiceTime: JSONObject): Boolean {
        val serviceTimeList = weekServiceTime.getJSONArray("serviceTimePartList")
        val sdf = SimpleDateFormat("HH:mm")
        val calendar = Calendar.getInstance()
        val nowDate = sdf.parse("${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE]}")
        for (j in 0 until serviceTimeList.length()) {
            val weekServiceTime: JSONObject = serviceTimeList.getJSONObject(j)
            val beginDate = sdf.parse(weekServiceTime.getString("startTime"))
            val endDate = sdf.parse(weekServiceTime.getString("endTime"))
            if (CalendarUtil.isInRange(nowDate, beginDate, endDate)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first entry whose weekDay equals the given day (1 to 7), or null if none
     * matches. Duplicate entries after the first are ignored.
     */
    private fun findServiceDay(serviceTimeDays: JSONArray, currentDayOfWeek: Int): JSONObject? {
        for (j in 0..serviceTimeDays.length() - 1) {
            val day = serviceTimeDays.getJSONObject(j)
            if (currentDayOfWeek == day.getInt("weekDay")) {
                return day
            }
        }

        return null
    }

    /**
     * Stateless singleton: each toggle writes straight to LQKConfiguration, so the setting
     * persists beyond this screen.
     */
    private object AutoConfirmListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            TrackViewHelper.trackCheckedChanged(buttonView, isChecked)
            LQKConfiguration.getInstance().setAutoConfirm(isChecked)
        }
    }

    /**
     * Works the same way as AutoConfirmListener, but for the auto-print-barcode setting.
     */
    private object AutoPrintListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            TrackViewHelper.trackCheckedChanged(buttonView, isChecked)
            LQKConfiguration.getInstance().setAutoPrintBarcode(isChecked)
        }
    }
}
