/*
 * Shows a full-screen cloud service notice with three ways out: binding a phone by SMS, opening
 * the fee purchase screen, or closing after a server check. The content text embeds the given
 * AccountEntity's checkTime as a formatted date. The red and blue colors in the HTML markup are
 * swapped for themed colors before Html.fromHtml renders it. Closing runs CheckCallable on an IO
 * thread. Back on the main thread, it compares the server's checkTime and currentTime and
 * dismisses and invokes callBack only when the current time is still before the check time.
 */
package com.ixsalia.cloudservicefee.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.text.Html
import android.widget.TextView
import com.ixsalia.basic.RootApplication
import com.ixsalia.cloudservicefee.CloudServiceFeeActivity
import com.ixsalia.cloudservicefee.CloudServiceSmsActivity
import com.ixsalia.db.R
import com.ixsalia.db.util.CalendarUtil
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.model.entity.AccountEntity
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.ActivityRoot
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import com.ixsalia.util.numeral.SpanUtil
import app.theme.ThemeHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.Callable

class CloudServiceTipDialog (val mContext: ActivityRoot, private val cloudServiceCheck: AccountEntity, val callBack: () -> Unit): BaseDialog2(mContext, R.style.dialog_fullscreenTranslucent) {

    /**
     * initViews must run after setContentView, or its findViewById calls find no views and the !!
     * operators throw.
     */
    init {
        setContentView(com.ixsalia.diamond.R.layout.dialog_cloud_service_tip)
        initViews()
    }

    @SuppressLint("CheckResult")
    private fun requestStatusCheck() {
        Observable.fromCallable(CheckCallable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.isResult) {
                        val jsonObject = JSONObject(it.message)
                        // A missing field falls back to -1, so if both are missing, -1 >= -1 holds
                        // and the limit toast is shown instead of closing.
                        val checkTime = if(jsonObject.has("checkTime")) jsonObject.getLong("checkTime") else -1L
                        val currentTime = if(jsonObject.has("currentTime")) jsonObject.getLong("currentTime") else -1L
                        // Example: currentTime 1000 with checkTime 2000 closes the dialog, while
                        // currentTime 2000 with checkTime 2000 shows the limit toast and keeps the
                        // dialog open.
                        if (currentTime >= checkTime) {
                            ToastUtils.showResource(com.ixsalia.diamond.R.string.pos_toast_cloud_service_limit_login)
                        } else if (isShowing) {
                            dismiss()
                            callBack()
                        }
                    } else {
                        // When the response reports failure, its message is shown as the toast
                        // text.
                        ToastUtils.showText(it.message)
                    }
                }, ErrorConsumer)
    }

    private fun initViews() {

        findViewById<TextView>(com.ixsalia.diamond.R.id.tvAuth)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            RootApplication.getIxsaliaPreferenceManager().userPhone.let {
                CloudServiceSmsActivity.toAuthBindPhone(mContext, it, false, "toAuthBindPhone")
                dismiss()
            }
        }

        findViewById<TextView>(com.ixsalia.diamond.R.id.tvNoBuyRecord)!!.apply {
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                TrackViewHelper.trackViewOnClick(it)
                Intent(mContext, CloudServiceFeeActivity::class.java).apply {
                    mContext.startActivity(this)
                    dismiss()
                }
            }
        }
        // The string resource holds HTML. Its literal color="red" attribute is replaced with the
        // themed caveat color in hex. The result then serves as a format string whose argument is
        // checkTime, formatted with the default date pattern.
        String.format(context.getString(com.ixsalia.diamond.R.string.pos_text_dialog_cloud_service_content).replace("color=\"red\"", "color=\"${
            SpanUtil.HexColor.fromColor(
                ThemeHelper.getThemedColor(
                    context.applicationContext,
                    R.color.caveat_text_color
                )
            )
        }\""), CalendarUtil.formatDate(Date(cloudServiceCheck.checkTime), CalendarUtil.DEFAULT_FORMAT)).let {
            findViewById<TextView>(com.ixsalia.diamond.R.id.tvDialogCloudServiceContent)!!.apply {
                text = Html.fromHtml(it)
            }
        }
        // Same color substitution for color="blue", but this text takes no format arguments.
        context.getString(com.ixsalia.diamond.R.string.pos_text_dialog_cloud_service_tip_one).replace("color=\"blue\"", "color=\"${
            SpanUtil.HexColor.fromColor(
				ThemeHelper.getThemedColor(
					context.applicationContext,
					R.color.azure_radiance_101
				)
			)
        }\"").let {
            findViewById<TextView>(com.ixsalia.diamond.R.id.tvDialogCloudServiceTipOne)!!.apply {
                text = Html.fromHtml(it)
            }
        }

        findViewById<TextView>(com.ixsalia.diamond.R.id.tvClose)!!.setOnClickListener {
            TrackViewHelper.trackViewOnClick(it)
            requestStatusCheck()
        }
    }

    /**
     * Sends an empty parameter map to the cloud service check URL. The request runs synchronously
     * inside call, which is why requestStatusCheck subscribes it on the IO scheduler.
     */
    private object CheckCallable: Callable<LqkResponse> {
        override fun call(): LqkResponse {
            val uriParams = HashMap<String, Any>()
            NetworkClient().apply {
                return ( request(buildParams(uriParams), ServerUrls.cloudServiceCheck(), 1))
            }
        }
    }

    /**
     * Request errors are only printed, so a failed check leaves the dialog open without any toast.
     */
    private object ErrorConsumer: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
}
