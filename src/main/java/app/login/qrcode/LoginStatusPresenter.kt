/*
 * Asks the server for the account's cloud service status and routes the answer to one of the
 * LoginStatusView callbacks. checkServiceStatus runs ServiceStatusTask on the IO scheduler, then
 * on the main thread turns a successful response into an AccountEntity. On failure it toasts the
 * server message and builds a fallback entity. The entity's status, and for some statuses whether
 * its phone is empty, picks the callback. Thrown errors reach ErrorConsumer, which shows a fixed
 * toast and calls no view method.
 */
package app.login.qrcode

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ixsalia.diamond.R
import com.ixsalia.network.NetworkClient
import com.ixsalia.pos.core.ServerUrls
import com.ixsalia.pos.model.entity.AccountEntity
import com.ixsalia.util.helpers.JsonUtils2
import com.ixsalia.util.helpers.ToastUtils
import com.ixsalia.util.network.model.LqkResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * 处理是否第一次登录并显示相关提示
 * */
class LoginStatusPresenter(val view: LoginStatusView) {

    @SuppressLint("CheckResult")
    fun checkServiceStatus() {
        Observable.fromCallable(ServiceStatusTask).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<LqkResponse> {
                val response = if (it.isSuccess) {
                    // An exception thrown inside this consumer, including the !! on a null parse
                    // result, is passed by RxJava to ErrorConsumer instead of crashing.
                    JsonUtils2.fromJson(it.message, AccountEntity::class.java)!!
                } else {
                    ToastUtils.instance.showText(it.message)
                    AccountEntity("", "", -1, -1L, -1L, -1L)
                }
                // A status that matches none of these branches calls no view method, so the screen
                // is left as it is.
                when (response.status) {
                    0 -> {
                        if (TextUtils.isEmpty(response.phone))
                            view.showNewAccount(response)
                        else
                            view.showAccount(response)
                    }

                    1 -> {
                        view.showAccount(response)
                    }
                    3 -> view.showServiceStopped()
                    // Status 2 splits on the phone: an empty phone shows the expired message, any
                    // other phone the stopped one.
                    2 -> {
                        if (TextUtils.isEmpty(response.phone))
                            view.showServiceExpired()
                        else
                            view.showServiceStopped()
                    }
                }

            }, ErrorConsumer)
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtils.instance.showResource(R.string.pos_toast_cloud_service_status_error)
        }
    }

    /**
     * Blocks on whatever thread calls it, which checkServiceStatus sets to IO; the request is sent
     * with an empty parameter map.
     */
    private object ServiceStatusTask : Callable<LqkResponse> {
        override fun call(): LqkResponse {
            val params = HashMap<String, Any>();
            val httpClient = NetworkClient();
            return httpClient.request(
                httpClient.buildParams(params), ServerUrls.instance.cloudServiceCheck(),
                1
            );
        }
    }
}
