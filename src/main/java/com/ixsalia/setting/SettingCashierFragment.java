/*
 * Builds the cashier settings screen. It inflates one layout and wires each row either to open
 * another settings screen or to flip a switch, whose state is read from and saved straight back to
 * AppConfiguration or the database helper. Rows are shown, hidden or given a refusal toast
 * according to the stored user role and AppConfig feature flags. Turning product query on rebuilds
 * shortcut keys on a background task behind a modal loading dialog. Two handlers broadcast intents
 * so product screens reload their data, and the pay-type and product-code dialogs are built on
 * first use and then reused.
 */
package com.ixsalia.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.bpartnercharge.ProductDao;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.main.PosControl;
import com.ixsalia.pos.settings.OrderTypeSettingActivity;
import com.ixsalia.product.ProductTypeDiscount;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.StartActivityClickListener;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.List;
import java.util.concurrent.Executors;

import app.pay.config.AppConfig;
import app.core.paytype.PayTypeHelper;

/**
 * Fields hold state shared between onCreateView and its click handlers: dialogs are created lazily
 * inside the handlers, so later taps reuse the same instance.
 */
public class SettingCashierFragment extends FragmentRoot {

    private Dialog loadingDialog;
    /**
     * Display labels for the product-name modes; the stored mode number is used directly as an
     * index into this array, so it must stay within the array's length.
     */
    private String[] productNameSet = RootApplication.getInstance2().getResources().getStringArray(R.array.pos_product_name_set_value);
    private TextView productNameText;
    private SelectDialog payTypeDialog;
    private ConfirmDialog productCodeDialog;
    /**
     * Overwritten in onCreateView from the role read through PreferenceManager2; it controls only
     * whether the discount row is shown.
     */
    private boolean isBossAccount = true;

    /**
     * Rebuilds product shortcut keys off the main thread. The loading dialog is created once,
     * reused on later calls, and made non-cancelable, so it stays up until onPostExecute dismisses
     * it.
     */
    private void refreshProductData ()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // The DAO is opened, used for the single initShortcutKeys call and closed, all
                // inside the background call.
                ProductDao productDao = new ProductDao(RootApplication.getInstance2());
                boolean result = productDao.initShortcutKeys();
                productDao.close();
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // The dialog is dismissed whatever initShortcutKeys returned, true or false.
                if (loadingDialog != null)
                {
                    loadingDialog.cancel();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.pos_setting_cashier,null);
        // Any other role still sees the payment row, but a tap only records the click and shows an
        // insufficient-authority toast.
        if ("150001".equals(RootApplication.getDbHelper().getUserRole())) { //只有老板账户才能进入
            p.findViewById(R.id.paytype).setOnClickListener(new ActivityLaunchClickListener(getActivity(), AllPaymentActivity.class, null));
        }else{
            p.findViewById(R.id.paytype).setOnClickListener((view)-> {TrackViewHelper.trackViewOnClick(view);ToastUtils.INSTANCE.showResource(R.string.backup_insufficient_authority);});
        }
        // When this flag is set the row is hidden outright, whichever listener was attached above.
        if(AppConfig.getInstance().isPayTypeSettingHidden()){
            p.findViewById(R.id.paytype).setVisibility(View.GONE);
        }

        // The order-type row is made visible and wired only when this flag is set; otherwise it is
        // left as the layout defines it.
        if(AppConfig.getInstance().isOrderTypeEnabled()){
            View order_type_v=p.findViewById(R.id.order_type);
            order_type_v.setVisibility(View.VISIBLE);
            order_type_v.setOnClickListener(new ActivityLaunchClickListener(getActivity(), OrderTypeSettingActivity.class, null));
        }

        View tablet_l = p.findViewById(R.id.tablet_l);
        IconFontToggleButton ifb = tablet_l.findViewById(R.id.tablet_check);
        // The member-rank switch starts from AppConfiguration. Inside onAfterToggle the button
        // already shows its new state, which is why a refused switch-off has to set it back to
        // checked.
        ifb.setChecked(AppConfiguration.getInstance().isMemberRankEnabled());
        tablet_l.setOnClickListener(new ToggleClickListener(getActivity(), ifb) {

            @Override
            protected void onAfterToggle(View v, View btn) {
                if (btn instanceof IconFontToggleButton) {
                    IconFontToggleButton onOffButton = (IconFontToggleButton) btn;
                    // Switching off is refused while any member rank is in use: a toast is shown,
                    // the button is re-checked and the stored setting is left unchanged.
                    if(!onOffButton.isChecked()){
                        MemberRankDao memberRankDao = new MemberRankDao(getActivity());
                        boolean isUseing = memberRankDao.isRankInUse(false);
                        memberRankDao.close();
                        if(isUseing){
                            ToastUtils.INSTANCE.showResource(R.string.toast_grade_useing);
                            onOffButton.setChecked(true);
                            return;
                        }
                    }
                    AppConfiguration.getInstance().setMemberRankEnabled(onOffButton.isChecked());
                }
            }
        });

