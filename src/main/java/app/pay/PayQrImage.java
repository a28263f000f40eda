package app.pay;

import android.content.Context;
import android.os.Handler;

/**
 * The QR code image of one payment round: made for the pay dialog's context and the order's
 * handler that the paid result goes to.
 */
public class PayQrImage {
    private final Context context;
    private final Handler handler;

    public PayQrImage(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
}
