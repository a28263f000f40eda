/*
 * Shows a dialog for a pending order whose send failed, and lets the user resend it, finish it, or
 * cancel. showPendingOrder must run before any button is pressed, because every click handler
 * reads pendingOrder. The confirm button either passes the order to the confirm relay or resends
 * it through TableUtils.resend under a 60-second timeout. Results from the resend callback or the
 * status relay both go through handleResult. After a delay, handleResult notifies the
 * StatusCallback and hides the loading dialog. It then closes the dialog on success, or shows a
 * retry toast on failure.
 */
package com.ixsalia.opentable.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.opentable.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog2;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.helpers.ToastUtils;

import com.jakewharton.rxrelay2.PublishRelay;

public class ResendDialog extends BaseDialog2 {

    private TextView errorMessageView;
    private LoadingDialog loadingDialog;
    private StatusCallback callback;
    /**
     * Receives the pending order when confirm is pressed for error code 2002 or 2007; it is set by
     * setCallbacks, which must run before that case.
     */
    private PublishRelay<PosOrderEntity> confirmConsumer;
    /**
     * Each Boolean emitted here is treated as a resend result and goes through handleResult.
     */
    private PublishRelay<Boolean> statusConsumer;
    private PosOrderEntity pendingOrder;
    /**
     * Subscription to statusConsumer; setCallbacks disposes the previous one before subscribing
     * again, so repeated calls keep one subscription live.
     */
    private io.reactivex.disposables.Disposable disposable;
    private TimeoutScheduler timeoutTimer = new TimeoutScheduler();
    private Handler timeoutHandler;
    private Context context;

    // 构造函数
    public ResendDialog(@NonNull Context context) {
        super(context, R.style.pos_dialog);
        loadingDialog = null;
        this.context = context;
        setContentView(R.layout.resend_dialog);
        initTimeoutHandler();
        errorMessageView = findViewById(R.id.tv_error_message);

        // With settlement required and error code 3004, the user must confirm first; otherwise the
        // outcome is toasted and the dialog closes at once.
        findViewById(R.id.next_step).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            if (TableUtils.isSettlementRequired() && pendingOrder.errorCode.equals("3004")) {
                showSettlementConfirm();
            } else {
                finishResend();
            }
        });

        findViewById(R.id.sure).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            showLoadingDialog();
            // Codes 2002 and 2007 go to the confirm relay's subscriber without starting the
            // timeout; any other code is resent here. Integer.parseInt throws
            // NumberFormatException for a non-numeric code.
            switch (Integer.parseInt(pendingOrder.errorCode)) {
                case 2007:
                case 2002:
                    confirmConsumer.accept(pendingOrder);
                    break;
                default:
                    // 60 * 1000 = 60000 ms before the timeout handler may report a timeout.
                    timeoutTimer.start(timeoutHandler, 60 * 1000);
                    TableUtils.resend(pendingOrder, new StatusCallback() {
                        @Override
                        public void onStatus(boolean success) throws OpenTableException {
                            handleResult(success);
                        }
                    });
            }
        });

        findViewById(R.id.cancel).setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            dismiss();
        });
    }

    /**
     * Creates the loading dialog on first use and reuses it after that; it is not cancelable, so
     * it stays up until dismissLoading runs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Only onConfirm acts; cancelling leaves this resend dialog open.
     */
    private void showSettlementConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finishResend();
            }
            @Override
            public void onCancel() {
            }

            @Override
            public void onExtra() {

            }
        });

        confirmDialog.setTitle(context.getString(R.string.new_pos_confirm_title));
        confirmDialog.setLinkedMessage((CharSequence) context.getString(R.string.pos_open_table_settlement_message));
        confirmDialog.setRightButtonText((CharSequence) context.getString(R.string.pos_quit_save_hint_dialog_cancel));
        confirmDialog.setButtonLabel(context.getString(R.string.pos_confirm));
        confirmDialog.show();
    }

    /**
     * Toasts success or failure according to TableUtils.isResendSuccess, then dismisses in both
     * cases.
     */
    private void finishResend() {
        if (TableUtils.isResendSuccess(pendingOrder)) {
            ToastUtils.instance.showResource(R.string.pos_main_pay_finish);
        } else {
            ToastUtils.instance.showResource(R.string.diagnose_state_failed);
        }
        ResendDialog.this.dismiss();
    }

    /**
     * Cancels the timeout first so a late timeout does not also report. After 2000 ms on the main
     * looper, it notifies the callback, printing and swallowing any OpenTableException so loading
     * is still dismissed. On failure the dialog stays open for another try.
     */
    private void handleResult(boolean success) {
        timeoutTimer.cancel(true);
        final int delay = 2000;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onStatus(success);
                    } catch (OpenTableException e) {
                        e.printStackTrace();
                    }
                }
                dismissLoading();
                if (success) {
                    ResendDialog.this.dismiss();
                } else {
                    String message = context.getString(R.string.query_timeout_try_again);
                    ToastUtils.instance.showText(message);
                }
            }
        }, delay);
    }

    /**
     * Runs on the main looper; only message 0 counts as a timeout, which hides loading, resets the
     * timer and shows the retry toast.
     */
    private void initTimeoutHandler() {
        timeoutHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    dismissLoading();
                    String message = context.getString(R.string.query_timeout_try_again);
                    ToastUtils.instance.showText(message);
                }
            }
        };
    }

    public void setCallbacks(PublishRelay<PosOrderEntity> confirm, PublishRelay<Boolean> status) {
        confirmConsumer = confirm;
        statusConsumer = status;
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = statusConsumer.subscribe(aBoolean -> {
            handleResult(aBoolean);
        });
    }

    /**
     * Resets the timer even when no loading dialog was ever created.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        timeoutTimer.reset();
    }

    /**
     * Error code 3004 selects the update-number message; any other code selects the connection
     * advice. Then the dialog is shown.
     */
    public void showPendingOrder(@NonNull PosOrderEntity pendingOrder) {
        this.pendingOrder = pendingOrder;
        if (Integer.parseInt(pendingOrder.errorCode) == 3004) {
            errorMessageView.setText(R.string.failed_update_number);
        } else {
            errorMessageView.setText(R.string.resend_dialog_connection_advice);
        }
        super.show();
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }
}