        View decimals_ll=p.findViewById(R.id.decimals_ll);
        decimals_ll.setOnClickListener(new StartActivityClickListener(getActivity(), SettingDecimals.class));

        View product_query_l=p.findViewById(R.id.product_query_l);
        IconFontToggleButton product_query_check=product_query_l.findViewById(R.id.product_query_check);
        // Turning product query on saves the flag first and then rebuilds shortcut keys; in both
        // directions a broadcast is sent so the product screen reloads.
        product_query_check.setChecked(AppConfiguration.getInstance().isProductQueryEnabled());
        product_query_l.setOnClickListener(new ToggleClickListener(getActivity(), product_query_check) {
            @Override
            protected void onAfterToggle(View v, View btn) {
                if(btn instanceof IconFontToggleButton)
                {
                    AppConfiguration.getInstance().setProductQueryEnabled(((IconFontToggleButton)btn).isChecked());
                    if (((IconFontToggleButton)btn).isChecked()) {
                        refreshProductData();
                    }
                    //通知商品界面刷数据
                    getActivity().sendBroadcast(new Intent("pos_activity_change_data_product"));
                }
            }
        });

        p.findViewById(R.id.discount_setting).setOnClickListener(new ActivityLaunchClickListener(getActivity(),ProductTypeDiscount.class));

        // The role is read from a short-lived PreferenceManager2, closed right after; the same
        // "150001" comparison as the payment row decides whether the discount row is shown.
        PreferenceManager2 preferenceManager=new PreferenceManager2(getActivity());
        isBossAccount = "150001".equals(preferenceManager.getUserRole());
        preferenceManager.close();
        p.findViewById(R.id.discount_setting).setVisibility(isBossAccount ? View.VISIBLE : View.GONE);

        View default_pay_type_setting = p.findViewById(R.id.default_pay_type_setting);
        TextView default_pay_type_name = default_pay_type_setting.findViewById(R.id.default_pay_type_name);
        // findPayTypeName yields the stored default's list index (first) and display name
        // (second). Only the name is shown here; the index is used later as the dialog's starting
        // selection.
        long defaultPayId = PosControl.getDefaultPayTypeID();
        List<PayType> selectPayType_all= PayTypeHelper.getPayTypes();
        Pair<Integer, String> payTypeNameInfo = PayTypeHelper.findPayTypeName(defaultPayId, selectPayType_all);
        default_pay_type_name.setText(payTypeNameInfo.second);
        default_pay_type_setting.setOnClickListener((view)-> {TrackViewHelper.trackViewOnClick(view);
            // The dialog is built on the first tap only. Its starting selection is the index found
            // when the view was created, with a negative index clamped to 0; later taps reopen the
            // same dialog.
            if (payTypeDialog == null)
            {
               payTypeDialog = new SelectDialog<>(getActivity(), selectPayType_all, (selectDialog, i, item) -> {
                   default_pay_type_name.setText(item.name);
                   // An entry whose accountID is 10013 is saved by its own ID; every other entry
                   // is saved by its accountID.
                   if (item.accountID == 10013) {
                       RootApplication.getDbHelper().setDefaultPayTypeId(item.ID);
                   } else {
                       RootApplication.getDbHelper().setDefaultPayTypeId(item.accountID);
                   }
               });
               payTypeDialog.setSelection(payTypeNameInfo.first < 0 ? 0 : payTypeNameInfo.first);
            }
            payTypeDialog.show();
        });

