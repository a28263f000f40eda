package com.ixsalia.print.type.net;

/**
 * What the change-IP presenter shows on its screen (ChangeNetPrinterIpActivity).
 */
public interface ChangeIpView {
    void hideNewIpProgress();

    void showModifyProgress();

    void hideModifyProgress();

    void showModifySuccess();

    void showModifyFailed();

    void showBrandName(String s);

    void showNewIp(String s);

    void showOldIp(String s);

    void showMessage(String s);

    void showNewIpProgress();
}
