package com.ixsalia.member.setting;

import android.content.Context;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.vip.R;

/**
 * Saves the basic member settings page's edits into the stored settings the page reads them from
 * (AppConfiguration: card name, discount switch and discount, credit, card-only lookup), then tells the
 * page that they are its new baseline.
 */
public class VipInfoPresenter {
    private final Context context;
    private final VipInfoView view;
    private final VipBasicSettings settings;

    /** settings is the page's editing copy: the presenter saves what it holds at the time of save. */
    public VipInfoPresenter(Context context, VipInfoView view, VipBasicSettings settings) {
        this.context = context;
        this.view = view;
        this.settings = settings;
    }

    /** Stores the edits; showDialog is the page's wish for a progress dialog, which a local save does not need. */
    public void save(boolean showDialog) {
        AppConfiguration configuration = AppConfiguration.getInstance();
        configuration.setMemberCardName(settings.getName());
        configuration.setMemberDiscountEnabled(settings.isEnabled());
        configuration.setMemberDiscount(settings.getDiscount());
        configuration.setMemberOnCreditEnabled(settings.isOnCredit());
        configuration.setOnlyReadCard(settings.isOnlyReadCard());
        view.applyEdits(true);
        view.showError(context.getString(R.string.save_success));
    }
}
