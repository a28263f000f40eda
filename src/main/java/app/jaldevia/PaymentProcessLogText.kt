package app.jaldevia

import com.ixsalia.basic.RootApplication

/** The fixed words of the payment log (its tags) in the app's language. */
object PaymentProcessLogText {
    @JvmStatic
    fun getMessageText(resId: Int): String = RootApplication.getApplication().getString(resId)
}
