package com.ixsalia.report.onlinepay;

/**
 * The online pay report screen as its presenter (OnlinePayManager) sees it: progress, messages and a
 * reload of the list after an order's state changed.
 */
public interface OnlinePayView2 {

    void showToast(String message);

    void showLoading();

    void hideProgress();

    /** Reads the report's rows again. */
    void refresh();

    default void showProgress() {
        showLoading();
    }

    default void showMessage(String message) {
        showToast(message);
    }
}
