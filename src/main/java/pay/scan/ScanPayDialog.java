package pay.scan;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.edittext.ScanGunKeyEventHelper;

import java.util.ArrayList;

import app.pay.OnlinePayDialog;

/**
 * The scan-code pay dialog of the submit-order settlement page (not in the first commit; written from its
 * caller): the app's scan-code dialog {@link OnlinePayDialog} for the page's pay entity, whose paid order
 * number and failed payment go to the page's callback instead of an order handler. The customer's pay code that
 * the till's scanner types into it while its barcode pane asks for it is paid by the barcode pay request.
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
    private final ScanGunKeyEventHelper scanner;

    public ScanPayDialog(ActivityRoot activity, OnlinePayEntity entity, Callback callback) {
        super(activity, entity, null);
        this.callback = callback;
        scanner = new ScanGunKeyEventHelper(activity, new ScanGunKeyEventHelper.ScanListener() {
            @Override
            public void onScanSuccess(String barcode, boolean formatName) {
                payWithBarcode(barcode);
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onFocusable(boolean isFocused) {
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        scanner.handleKeyEvent(event);
        return true;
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
