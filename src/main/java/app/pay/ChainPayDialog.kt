/*
 * Asks the server whether the shop's WeChat or Alipay verification is finished, and reports
 * through showDialog whether this dialog ended up visible. showIfNetworkAvailable starts the flow.
 * requestStatus posts the shop id on an IO thread and handles the JSON reply on the main thread,
 * where saveFlag records the need-verify flag. A msg_no of 1 ends the flow at once. Otherwise
 * handleResponse may save the status, fill in the themed title and show the dialog.
 */
package app.pay

import android.annotation.SuppressLint
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.theme.ThemeHelper
import com.ixsalia.basic.RootApplication
import com.ixsalia.network.OkHttpUtil
import com.ixsalia.payment.R
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.track.util.TrackViewHelper
import com.ixsalia.ui.dialog.BaseDialog2
import com.ixsalia.util.NetworkUtils
import com.ixsalia.util.HexColor
import com.ixsalia.util.helpers.StringUtils
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.log.Logger2
import com.ixsalia.util.network.HttpClient2
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * showDialog receives true only after this dialog has been shown for a verification that is not
 * yet confirmed.
 */
class ChainPayDialog(context: ComponentActivity,val showDialog:(Boolean)->Unit):BaseDialog2(context,R.style.dialog_fullscreenTranslucent) {
    init {
        setContentView(R.layout.chain_pay_binding_dialog)
        setupCloseButton()
    }

