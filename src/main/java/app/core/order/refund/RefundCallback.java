package app.core.order.refund;

import androidx.annotation.NonNull;

import com.ixsalia.util.network.model.LqkResponse;

import app.pay.refund.CombinedResponseCallback;

/**
 * The order details screen's answer to an online refund (not in the first commit; written from its caller):
 * refunded (onSuccess), refused (onFail), result not known yet (onUnknownResult; finished once no more queries
 * follow), still running (onProgress). asResponseCallback takes the refund service's answers as the app's refund
 * callbacks give them (as the return pay state task reads them): onError carries a done refund, onSuccess a refused
 * one, onResult one not known yet, onCancel one still running.
 */
public abstract class RefundCallback {

    public abstract void onSuccess(@NonNull LqkResponse response);

    public abstract void onFail(@NonNull LqkResponse response);

    public abstract void onUnknownResult(@NonNull LqkResponse response, boolean finished);

    public abstract void onProgress(@NonNull LqkResponse response);

    public CombinedResponseCallback asResponseCallback() {
        return new CombinedResponseCallback() {
            @Override
            public void onSuccess(@NonNull LqkResponse response) {
                onFail(response);
            }

            @Override
            public void onError(@NonNull LqkResponse response) {
                RefundCallback.this.onSuccess(response);
            }

            @Override
            public void onResult(@NonNull LqkResponse response, boolean finished) {
                onUnknownResult(response, finished);
            }

            @Override
            public void onCancel(@NonNull LqkResponse response) {
                onProgress(response);
            }
        };
    }
}
