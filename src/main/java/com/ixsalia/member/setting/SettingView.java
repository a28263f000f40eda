/*
 * Callbacks a settings screen provides for progress, errors and refresh.
 */
package com.ixsalia.member.setting;

public interface SettingView {
    boolean isNetworkAvailable();

    void hideProgress();

    void showProgress();

    void dismissProgress();

    void showError(String message);

    void onRefresh();
}