    @SuppressLint("JavascriptInterface", "CheckResult")
    private fun setupCloseButton() {
        // btIKnow only dismisses the dialog, after passing the click to the tracking helper.
        val closeButton: Button = this.findViewById<Button>(R.id.btIKnow)!!
        val onClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                TrackViewHelper.trackViewOnClick(v)
                dismiss()
            }
        }
        closeButton.setOnClickListener(onClickListener)
    }

    /**
     * isWechat picks both the endpoint in ChainPayRequestTask and which pair of preferences is
     * written.
     */
    private fun requestStatus(isWechat:Boolean){
        val map: HashMap<String, String> = HashMap<String, String>()
        map["shop_id"]=RootApplication.getIxsaliaPreferenceManager().shopId
        // The request runs on Schedulers.io(). The reply consumer runs on the main thread because
        // it shows toasts and touches views.
        Observable.fromCallable(ChainPayRequestTask(map,isWechat)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                override  fun accept( s: String?) {
                    var jsonObject: JSONObject? = null

                    var verify: Boolean=false
                    var is_verify:Int=0
                    var message:String=""
                    var status:String=""
                    // A blank reply keeps the defaults, so verify is false and msg_no is 0. The
                    // flag is then saved as needing verification, and handleResponse shows the
                    // fallback toast. A missing key makes the getters throw, and RxJava passes
                    // that to the error consumer below.
                    if (!StringUtils.isBlank(s)) {
                        jsonObject = JSONObject(s)
                        verify=jsonObject.getBoolean("result")
                        status=jsonObject.getString("status")
                        message=jsonObject.getString("message")
                        is_verify = jsonObject.getInt("msg_no")
                    }
                    // Saved before branching so both outcomes update the flag. A msg_no of 1
                    // stores needVerify false, and any other value stores true.
                    saveFlag(is_verify==1,isWechat)

                    if (is_verify == 1) {
                        showDialog.invoke(false)
                    } else {
                        handleResponse(verify,message,status,isWechat)
                    }

                }
            }, object : Consumer<Throwable> {
                // A network or parse failure only logs and reports false, so neither a toast nor
                // the dialog appears.
                override fun accept(throwable: Throwable) {
                    Logger2.error(throwable.message ?: throwable.toString())
                    showDialog.invoke(false)
                }
            })
    }
    /**
     * from 0 means WeChat and any other value means Alipay. When offline, false is reported and no
     * request is made.
     */
    fun showIfNetworkAvailable(from:Int) {
        this.setCanceledOnTouchOutside(true)
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestStatus(from==0)
        } else {
            showDialog(false)
        }
    }
    /**
     * Stores the inverse: isVerify true writes needVerify false.
     */
    private fun saveFlag(isVerify:Boolean, isWechat:Boolean){
        if(isWechat){
            RootApplication.getIxsaliaPreferenceManager().setWechatNeedVerify(!isVerify)
        }else{
            RootApplication.getIxsaliaPreferenceManager().setAlipayNeedVerify(!isVerify)
        }
    }
    /**
     * canEnable is reported in finally, so the caller hears from this method whatever throws. It
     * is true only once super.show() has returned for a non-blank status other than "confirmed".
     */
    private fun handleResponse(verify:Boolean,message:String,status:String,isWechat:Boolean){
        var canEnable:Boolean=false;
        try {
            if(!verify){
                // A blank server message falls back to the provider's own string resource.
                ToastUtils.showText(if(StringUtils.isBlank(message))if(isWechat) context.getString(R.string.wechat_authentication_information)
                else context.getString(R.string.ali_authentication_information) else message)
                canEnable=false;
            }else{
               if(StringUtils.isBlank(status)){
                   canEnable=false
               }else{
                   //更新认证状态；
                   saveStatus(status,isWechat);
                   val tip: String =
                       if(isWechat)context.getString(R.string.chain_mobile_wechat_verified)
                       else context.getString(R.string.chain_mobile_alipay_verified)
                   // Swaps the literal color="red" attribute in the string resource for the themed
                   // caveat colour in hex, matching case, before Html renders it.
                   val replace: String = tip.replace(
                       "color=\"red\"",
                       "color=\"" + HexColor.fromColor(
                           ThemeHelper.getThemedColor(
                               RootApplication.getInstance2(),
                               R.color.caveat_text_color
                           )
                       ) + "\"",false
                   )

                   // For "confirmed" the dialog stays hidden, although the status was already
                   // saved above.
                   if (status.equals("confirmed"))
                       canEnable = false
                   else {
                       super.show()
                       canEnable = true
                       // Failures in this block are caught here, so canEnable stays true because
                       // the dialog is already showing.
                       try {
                           val title = this.findViewById<TextView>(R.id.tvTitle)!!
                           if (title != null) {
                               title.setText(Html.fromHtml(replace))
                           }
                           if (status.equals("applying")) {
                               JSONObject(message).getString("qrcode")
                           }
                       } catch (e: Exception) {

                           e.printStackTrace()
                       }
                   }
               }
            }
        }catch (e:Exception){
            e.printStackTrace()
            canEnable=false
        } finally {
            showDialog(canEnable)
        }
    }
    /**
     * Any status other than cancel, confirmed or applying is stored as "unknown"; for example,
     * "rejected" becomes "unknown".
     */
    fun saveStatus(status:String,isWChat:Boolean){
        var verifyStatus="applying"
        when(status){
            "cancel"->verifyStatus="cancel"
            "confirmed"->verifyStatus="confirmed"
            "applying"->verifyStatus="applying"
            else->verifyStatus="unknown"
        }
        if(isWChat){
            RootApplication.getIxsaliaPreferenceManager().setWechatVerifyStatus(verifyStatus)
        }else{
            RootApplication.getIxsaliaPreferenceManager().setAlipayVerifyStatus(verifyStatus)
        }
    }

    /**
     * Runs synchronously inside fromCallable, so it belongs off the main thread. buildContent
     * serialises the map, which is then posted to the apply-result URL of the chosen provider.
     */
    class ChainPayRequestTask(private val map: HashMap<String, String>,private val isWechat:Boolean) : Callable<String> {
        override fun call(): String {
            val content = OkHttpUtil().buildContent(map)

            return HttpClient2.postDecrypted(
                content,
               if(isWechat) ServerUrls.wechatApplyResult() else ServerUrls.alipayApplyResult(),
                1
            )

        }
    }
}
