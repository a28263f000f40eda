/*
 * Abstract data-binding base that holds one final reference for each view id of the layout, from
 * buttons and status texts to the progress indicator. A subclass hands every view to the
 * constructor. The constructor passes the binding component, root and field count to
 * ViewDataBinding and stores each view once.
 */
package com.ixsalia.eleme.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the layout that ActivityJdBindingImpl binds, by id; the layout has no variables.
 */
public abstract class ActivityJdBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View autoConfirmLayout;

    @NonNull
    public final android.view.View autoPrintBarcodeLayout;

    @NonNull
    public final android.widget.Button btnBind;

    @NonNull
    public final android.widget.Button btnPay;

    @NonNull
    public final android.widget.Button btnRefresh;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView ivBindStatus;

    @NonNull
    public final com.ixsalia.ui.ProgressBarCircularIndeterminate ivProgress;

    @NonNull
    public final com.ixsalia.ui.textView.IconFontTextView ivShowPayInfo;

    @NonNull
    public final android.widget.LinearLayout llBindStatus;

    @NonNull
    public final android.widget.LinearLayout llRefresh;

    @NonNull
    public final android.widget.LinearLayout llSetting;

    @NonNull
    public final android.widget.LinearLayout llTermOfValidity;

    @NonNull
    public final android.widget.LinearLayout llUnbind;

    @NonNull
    public final android.widget.TextView renew;

    @NonNull
    public final android.view.View settingLayout;

    @NonNull
    public final android.widget.TextView tvBindNote;

    @NonNull
    public final android.widget.TextView tvBindStatus;

    @NonNull
    public final android.widget.TextView tvPayInfoType;

    @NonNull
    public final android.widget.TextView tvTermOfValidity;

    /**
     * Views arrive in the same order as the fields. Arguments of one type can be swapped without a
     * compile error: btnBind and btnPay are both Button, and there are five LinearLayouts and five
     * TextViews.
     */
    protected ActivityJdBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View autoConfirmLayout, android.view.View autoPrintBarcodeLayout, android.widget.Button btnBind, android.widget.Button btnPay, android.widget.Button btnRefresh, com.ixsalia.ui.textView.IconFontTextView ivBindStatus, com.ixsalia.ui.ProgressBarCircularIndeterminate ivProgress, com.ixsalia.ui.textView.IconFontTextView ivShowPayInfo, android.widget.LinearLayout llBindStatus, android.widget.LinearLayout llRefresh, android.widget.LinearLayout llSetting, android.widget.LinearLayout llTermOfValidity, android.widget.LinearLayout llUnbind, android.widget.TextView renew, android.view.View settingLayout, android.widget.TextView tvBindNote, android.widget.TextView tvBindStatus, android.widget.TextView tvPayInfoType, android.widget.TextView tvTermOfValidity) {
        // ViewDataBinding takes the binding component, the root view and the count of observed
        // local fields; this call must run before the fields are set, as Java requires super
        // first.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field keeps the view it was given for the whole life of the binding.
        this.autoConfirmLayout = autoConfirmLayout;
        this.autoPrintBarcodeLayout = autoPrintBarcodeLayout;
        this.btnBind = btnBind;
        this.btnPay = btnPay;
        this.btnRefresh = btnRefresh;
        this.ivBindStatus = ivBindStatus;
        this.ivProgress = ivProgress;
        this.ivShowPayInfo = ivShowPayInfo;
        this.llBindStatus = llBindStatus;
        this.llRefresh = llRefresh;
        this.llSetting = llSetting;
        this.llTermOfValidity = llTermOfValidity;
        this.llUnbind = llUnbind;
        this.renew = renew;
        this.settingLayout = settingLayout;
        this.tvBindNote = tvBindNote;
        this.tvBindStatus = tvBindStatus;
        this.tvPayInfoType = tvPayInfoType;
        this.tvTermOfValidity = tvTermOfValidity;
    }
}
