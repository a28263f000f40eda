/*
 * Loads WeShop payment settings on a background task and shows them in two toggles, a start-price
 * field and a coupon row, then writes user edits into an editable copy. Two copies exist:
 * savedSettings holds the loaded values, and settings is a clone that the listeners change. If the
 * fetch returns null, the task falls back to JSON kept in local preferences. onCreateView binds
 * the views, attaches the listeners, then starts the task. Until that task finishes, settings is
 * unassigned.
 */
package com.ixsalia.pos.industry.weiorder;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ixsalia.diamond.R;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.container.LeftEditUnitHolder;
import com.ixsalia.ui.container.LeftTextRelativeHolder;
import com.ixsalia.ui.container.LeftToggleHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.LoadingDialog2;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

/**
 * WeShop payment settings
 */
public class WeshopPaymentSettingsFragment extends FragmentRoot {
    /**
     * Row holders bound under the android.R.id.content root once onCreateView inflates the layout.
     */
    PaymentSettingsContainer view = new PaymentSettingsContainer(android.R.id.content);

    /**
     * Created on the first showLoading call and reused for later loads.
     */
    LoadingDialog2 loadingDialog = null;

    /**
     * savedSettings holds the values as loaded. settings is a clone of it that the toggles, price
     * field and coupon result modify.
     */
    PaymentSettings savedSettings;
    PaymentSettings settings;

    /**
     * Fetches settings off the UI thread and fills the views with the result on the UI thread.
     */
    private class LoadPaymentSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null return from the store marks the fetch as failed and sends onPostExecute to
            // the local fallback.
            savedSettings = PaySettingsStore.getInstance(getActivity()).fetchPaymentSettings();
            if(savedSettings == null) {
                return false;
            }

            // Cloned so that user edits go to settings and leave savedSettings as loaded.
            settings = savedSettings.clone();
            return true;
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception from closing the dialog is swallowed, so the views are still filled.
            try {
                dismissLoading();
            } catch (Exception e) {
            }

            if(result) {
                fillViews(settings);
            } else {
                // fall back to the locally stored settings
                ToastUtils.instance.showResource(R.string.weshop_get_payment_settings_failed);
                // The preference handle is closed right after the JSON is read. Both copies are
                // then rebuilt from that JSON, just as after a good fetch.
                PreferenceManager2 pref = new PreferenceManager2(getActivity());
                String json = pref.getPaymentSettingsJson();
                pref.close();
                savedSettings = new PaymentSettings(json);
                settings = savedSettings.clone();
                fillViews(settings);
            }
        }
    }

    private void bindListeners() {
        // Sends the current coupon list to the coupon screen under request code 1, which
        // onActivityResult matches to read the edited list back.
        view.couponItem.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                Intent i = new Intent(getActivity(), WeshopCouponsActivity.class);
                i.putExtra("couponList", settings.getCoupons());
                startActivityForResult(i, 1);
            }
        });

        view.arrivalPayItem.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                settings.setArrivalPay(isChecked);
            }
        });

        view.wechatPayItem.toggleButton.getView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TrackViewHelper.trackViewOnCheckedChanged(buttonView, isChecked);
                settings.setWechatPay(isChecked);
            }
        });

        view.startPriceItem.editText.getView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit is parsed as a double. "12.5" sets a start price of 12.5, while text that
            // parseDouble rejects, such as "" or ".", throws and leaves the previous price in
            // place.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    double startPrice = Double.parseDouble(s.toString());
                    settings.setStartPrice(startPrice);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it with no dialog does
     * nothing.
     */
    void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void showLoading() {
        if(loadingDialog != null) {
            if(!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = new LoadingDialog2(getActivity());
            // Touches outside the dialog do not close it while loading runs.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 1) {//优惠券
            // The returned list is cast to a raw ArrayList and stored in both copies. Unlike the
            // toggle and price edits, coupon changes therefore also reach savedSettings.
            ArrayList list = (ArrayList) data.getSerializableExtra("couponList");
            settings.setCoupons(list);
            savedSettings.setCoupons(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The container then finds its row holders inside this view,
        // and bindListeners needs those holders to be bound first.
        View v = inflater.inflate(R.layout.fragment_weshop_payment_settings, null);
        view.bindViews(v);

        bindListeners();

        LoadPaymentSettingsTask task = new LoadPaymentSettingsTask();
        task.execute();

        return v;
    }

    /**
     * Reads from the field this.settings, not from the parameter. The shown callers pass that same
     * object.
     */
    private void fillViews(PaymentSettings settings) {
        view.wechatPayItem.toggleButton.getView().setChecked(this.settings.getWechatPay());
        view.arrivalPayItem.toggleButton.getView().setChecked(this.settings.getArrivalPay());
        view.startPriceItem.editText.getView().setText(this.settings.getStartPrice() + "");
    }

    /**
     * Groups the four setting rows, each found by its layout id, and sets their labels once bound.
     */
    public static class PaymentSettingsContainer extends ViewBinder<ViewGroup> {
        public LeftToggleHolder wechatPayItem = new LeftToggleHolder(R.id.layout_wechat_pay);
        public LeftToggleHolder arrivalPayItem = new LeftToggleHolder(R.id.layout_arrival_pay);
        public LeftEditUnitHolder startPriceItem = new LeftEditUnitHolder(R.id.layout_start_price);
        public LeftTextRelativeHolder couponItem = new LeftTextRelativeHolder(R.id.layout_coupon);

        public PaymentSettingsContainer(int viewId) {
            super(viewId);
        }

        @Override
        public void bindViews(View view) {
            super.bindViews(view);
            bindLabels();
        }

        /**
         * The currency unit is hidden when the weshop_payment_startprice_unit bool resource is
         * false. The three clickable rows get the click_state background.
         */
        public void bindLabels() {
            wechatPayItem.leftText.getView().setText(getContext().getString(R.string.weshop_payment_wechat_pay));
            arrivalPayItem.leftText.getView().setText(getContext().getString(com.ixsalia.db.R.string.weshop_payment_arrival_pay));
            startPriceItem.leftText.getView().setText(getContext().getString(R.string.weshop_payment_minimal_price));
            couponItem.leftText.getView().setText(getContext().getString(R.string.weshop_payment_coupons));

            startPriceItem.unitText.getView().setText(getContext().getString(R.string.currency_unit));
            if(!getContext().getResources().getBoolean(R.bool.weshop_payment_startprice_unit)) {
                startPriceItem.unitText.getView().setVisibility(View.GONE);
            }

            wechatPayItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.click_state);
            arrivalPayItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.click_state);
            couponItem.getView().setBackgroundResource(com.ixsalia.db.R.drawable.click_state);

            // Numeric input with a decimal point, which matches the Double.parseDouble call in the
            // price watcher.
            startPriceItem.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }
}
