/*
 * Holds the pay-settings selection state between the screens and PreferenceManager2: load reads
 * the three coupon flags into both the current and the original fields, the setters change the
 * current flags and pass them to the attached view, hasChanges compares current with original, and
 * save writes the coupon flags back. Barcode, QR code and account work as one choice that excludes
 * the others, while the coupons toggle on their own. It implements PaySettingView itself, so the
 * screens call the same method names on the presenter as the presenter calls on them.
 */
package com.ixsalia.alipay.setting;

import android.content.Context;

import com.ixsalia.db.shop.PreferenceManager2;

public class PaySettingPresenter implements PaySettingView {

    private Context context;
    private  PaySettingView view;

    private boolean barcodeSelected;

    private boolean qrcodeSelected;

    private boolean accountSelected;

    /**
     * Public because the activity reads these three directly to decide each toggle.
     */
    public boolean meituanSelected;

    public boolean dzdpSelected;

    public boolean dpSelected;

    /**
     * Baseline for hasChanges; load fills the coupon ones, and the mode ones keep Java's default
     * false.
     */
    private boolean originalBarcode;

    private boolean originalQrcode;

    private boolean originalAccount;

    private boolean originalMeituan;

    private boolean originalDzdp;

    private boolean originalDp;

    public PaySettingPresenter(Context context, PaySettingView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Must run after the view is bound, since it calls the view's coupon setters; e.g. Meituan
     * enabled in preferences makes meituanSelected, originalMeituan and the visible marker all
     * true.
     */
    public void load() {
        PreferenceManager2 manager = new PreferenceManager2(context);

        meituanSelected = manager.getMeituanEnabled();
        dzdpSelected = manager.getDzdpEnabled();
        dpSelected = manager.getDpEnabled();

        originalMeituan = manager.getMeituanEnabled();
        originalDzdp = manager.getDzdpEnabled();
        originalDp = manager.getDpEnabled();

        view.setMeituanSelected(manager.getMeituanEnabled());
        view.setDzdpSelected(manager.getDzdpEnabled());
        view.setDpSelected(manager.getDpEnabled());
        manager.close();
    }

    /**
     * Returns at the first pair that differs; e.g. any mode picked after load, such as barcode
     * true against its false baseline, counts as a change.
     */
    public boolean hasChanges() {
        if(barcodeSelected != originalBarcode) {
            return true;
        }
        if(qrcodeSelected != originalQrcode) {
            return true;
        }
        if(accountSelected != originalAccount) {
            return true;
        }
        if(meituanSelected != originalMeituan) {
            return true;
        }
        if(dzdpSelected != originalDzdp) {
            return true;
        }
        if(dpSelected != originalDp) {
            return true;
        }
        return false;
    }

    public void save() {
        PreferenceManager2 manager = new PreferenceManager2(context);

        manager.setDpEnabled(dpSelected);
        manager.setDzdpEnabled(dzdpSelected);
        manager.setMeituanEnabled(meituanSelected);

        manager.close();
    }

    @Override
    public void setBarcodeSelected(boolean selected) {
        // Selecting one mode clears the other two, and passing false clears all three, e.g.
        // setBarcodeSelected(false) leaves no mode marker visible.
        barcodeSelected = selected;
        qrcodeSelected = false;
        accountSelected = false;

        view.setBarcodeSelected(barcodeSelected);
        view.setQrcodeSelected(qrcodeSelected);
        view.setAccountSelected(accountSelected);

    }

    @Override
    public void setDzdpSelected(boolean selected) {
        dzdpSelected = selected;
        view.setDzdpSelected(dzdpSelected);
    }

    @Override
    public void setMeituanSelected(boolean selected) {
        meituanSelected = selected;
        view.setMeituanSelected(meituanSelected);
    }

    @Override
    public void setQrcodeSelected(boolean selected) {
        barcodeSelected = false;
        qrcodeSelected = selected;
        accountSelected = false;

        view.setBarcodeSelected(barcodeSelected);
        view.setQrcodeSelected(qrcodeSelected);
        view.setAccountSelected(accountSelected);
    }

    @Override
    public void setDpSelected(boolean selected) {
        dpSelected = selected;
        view.setDpSelected(dpSelected);
    }

    @Override
    public void setAccountSelected(boolean selected) {
        barcodeSelected = false;
        qrcodeSelected = false;
        accountSelected = selected;

        view.setBarcodeSelected(barcodeSelected);
        view.setQrcodeSelected(qrcodeSelected);
        view.setAccountSelected(accountSelected);
    }
}
