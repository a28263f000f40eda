package com.ixsalia.member.setting;

import com.ixsalia.ui.container.ActivityTitleBar;

/**
 * The basic member settings page (card name, discount or member price, credit, card-only lookup) as its
 * presenter VipInfoPresenter sees it: the page saves its edits, and the presenter reports back whether
 * they were stored (applyEdits) and what to tell the clerk (showError).
 */
public interface VipInfoView {
    boolean hasChanges();

    void save();

    void showError(String error);

    void saveWithCheck(ActivityTitleBar activityTitleBar);

    void applyEdits(boolean isSaveSuccess);

    void onReset();

    void onDismiss();
}