        View product_code_l=p.findViewById(R.id.product_code_l);
        IconFontToggleButton product_code_check=product_code_l.findViewById(R.id.product_code_check);
        // The product-code switch starts from AppConfiguration. Turning it on saves the flag and
        // then shows a prompt dialog that is built once and set to a third of the screen width;
        // turning it off only saves the flag.
        product_code_check.setChecked(AppConfiguration.getInstance().isProductCodeEnabled());
        product_code_l.setOnClickListener(new ToggleClickListener(getActivity(), product_code_check) {
            @Override
            protected void onAfterToggle(View v, View btn) {
                if(btn instanceof IconFontToggleButton)
                {
                    AppConfiguration.getInstance().setProductCodeEnabled(((IconFontToggleButton)btn).isChecked());
                    if(((IconFontToggleButton)btn).isChecked()){
                        if(productCodeDialog==null){
                            productCodeDialog=new ConfirmDialog(getActivity(), 3,null);
                            productCodeDialog.setTitle(getString(R.string.pos_product_code_opendialog_title));
                            productCodeDialog.setLinkedMessage((CharSequence) getString(R.string.pos_product_code_opendialog_message));
                            productCodeDialog.setPrimaryButtonText(getString(R.string.pos_product_code_opendialog_ok));
                            productCodeDialog.setFixedWidth(getResources().getDisplayMetrics().widthPixels/3);
                        }
                        productCodeDialog.show();
                    }

                }
            }
        });
        View product_name_l = p.findViewById(R.id.product_name_l);
        // The product-name row is hidden only when both order type and auto decimals are off; its
        // label and listener are still set either way.
        if(!AppConfig.getInstance().isOrderTypeEnabled()&&!AppConfig.getInstance().isAutoDecimalsSupported()){
            product_name_l.setVisibility(View.GONE);
        }
        productNameText = product_name_l.findViewById(R.id.product_name);
        // The stored mode indexes productNameSet directly, e.g. mode 1 shows the second label; a
        // value outside the array would throw here.
        productNameText.setText(productNameSet[RootApplication.getDbHelper().getProductNameMode()]);
        product_name_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
                // A new dialog is built on each tap and preselected with the currently stored
                // mode. Picking an entry updates the label, saves the position as the new mode and
                // broadcasts a product-type data change.
                SpinnerDialog2 dialog = new SpinnerDialog2<>(getActivity(), productNameSet, new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int position) {
                        productNameText.setText(productNameSet[position]);
                        RootApplication.getDbHelper().setProductNameMode(position);
                        //通知商品界面刷数据
                        getActivity().sendBroadcast(new Intent("pos_activity_change_data_producttype"));
                    }
                });
                dialog.setSelectedIndex(RootApplication.getDbHelper().getProductNameMode());
                dialog.show();
            }
        });

        View bill_number=p.findViewById(R.id.bill_number);
        // hasBossPermission from a second short-lived PreferenceManager2 gates two rows: bill
        // number, which also needs the has_bill_number resource flag, and small-change rounding.
        PreferenceManager2 shopPreferenceManager = new PreferenceManager2(getActivity());
        boolean is_boss_from_shop = shopPreferenceManager.hasBossPermission();
        shopPreferenceManager.close();
        if(getResources().getBoolean(R.bool.has_bill_number)&&is_boss_from_shop){
            bill_number.setOnClickListener(new StartActivityClickListener(getActivity(), SettingBillNumber.class));
        }else{
            bill_number.setVisibility(View.GONE);
        }
        View neglect_the_small_changes_ll = p.findViewById(R.id.neglect_the_small_changes_ll);
        neglect_the_small_changes_ll.setOnClickListener(new StartActivityClickListener(getActivity(), NeglectSmallChangesActivity.class));
        if (!is_boss_from_shop) {
            neglect_the_small_changes_ll.setVisibility(View.GONE);
        } else {
            neglect_the_small_changes_ll.setVisibility(View.VISIBLE);
        }

        View settlement_order_l=p.findViewById(R.id.settlement_order_l);
        IconFontToggleButton settlement_order_check=settlement_order_l.findViewById(R.id.settlement_order_check);
        // The settlement-order switch is read from and saved to the database helper rather than
        // AppConfiguration, and no broadcast is sent.
        settlement_order_check.setChecked(RootApplication.getDbHelper().isSettlementOrderEnabled());
        settlement_order_l.setOnClickListener(new ToggleClickListener(getActivity(), settlement_order_check) {
            @Override
            protected void onAfterToggle(View v, View btn) {
                if(btn instanceof IconFontToggleButton)
                {
                    RootApplication.getDbHelper().setSettlementOrderEnabled(((IconFontToggleButton)btn).isChecked());
                }
            }
        });

        TextView function_hint_paytype = p.findViewById(R.id.function_hint_paytype);

        return p;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

}
