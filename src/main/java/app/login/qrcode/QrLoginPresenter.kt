/*
 * Drives the QR-code login on the login screen and its switch to phone and password login. The
 * init block wires the tabs and buttons, or for brand and chain stores shows only the password
 * form and turns polling off. startQrcodePolling requests a fresh code image, whose content sets
 * uuid through handleScanResult. It then starts a DelayedTimer with a 5 second period and a two
 * minute timeout that posts uuid and the last status. consume stores each returned status,
 * switches between the request and confirm panels, and on agreement fills the credentials and
 * calls the activity's login.
 */
package app.login.qrcode

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.text.Html
import android.view.View
import app.pay.brand.BrandManage
import app.theme.ThemeHelper
import com.ixsalia.diamond.R
import com.ixsalia.login.view.LoginActivity
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.setting.ScanOrderMarketingWebActivity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.util.DelayedTimer
import com.ixsalia.util.QrCodeUtil
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.SpanUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class QrLoginPresenter(
    val context: LoginActivity,
    val content: LoginActivity.LoginViews
) {

    /**
     * Status strings compared against the status field of a query response in consume.
     */
    private val NOT_SCAN = "NOT_SCAN"
    private val ALREADY_SCAN = "ALREADY_SCAN"
    private val AGREE_LOGIN = "AGREE_LOGIN"
    private val DISAGREE_LOGIN = "DISAGREE_LOGIN"
    private val QRCODE_EXPIRE = "QRCODE_EXPIRE"
    /**
     * handleScanResult accepts only content made of this prefix, then login.action?, then uuid=
     * followed directly by the UUID, for example the prefix plus
     * login.action?uuid=01234567-89ab-cdef-0123-456789abcdef.
     */
    private val SCHEME_PREFIX = "sabao://"
    private val LOGIN_ACTION_PREFIX = "login.action?"
    private val UUID_PARAM_PREFIX = "uuid="
    /**
     * Lower-case hex in 8-4-4-4-12 groups only; matches() needs the whole string, so anything
     * after the UUID, such as another parameter, makes it invalid.
     */
    private val UUID_PATTERN = Pattern.compile("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")

    /**
     * Empty until the first answer, then the status stored by the previous consume; produce posts
     * it back with each poll, and a refresh does not reset it.
     */
    var status = ""
    /**
     * Written only by handleScanResult and only with a value that passes isValidUuid, so a
     * rejected code leaves the previous uuid in place.
     */
    var uuid = ""
        private set
    /**
     * Read once at construction; when true the scan mode is never offered and startQrcodePolling
     * returns at once.
     */
    private val isSingleSpecStore = BrandManage.getInstance().isBrandStore || BrandManage.getInstance().isChainStore
    /**
     * Shared by every poll request; fetchQrcodeResult creates its own client instead.
     */
    val httpClient: NetworkClient = NetworkClient()
    val timer: DelayedTimer = DelayedTimer()
    /**
     * Codes handed in by setPendingScanCodes; only the first one is used, when the user switches
     * to the password tab.
     */
    private var pendingScanCodes: ArrayList<String>? = null

    init {
        if (isSingleSpecStore) {
            content.llLoginModeSwitch.visibility = View.GONE
            content.icLoginPassword.visibility = View.VISIBLE
            content.icLoginScan.visibility = View.GONE
        } else {
            content.llLoginModeSwitch.visibility = View.VISIBLE
            content.llAccountLogin.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                AppUpdater(context).showLoginView()
            }
            content.tvSwitchLoginPassword.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                content.icLoginPassword.visibility = View.VISIBLE
                content.icLoginScan.visibility = View.GONE
                // Polling stops while the password form is shown; switching back to scan starts it
                // again with a new code.
                timer.cancel()
                applyPendingScan()
                switchLoginMode(true)
            }
            content.tvSwitchLoginScan.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                content.icLoginScan.visibility = View.VISIBLE
                content.icLoginPassword.visibility = View.GONE
                startQrcodePolling()
                switchLoginMode(false)
            }
            // Scan is the initial tab, but no polling starts here; it starts only when
            // startQrcodePolling is called.
            switchLoginMode(false)
            content.rlRefreshQrcode.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                content.rlRefreshQrcode.visibility = View.GONE
                startQrcodePolling()
            }
            content.tvReturnScan.setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                content.rlRefreshQrcode.visibility = View.GONE
                showRequestLogin()
            }
            // Replaces the literal red color attribute in the string resource with the themed
            // caveat color before the HTML is parsed, so the highlighted part follows the theme.
            val openCashierAssistantText = context.getString(R.string.open_cashier_assistant)
                .replace(
                    "color=\"red\"",
                    "color=\"${SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.caveat_text_color))}\""
                )
            content.tvScanTip.text = Html.fromHtml(
                openCashierAssistantText
            )
        }

        // Both marketing controls are wired in either store mode.
        content.tvOpenMarketing.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            openMarketingPage()
        }
        content.btnOpenMarketing.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            openMarketingPage()
        }
    }

    /**
     * Blocking, so it is only run on the IO scheduler from loadQrcodeImage; the URL goes through
     * client.encode and parseQrcodeResponse posts the result.
     */
    private fun fetchQrcodeResult(): LqkResponse {
        val client = NetworkClient()
        val strResult = client.encode(ServerUrls.instance.getQrcodeApi())
        return parseQrcodeResponse(strResult, client)
    }

    @SuppressLint("CheckResult")
    private fun loadQrcodeImage() {
        try {
            content.loading.visibility = View.VISIBLE
            Observable.fromCallable(Callable {
                fetchQrcodeResult()
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<LqkResponse> { result ->
                    if (result.isResult && result.message.isNotEmpty()) {
                        // Polls that run before a first uuid is parsed get a failed response from
                        // produce, which consume ignores.
                        handleScanResult(result.message)
                        val bmp = QrCodeUtil.createQrCode(
                            result.message,
                            540,
                            ThemeHelper.getThemedColor(context, com.ixsalia.db.R.color.main_text_color)
                        )
                        bmp?.let { content.ivQrcode!!.setImageBitmap(it) }
                    }
                    content.loading.visibility = View.GONE
                }, Consumer<Throwable> {
                    content.loading.visibility = View.GONE
                })
        } catch (e: Exception) {
        }
    }

    /**
     * Copied to a local so the null check, the size check and the index read all see the same
     * list.
     */
    private fun applyPendingScan() {
        val pendingScanCodes = pendingScanCodes
        if (pendingScanCodes != null && pendingScanCodes.size > 0) {
            fillPhone(pendingScanCodes[0])
        }
    }

    /**
     * Goes back from the confirm panel to the code panel and starts over with a new code and a
     * fresh timer.
     */
    private fun showRequestLogin() {
        content.llConfirmLogin.visibility = View.GONE
        content.llRequestLogin.visibility = View.VISIBLE
        startQrcodePolling()
    }

    private fun openMarketingPage() {
        context.startActivity(Intent(context, ScanOrderMarketingWebActivity::class.java))
    }

    /**
     * The image request is issued first and finishes asynchronously; the previous timer is
     * cancelled before the new one starts, so an older poll loop does not keep running beside it.
     */
    fun startQrcodePolling() {
        if (isSingleSpecStore) return
        loadQrcodeImage()
        timer.cancel()
        timer.startWithTimeout(
            5, TimeUnit.SECONDS,
            object : DelayedTimer.PollCallback<LqkResponse> {
                // Called when the timer ends; post runs the overlay change on the UI thread
                // whatever thread the timer calls from.
                override fun complete() {
                    timer.cancel()
                    content.rlRefreshQrcode.post {
                        content.rlRefreshQrcode.visibility = View.VISIBLE
                    }
                }

                override fun produce(): LqkResponse {
                    // Without a parsed uuid no request is made.
                    if (uuid.isEmpty()) {
                        return LqkResponse(false, 0, context.getString(R.string.parsing_exception))
                    }

                    val url = ServerUrls.instance.queryApi()
                    val params = HashMap<String, String>()
                    params["uuid"] = uuid
                    params["status"] = status

                    val resultStr = httpClient.postForm(params, url, 1)
                    return parseLoginResponse(resultStr)
                }

                @SuppressLint("SetTextI18n")
                override fun consume(result: LqkResponse) {
                    // Failed responses, whether from an empty uuid, a blank reply or a server
                    // error, change neither status nor the panels.
                    if (result.isResult && result.message.isNotEmpty()) {
                        val responseJSON = JSONObject(result.message)
                        // Stored before branching, so a value with no branch here, such as
                        // NOT_SCAN, is still sent on the next poll.
                        status = responseJSON.getString("status")

                        when (status) {
                            AGREE_LOGIN -> {
                                // Polling stops once login is granted, before the credentials are
                                // used.
                                timer.cancel()
                                autoLogin(responseJSON)
                            }

                            ALREADY_SCAN -> {
                                content.tvConfirmSuccess.visibility = View.GONE
                                content.tvReturnScan.visibility = View.VISIBLE
                                showLoginInfo(responseJSON)
                            }

                            // Refusal and expiry both restart with a new code rather than ending
                            // the scan flow.
                            DISAGREE_LOGIN -> {
                                showRequestLogin()
                            }

                            QRCODE_EXPIRE -> {
                                showRequestLogin()
                            }
                        }
                    }
                }
            }, 2 * 60 * 1000, System.currentTimeMillis()
        )
    }

    fun showConfirmLogin() {
        content.llConfirmLogin.visibility = View.VISIBLE
        content.llRequestLogin.visibility = View.GONE
    }

    /**
     * Also hides the mode switch and stops polling, leaving the password form as the only way in.
     */
    fun showPasswordLogin() {
        content.icLoginPassword.visibility = View.VISIBLE
        content.icLoginScan.visibility = View.GONE
        content.llLoginModeSwitch.visibility = View.GONE
        timer.cancel()
    }

    /**
     * Missing fields become empty strings, so the label can show just the full-width comma.
     */
    private fun showLoginInfo(responseJSON: JSONObject) {
        val shopName = responseJSON.optString("shop_name", "")
        val username = responseJSON.optString("employee_name", "")
        content.tvLoginInfo.text = "$shopName，$username"
        showConfirmLogin()
    }

    /**
     * Normalizes a raw query reply. A true result with data yields the data string as a successful
     * message. A server failure yields its non-empty message. Blank input, a missing field or a
     * parse error yields a localized error text. Example:
     * {"result":true,"data":{"status":"ALREADY_SCAN"}} gives a success whose message consume
     * parses again as JSON.
     */
    private fun parseLoginResponse(response: String): LqkResponse {
        try {
            if (StringUtils.isBlank(response)) {
                return LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
            }
            val jsonObject = JSONObject(response)
            // A missing or false result falls through to the message branch.
            return if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                if (jsonObject.has("data")) {
                    val data = jsonObject.getString("data")
                    LqkResponse(true, 0, data)
                } else {
                    LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                }
            } else {
                if (jsonObject.has("message")) {
                    val msg = jsonObject.getString("message")
                    if (msg.isNotEmpty()) {
                        LqkResponse(false, 0, msg)
                    } else {
                        LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                    }
                } else {
                    LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return LqkResponse(false, 0, context.getString(R.string.parsing_exception))
        }

    }

    /**
     * Same shape as parseLoginResponse, except that it posts the encoded request itself and data
     * must be an object holding QRCode; a missing QRCode key throws and becomes the parsing error.
     */
    private fun parseQrcodeResponse(
        response: String,
        client: NetworkClient
    ): LqkResponse {
        try {
            if (StringUtils.isBlank(response)) {
                return LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
            }
            val resultStr = client.post(response, 1)
            if (StringUtils.isBlank(resultStr)) {
                return LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
            }
            val jsonObject = JSONObject(resultStr)
            return if (jsonObject.has("result") && jsonObject.getBoolean("result")) {
                if (jsonObject.has("data")) {
                    val data = jsonObject.getJSONObject("data").getString("QRCode")
                    LqkResponse(true, 0, data)
                } else {
                    LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                }
            } else {
                if (jsonObject.has("message")) {
                    val msg = jsonObject.getString("message")
                    if (msg.isNotEmpty()) {
                        LqkResponse(false, 0, msg)
                    } else {
                        LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                    }
                } else {
                    LqkResponse(false, 0, context.getString(com.ixsalia.db.R.string.request_failed))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return LqkResponse(false, 0, context.getString(R.string.parsing_exception))
        }

    }

    /**
     * The info is shown first; a missing phone or password then throws before either field is
     * filled or login is called.
     */
    private fun autoLogin(responseJSON: JSONObject) {
        showLoginInfo(responseJSON)
        val phone = responseJSON.getString("phone")
        val password = responseJSON.getString("password")
        content.etPhone.setText(phone)
        content.etPassword.setText(password)
        context.login(phone, password)
        content.tvConfirmSuccess.visibility = View.VISIBLE
        content.tvReturnScan.visibility = View.GONE
    }

    /**
     * A blank code clears the phone and focuses it; otherwise the phone is set and the password
     * cleared, so the password has to be typed for that phone.
     */
    fun fillPhone(code: String?) {
        if (StringUtils.isBlank(code)) {
            content.etPhone.setText("")
            content.etPhone.requestFocus()
        } else {
            content.etPhone.setText(code)
            content.etPassword.setText("")
        }
    }

    /**
     * Styles the two tabs as exclusive: the selected one is bold, in the main color and has its
     * indicator visible, and the other is normal, in the info color and has its indicator
     * invisible but still taking space.
     */
    private fun switchLoginMode(passwordSelected: Boolean) {
        content.tvSwitchLoginPassword.isSelected = passwordSelected
        content.tvSwitchLoginScan.isSelected = !passwordSelected
        content.loginPasswordIndicator.visibility = if (passwordSelected) View.VISIBLE else View.INVISIBLE
        content.loginScanIndicator.visibility = if (passwordSelected) View.INVISIBLE else View.VISIBLE
        content.tvSwitchLoginPassword.setTypeface(null, if (passwordSelected) Typeface.BOLD else Typeface.NORMAL)
        content.tvSwitchLoginScan.setTypeface(null, if (passwordSelected) Typeface.NORMAL else Typeface.BOLD)
        ThemeHelper.setThemedBackground(context, content.loginPasswordIndicator, com.ixsalia.db.R.color.main_text_color)
        ThemeHelper.setThemedBackground(context, content.loginScanIndicator, com.ixsalia.db.R.color.main_text_color)
        ThemeHelper.setThemedTextColor(
            context, content.tvSwitchLoginPassword,
            if (passwordSelected) com.ixsalia.db.R.color.main_text_color
            else com.ixsalia.db.R.color.info_text_color
        )
        ThemeHelper.setThemedTextColor(
            context, content.tvSwitchLoginScan,
            if (passwordSelected) com.ixsalia.db.R.color.info_text_color
            else com.ixsalia.db.R.color.main_text_color
        )
    }

    /**
     * Keeps the list as passed; null or an empty list means nothing is prefilled.
     */
    fun setPendingScanCodes(codes: ArrayList<String>?) {
        pendingScanCodes = codes
    }

    /**
     * Checks each part in turn and returns silently at the first mismatch. Example: the prefix
     * plus login.action?uuid= plus a valid UUID sets uuid, while login.action?id=… or an
     * upper-case UUID leaves it unchanged.
     */
    fun handleScanResult(scanContext: String) {
        if (scanContext.isEmpty()) {
            return
        }
        if (!scanContext.startsWith(SCHEME_PREFIX)) {
            return
        }
        val actionPart = scanContext.substring(SCHEME_PREFIX.length)
        if (!actionPart.startsWith(LOGIN_ACTION_PREFIX)) {
            return
        }
        val parameterPart = actionPart.substring(LOGIN_ACTION_PREFIX.length)
        if (!parameterPart.startsWith(UUID_PARAM_PREFIX)) {
            return
        }
        val candidateUuid = parameterPart.substring(UUID_PARAM_PREFIX.length)
        if (isValidUuid(candidateUuid)) {
            uuid = candidateUuid
        }
    }

    fun isValidUuid(uuid: String): Boolean {
        return UUID_PATTERN.matcher(uuid).matches()
    }
}
