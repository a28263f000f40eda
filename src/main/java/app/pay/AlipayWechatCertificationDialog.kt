/*
 * Shows a full-screen dialog that asks the shop to finish WeChat or Alipay merchant certification.
 * refreshCertification starts the flow. With no network it reports false through showDialog.
 * Otherwise requestCertificationStatus posts the shop id on an IO thread and handles the decrypted
 * reply on the main thread. The reply is saved to the preference manager and, unless msg_no is 1,
 * passed to showCertificationResult, which decides whether to show the dialog and fills in the
 * title, QR image and example link. Each request path ends in one showDialog call that tells the
 * caller whether the dialog became visible.
 */
package app.pay

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Paint
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ixsalia.basic.RootApplication
import com.ixsalia.network.OkHttpUtil
import com.ixsalia.newpay.PayConstant
import com.ixsalia.payment.R
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.HttpClient2
import com.ixsalia.util.numeral.SpanUtil
import com.ixsalia.util.log.Logger2
import app.theme.ThemeHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.Callable

/**
 *
 * 微信、支付宝认证弹框
 *
 */
class AlipayWechatCertificationDialog(context: ComponentActivity, val showDialog: (Boolean) -> Unit) : BaseDialog2(context, R.style.dialog_fullscreenTranslucent) {
    /**
     * Built on the first click of the example link and reused after that.
     */
    private val verificationExampleDialog by lazy {
        VerificationExampleDialog(context)
    }

    init {
        setContentView(R.layout.alipay_wechat_check_certification_dialog)
        setupButtons()
    }

    /**
     * Both buttons only record the click and dismiss; neither calls showDialog.
     */
    @SuppressLint("JavascriptInterface", "CheckResult")
    private fun setupButtons() {
        findViewById<Button>(R.id.btnDealWithLater)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }

