/*
 * Opens the app's online pay dialog for one order and turns its callbacks into PayCallback calls.
 * The channel comes from the entity's payment code: 5 gives WeChat and any other code gives
 * Alipay. Success, whether direct or through a finished status, dismisses the dialog before it is
 * reported. Errors are reported without dismissing, and a cancel only dismisses without telling
 * the callback.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.ixsalia.entity.OnlinePayEntity;
import com.ixsalia.newpay.NewOnlinePayDialog;
import com.ixsalia.newpay.PayConstant;

/**
 * Takes one online payment (not in the first commit; written from its caller, the order details screen's
 * change of payment): the app's online pay dialog (scan the customer's code or show the shop's QR code) for
 * the order and amount of the pay entity; the callback hears the payment's success or error.
 */
public class PayDialog {

    public interface PayCallback {
        String getDescription();

        void onProgress(long lDuration, boolean show);

        void onQrCode(Bitmap qrCode);

        void onQrText(String qrText);

        void onError(int errorCode, String errorMessage);

        void onSuccess(String cardNo);
    }

    private final Activity activity;
    private final OnlinePayEntity payEntity;
    private final PayCallback callback;

    public PayDialog(Activity activity, OnlinePayEntity payEntity, PayCallback callback) {
        this.activity = activity;
        this.payEntity = payEntity;
        this.callback = callback;
    }

    /**
     * The activity must be a FragmentActivity, because its fragment manager hosts the dialog.
     */
    public void show() {
        // The two modes are OR-ed together, so the dialog offers both scanning the customer's code
        // and showing the shop's QR code.
        NewOnlinePayDialog dialog = new NewOnlinePayDialog(activity, PayConstant.BARCODE | PayConstant.QRCODE);
        String description = callback.getDescription();
        dialog.showPayDialog(payEntity.getPayment() == 5 ? "WECHAT" : "ALIPAY", description == null ? "" : description, payEntity,
                new com.ixsalia.newpay.PayCallback() {
                    @Override
                    public void onPayResult(String result) {
                        dialog.dismissAllowingStateLoss();
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onPayError(String code, String message) {
                        int errorCode;
                        try {
                            // Codes that are not integers, such as "E01", become -1, the same code
                            // a failed final status reports.
                            errorCode = Integer.parseInt(code);
                        } catch (NumberFormatException e) {
                            errorCode = -1;
                        }
                        callback.onError(errorCode, message);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onPayStatus(boolean isFinish, boolean isSuccess, int isNeedRefresh, String message) {
                        // Statuses before the finish are ignored; a finished one reports its
                        // message either as the success result or as an error with code -1.
                        if (isFinish) {
                            dialog.dismissAllowingStateLoss();
                            if (isSuccess) {
                                callback.onSuccess(message);
                            } else {
                                callback.onError(-1, message);
                            }
                        }
                    }
                }, ((FragmentActivity) activity).getSupportFragmentManager(), "PayDialog");
    }
}
