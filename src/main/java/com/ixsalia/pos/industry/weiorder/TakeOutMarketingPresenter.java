/*
 * Loads the saved payment settings once in init, pushes their marketing values to the view, and
 * keeps a working copy that the setters change without touching the store. save sends a snapshot
 * from an I/O thread and handles the reply on the main thread. It closes the screen only when the
 * server accepted the values.
 */
package com.ixsalia.pos.industry.weiorder;

import android.content.Context;

import com.ixsalia.diamond.R;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the takeout marketing values (start price, coupons, WeChat and order discounts) of the shop's payment
 * settings: init shows the saved copy, the setters change the working copy, save sends it to the server and keeps
 * it (PaySettingsStore), then closes the screen.
 */
public class TakeOutMarketingPresenter {
    private final Context context;
    private final TakeOutMarketingView view;
    private PaymentSettings settings;

    public TakeOutMarketingPresenter(Context context, TakeOutMarketingView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Must run before any setter or save, because they all use settings. With no local copy, the
     * defaults (zeros, no coupons) are shown.
     */
    public void init() {
        PaymentSettings saved = PaySettingsStore.getInstance(context).getPaymentSettings();
        settings = saved == null ? new PaymentSettings(null) : saved;
        view.setStartPrice(settings.getStartPrice());
        view.setWechatDiscount(settings.getWechatDiscount());
        view.setOrderDiscount(settings.getOrderDiscount());
        view.setCoupons(settings.getCoupons());
    }

    public void setStartPrice(double startPrice) {
        settings.setStartPrice(startPrice);
    }

    public void setWechatDiscount(double wechatDiscount) {
        settings.setWechatDiscount(wechatDiscount);
    }

    public void setOrderDiscount(double orderDiscount) {
        settings.setOrderDiscount(orderDiscount);
    }

    public void setCoupons(ArrayList<DiscountRule> coupons) {
        // The view gets back the presenter's own copy, so it shows exactly what will be saved.
        settings.setCoupons(coupons);
        view.setCoupons(settings.getCoupons());
    }

    public void save() {
        view.showProgress();
        // Saving a clone keeps edits made while the request runs out of the values being sent.
        PaymentSettings toSave = settings.clone();
        Single.fromCallable(() -> PaySettingsStore.getInstance(context).savePaymentSettings(toSave))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    view.hideProgress();
                    if (saved) {
                        view.exit();
                    } else {
                        // A refusal or failed call gives false. Anything thrown goes to the error
                        // branch below, which shows the same message.
                        view.showError(context.getString(R.string.weshop_save_payment_settings_failed));
                    }
                }, e -> {
                    view.hideProgress();
                    view.showError(context.getString(R.string.weshop_save_payment_settings_failed));
                });
    }
}
