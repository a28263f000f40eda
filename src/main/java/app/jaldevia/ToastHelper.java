package app.jaldevia;

import androidx.annotation.StringRes;

import com.ixsalia.basic.RootApplication;

public final class ToastHelper {

    /**
     * Appends the key text and the message text to PaymentProcessLog; extend is used to format the
     * message only.
     */
    public static void showMessage(@StringRes int key, @StringRes int message, Object... extend) {
        PaymentProcessLog.INSTANCE.appendLog( getMessageText(key), getMessageText(message, extend));
    }

    public static String getMessageText(@StringRes int message, Object... extend) {
        // With no arguments, plain getString is used, so format specifiers stay as written.
        if (extend == null || extend.length == 0) {
            return RootApplication.getAppResources().getString(message);
        } else {
            return RootApplication.getAppResources().getString(message, extend);
        }
    }

}
