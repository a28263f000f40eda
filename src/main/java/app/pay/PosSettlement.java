package app.pay;

/**
 * The pay screen a pay task reports to (the online pay dialogs): whether it still waits for this
 * payment, its busy, paused and cancelled states, and the result codes the task hands back.
 */
public interface PosSettlement {

    /** Whether the screen still waits for a result (polling is not started for a closed one). */
    boolean isActive();

    /** Whether the cashier cancelled this payment: its late results are dropped. */
    boolean isCancelled();

    /** Whether the next pay-request result is to be swallowed once. */
    boolean isPaused();

    void setPaused(boolean paused);

    /** A request is in flight (true) or answered (false). */
    void setBusy(boolean busy);

    /** The stage of the payment (1: the QR code is being requested). */
    void setState(int state);

    /** A result code (10000 paid, 4/-1 unknown, 40004 failed, 9000x QR code, ...) with its texts. */
    void notifyResult(int resultCode, String message, String extData, int timeStamp);

    /** The order was paid: settle it. */
    void confirm(String orderNo);

    void dismiss();
}
