package pay.scan;

import android.graphics.Bitmap;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;

import app.pay.OnlinePayDialog;

/**
 * The scan-code pay dialog of the submit-order settlement page (not in the first commit; written from its
 * caller): the app's scan-code dialog {@link OnlinePayDialog} for the page's pay entity, whose paid order
 * number and failed payment go to the page's callback instead of an order handler.
 */
public class ScanPayDialog extends OnlinePayDialog {

    public interface Callback {
        void onSwitchPayment(long payType, boolean isSecondPayment);

        void onPaySuccess(String orderNo);

        void onCreateQrcode(Bitmap bitmap);

        void onSwitchOrderNo(String memo);

        void onPayFailed(int code, String message);

        String getPaidOrderNo();
    }

    private final Callback callback;
    private ArrayList<PrintContent> printContents;

    public ScanPayDialog(ActivityRoot activity, OnlinePayEntity entity, Callback callback) {
        super(activity, entity, null);
        this.callback = callback;
    }

    /** Shows the dialog; the page asks for its large form (1) on a large screen, which is the same dialog. */
    public void showDialog(int size) {
        show();
    }

    /** The slip of the pay code that the page built for printing. */
    public void setPrintContents(ArrayList<PrintContent> printContents) {
        this.printContents = printContents;
    }

    @Override
    public void confirm(String result) {
        resetPayState();
        if (payTask != null) {
            payTask.release();
        }
        if (!isActive() || !validateOrder(result)) {
            return;
        }
        dismiss();
        callback.onPaySuccess(result);
    }

    @Override
    public synchronized void showResult(int resultCode, String msg1, String msg2, int payment) {
        super.showResult(resultCode, msg1, msg2, payment);
        if (resultCode == 40004) {
            callback.onPayFailed(resultCode, msg1);
        }
    }
}
