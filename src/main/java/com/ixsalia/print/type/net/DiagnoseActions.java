package com.ixsalia.print.type.net;

/**
 * User actions from the diagnose screen. The edit callbacks receive raw text.
 */
public interface DiagnoseActions {
    void onRetryClicked();

    void onTestClicked();

    void onSaveClicked();

    void onCancelClicked();

    void onRebootClicked();

    void onAddressEdited(String s);

    void onGatewayEdited(String s);

    void onMaskEdited(String s);

    void onPortEdited(String s);

    void onRefreshClicked();
}