        findViewById<Button>(R.id.btnCertificationCompleted)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            dismiss()
        }
    }

    /**
     * 刷新、查询、设置认证界面
     * @param status 0 为微信，其他为支付宝
     */
    fun refreshCertification(status: Int) {
        setCanceledOnTouchOutside(true)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showDialog(false)
        } else {
            // The views are looked up here and may be null, so later steps reach them through safe
            // calls.
            requestCertificationStatus(
                    status == 0, findViewById(R.id.ivQrcode), findViewById(R.id.tvTitle))
        }
    }

    /**
     * Runs only after super.show() in the applying and fallback branches. The isShowing check
     * keeps a second example dialog from opening while one is on screen.
     */
    private fun setupVerificationExample(isWechat: Boolean) {
        findViewById<TextView>(R.id.tvVerificationExample)!!.text = context.getString(R.string.example_of_verification_process)
        findViewById<TextView>(R.id.tvVerificationExample)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            if (!verificationExampleDialog.isShowing) {
                verificationExampleDialog.showExample(isWechat)
            }
        }
        findViewById<TextView>(R.id.tvVerificationExample)!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tvVerificationExample)!!.visibility = View.VISIBLE
    }

    private fun requestCertificationStatus(isWechat: Boolean, imageView: ImageView?, textView: TextView?) {
        val params = HashMap<String, String>()
        val mReceiptsPrinter4MainPrint = RootApplication.getIxsaliaPreferenceManager()
        val shopId = mReceiptsPrinter4MainPrint.shopId
        params["shop_id"] = shopId
        Observable.fromCallable(Callable {
            val `object` = OkHttpUtil().buildContent(params)
            HttpClient2.postDecrypted(`object`, if (isWechat) ServerUrls.instance.wechatApplyResult() else ServerUrls.instance.alipayApplyResult(), 1)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer {
                    var result = false
                    var msgNo = 0
                    var massage = ""
                    var status = ""
                    // A blank reply keeps the defaults: result false and msg_no 0, which leads to
                    // a toast with the default text and showDialog(false).
                    if (!StringUtils.isBlank(it)) {
                        // The JSON getters throw when a key is missing or has the wrong type.
                        // RxJava sends an exception thrown in this consumer to the error consumer,
                        // which logs it and reports false.
                        val dataJsonObject = JSONObject(it)
                        result = dataJsonObject.getBoolean("result")
                        status = dataJsonObject.getString("status")
                        massage = dataJsonObject.getString("message")
                        msgNo = dataJsonObject.getInt("msg_no")
                    }
                    //1=已经认证，无需认证
                    savePreference(msgNo == 1, isWechat)
                    if (msgNo == 1) {
                        showDialog(false)
                    } else showCertificationResult(result, massage, status, isWechat, imageView, textView)
                }, Consumer {
            Logger2.log(it.message ?: it.toString())
            showDialog(false)
        })
    }

    /**
     * isWechat chooses which certified flag is written, and the value stored is the negation of
     * havAuthorize.
     */
    private fun savePreference(havAuthorize: Boolean, isWechat: Boolean) {
        if (isWechat) {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setWechatCertified(!havAuthorize)
        } else {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setAlipayCertified(!havAuthorize)
        }
    }

    private fun showCertificationResult(result: Boolean, massage: String, status: String, isWechat: Boolean, imageView: ImageView?, textView: TextView?) {
        // flag is the value finally passes to showDialog. It stays false on each early return and
        // on confirmed, and becomes true right after super.show().
        var flag = false
        try {

            // A false result shows the server message as a toast, or a channel-specific default
            // when the message is blank, and the dialog stays hidden.
            if (!result) {
                ToastUtils.instance.showText(
                        if (StringUtils.isBlank(massage))
                            if (isWechat)
                                context.getString(R.string.wechat_authentication_information)
                            else
                                context.getString(R.string.ali_authentication_information)
                        else massage
                )
                return
            }
            if (StringUtils.isBlank(status)) {
                return
            }
            saveStatus(status, isWechat)
            var verifiedHtml = if (isWechat)
                context.getString(R.string.wechat_verified)
            else
                context.getString(R.string.alipay_verified)
            // Swaps the literal color="red" attribute in the resource HTML for the themed caveat
            // color as hex; text without that attribute is left unchanged.
            verifiedHtml = verifiedHtml.replace("color=\"red\"", "color=\"" + SpanUtil.HexColor.fromColor(ThemeHelper.getThemedColor(RootApplication.getInstance2(), R.color.caveat_text_color)) + "\"")
            findViewById<TextView>(R.id.tvScanToCertification)!!.text = if (isWechat)
                context.getString(R.string.wechat_scan_to_verify)
            else
                context.getString(R.string.alipay_scan_to_verify)
            // Example: applying with message {"qrcode":"…"} shows the dialog with that QR image;
            // confirmed shows nothing; cancel or any other value shows the dialog with the fixed
            // audit image from PayConstant.
            when (status) {
                "applying" -> {
                    super.show()
                    flag = true
                    // Here the message field itself holds a JSON object. A missing qrcode throws
                    // and is caught below, and because flag is already true the caller is still
                    // told the dialog is visible.
                    val jsonObject = JSONObject(massage)
                    val qrcode: String = jsonObject.getString("qrcode")
                    textView?.text = Html.fromHtml(verifiedHtml)
                    setupVerificationExample(isWechat)
                    loadQrCode(qrcode, imageView)
                }
                "confirmed" -> {
                    flag = false
                }
                else -> {
                    super.show()
                    flag = true
                    loadQrCode(if (isWechat) PayConstant.weixinAuditImageUrl
                    else PayConstant.alipayAuditImageUrl, imageView)
                    textView?.text = Html.fromHtml(verifiedHtml)
                    setupVerificationExample(isWechat)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            showDialog(flag)
        }
    }

    /**
     * Uses the application context, so the load is not tied to this dialog's lifecycle, and
     * decodes at 410 by 410 pixels.
     */
    private fun loadQrCode(url: String, imageView: ImageView?) {
        val requestBuilder = Glide.with(RootApplication.getInstance2()).asBitmap()
        requestBuilder.load(url)
        requestBuilder.override(410, 410).into(QrCodeTarget(imageView))
    }

    /**
     * Keeps cancel, confirmed or applying unchanged and stores any other string, the empty one
     * included, as unknown. Each branch also compares the string itself, so a hash match alone
     * never picks a value.
     */
    fun saveStatus(status: String, isWechat: Boolean) {
        //         applying:认证中 cancel:驳回 confirmed:通过 unknown:未知
        var result = "unknown"
        result = when (status.hashCode()) {
            -1367724422 -> if (status == "cancel") "cancel" else "unknown"
            -804109473 -> if (status == "confirmed") "confirmed" else "unknown"
            1179989428 -> if (status == "applying") "applying" else "unknown"
            else -> "unknown"
        }
        if (isWechat) {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setWechatCheckCertification(result)
        } else {
            val shopDataDao = RootApplication.getIxsaliaPreferenceManager()
            shopDataDao.setAlipayCheckCertification(result)
        }
    }

    /**
     * A null view simply drops the loaded bitmap.
     */
    private class QrCodeTarget(private val view: ImageView?) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view?.setImageBitmap(resource)
        }
    }
}
