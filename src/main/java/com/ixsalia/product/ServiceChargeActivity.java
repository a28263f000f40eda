/*
 * Screen for editing the shop's service charge: an enabled flag, a percentage rate and the tax
 * rules it applies to, all read from and written to AppConfiguration.ShopSettingsHolder().
 * onCreate inflates the views, then setupViews styles them, and initListeners loads the tax list
 * and saved ids, fills the fields and wires the dialog and buttons. Selected rule ids live in
 * selectedIds as a comma-separated string. Ids absent from the loaded taxes are kept in missingIds
 * and prepended to selectedIds whenever the dialog reports a new choice. Leaving compares the
 * fields with saved settings and offers to save.
 */
package com.ixsalia.product;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.R;
import com.ixsalia.db.dialog.DialogItemsCallback;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ViewUtils;
import com.ixsalia.ui.container.ActivityTitleBar;
import com.ixsalia.ui.container.LeftEditUnitHolder;
import com.ixsalia.ui.container.ViewBinder;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.layout.CheckBoxLayoutInMainSetting;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceChargeActivity extends ActivityRoot {
    ServiceChargeViewHolder contentViews;
    ActivityTitleBar titleBarViews;

    /**
     * 可选的服务费规则列表
     */
    private ArrayList<ProductTaxEntity> services;
    /**一个弹出的只是本地有选中的信息的dialog*/
    private SelectDialog chargeDialog;
    /**id的集合= id1,id2,id3  格式*/
    private String selectedIds = "";
    /**储存无效的(在规则页面中被删除的选中id)id*/
    private StringBuilder missingIds;

    /**
     * 去除选中的ids中无效的部分，重新对应id、规则名称
     */
    private String getMatchedIds() {
        //每重新加载一次就初始化一次missingIds
        missingIds = new StringBuilder();
        //前一次选中ids = 1,2,3
        String[] oldIds = selectedIds.split(",");
        // Splits selectedIds into ids found among services and missing ones. Example: selectedIds
        // "1,5,7" with taxes 1 and 7 loaded returns "1,7" and leaves missingIds as "5".
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < oldIds.length; i++) {
            boolean haveFound = false;
            for (int j = 0; j < services.size(); j++) {
                // Matching is by exact string, so the id must be written exactly as the tax id
                // prints; services must already be loaded.
                if (oldIds[i].equals(services.get(j).getId() + "")) {
                    haveFound = true;
                    break;
                }
            }
            // Missing ids are kept aside rather than dropped, so a later dialog choice does not
            // erase them from the saved setting.
            if (!haveFound) {
                missingIds = appendId(missingIds, oldIds[i]);
            } else {
                result = appendId(result, oldIds[i]);
            }
        }
        return result.toString();
    }

    /**
     * 加载服务列表并把以选中的id拼装为一个以，隔开的字符串
     */
    private void loadServices() {
        // Must run before the dialog is built and before appendServiceNames, both of which read
        // services.
        services =  new TaxRuleCounter(this).loadTaxes(true);
        // May be null or blank when nothing has been saved yet.
        selectedIds = AppConfiguration.ShopSettingsHolder().getServiceChargeTaxIds();
    }

    /**加载选中的规则id*/
    private long[] getSelectedIdArray() {
        // Starts as an empty array, which is returned when selectedIds is blank or none of its ids
        // match a loaded tax.
        long[] ids = {};
        if (!StringUtils.isBlank(selectedIds)) {
            // Also refreshes missingIds as a side effect.
            String matchedIds = getMatchedIds();
            if (!StringUtils.isBlank(matchedIds)) {
                String[] itemNumber = matchedIds.split(",");
                ids = new long[itemNumber.length];
                for (int i = 0; i < itemNumber.length; i++) {
                    // A non-numeric id part would throw NumberFormatException here.
                    ids[i] = Long.valueOf(itemNumber[i]);
                }
            }
        }
        return ids;
    }


    /**
     * The order matters: the back button is wired first, taxes load before the dialog and the name
     * list are built, and the saved values fill the fields last.
     */
    private void initListeners() {
        titleBarViews.backButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        TrackViewHelper.trackViewOnClick(paramAnonymousView);
                        onBackPressed();
                    }
                });

        // 服务收取
        loadServices();
        // The tax layout is shown only when taxes exist; the branch at the end hides it again
        // otherwise.
        if ((services != null) && (services.size() > 0))
        {
            contentViews.applicableTaxLayout.setVisibility(View.VISIBLE);
        }

        // On a new choice, selectedIds is rebuilt as missingIds followed by the chosen ids.
        // Example: missing "5", chosen 1 and 7 give "5,1,7"; names "A" and "B" give "A,B".
        chargeDialog = new SelectDialog<ProductTaxEntity>(this, services, new DialogItemsCallback<ProductTaxEntity>() {
            @Override
            public void onItemsChanged(Dialog dialog, ArrayList<ProductTaxEntity> items) {
                StringBuilder idsStr = new StringBuilder();
                StringBuilder namesStr = new StringBuilder();
                // missingIds stays null until getMatchedIds has run at least once.
                if (null != missingIds) {
                    idsStr.append(missingIds);
                }
                for (int i = 0; i < items.size(); i++) {
                    idsStr = appendId(idsStr, items.get(i).getId() + "");
                    namesStr = appendId(namesStr, items.get(i).getsName());
                }
                selectedIds = idsStr.toString();

                // An empty choice clears the names line.
                if (items.size() == 0) {
                    contentViews.taxNamesView.setText("");
                } else {
                    contentViews.taxNamesView.setText(namesStr.toString());
                }
                chargeDialog.dismiss();
            }
        });

        contentViews.applicableTaxLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        TrackViewHelper.trackViewOnClick(paramAnonymousView);
                        // Recomputes the selection on each open so the dialog reflects the current
                        // selectedIds minus ids that no longer exist.
                        long[] mSelectedIds = getSelectedIdArray();
                        chargeDialog.setSelectedIds(mSelectedIds);
                        chargeDialog.show();
                    }
                });

        // helpButton acts as the save button; setupViews gives it the save text.
        titleBarViews.helpButton.setOnClickListener(saveClickListener);

        contentViews.enableChargeCheckBox.setChecked(AppConfiguration.ShopSettingsHolder().isServiceChargeEnabled());
        //服务费率
        contentViews.totalAmountHolder.editText.getView().setText("" + AppConfiguration.ShopSettingsHolder().getServiceChargeRate());
        // appendServiceNames also resets selectedIds to the saved ids, which is what
        // hasUnsavedChanges later compares against.
        StringBuffer serviceNames = new StringBuffer();
        serviceNames = appendServiceNames(AppConfiguration.ShopSettingsHolder().getServiceChargeTaxIds(), serviceNames);
        contentViews.taxNamesView.setText(serviceNames.toString());

        // Picks which view gets the bottom-rounded background: the tax layout when taxes exist,
        // otherwise the checkbox, with the tax layout hidden.
        if (services != null && services.size() != 0) {
            contentViews.applicableTaxLayout.setBackgroundResource(R.drawable.shape_rounded_rectangle_down_click);
        } else {
            contentViews.enableChargeCheckBox.setBackgroundResource(R.drawable.shape_rounded_rectangle_down_click);
            contentViews.applicableTaxLayout.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        titleBarViews.titleText.setText(getString(R.string.pos_product_service_charge));
        titleBarViews.helpButton.setText(getString(R.string.save));
        titleBarViews.helpButton2.setVisibility(View.GONE);
        contentViews.totalAmountHolder.leftText.getView().setText(getString(com.ixsalia.diamond.R.string.pos_product_by_bill_total_amount));
        contentViews.totalAmountHolder.unitText.getView().setTextColor(getResources().getColor(R.color.edit_text_color));
        contentViews.totalAmountHolder.unitText.getView().setText("%");
        // The rate field accepts decimal numbers, and the filter limits their digits.
        contentViews.totalAmountHolder.editText.getView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        contentViews.totalAmountHolder.editText.getView().setFilters(InputFilterUtil.decimalFilters(3, 2));
        contentViews.totalAmountHolder.getView().setBackgroundResource(R.drawable.shape_rounded_rectangle_up_click);
        contentViews.enableChargeCheckBox.setFocusable(true);
        contentViews.enableChargeCheckBox.setFocusableInTouchMode(true);
        // Making the checkbox focusable and requesting focus keeps initial focus off the rate
        // field.
        contentViews.enableChargeCheckBox.requestFocus();
        contentViews.enableChargeCheckBox.setBackgroundResource(R.drawable.shape_rounded_rectangle_unupdown_click);
    }

    /**保存逻辑*/
    private boolean save() {
        // Checks run in order: a blank rate, then a rate outside 0–100 inclusive. Either one shows
        // a toast, focuses the field and returns false before anything is written.
        String taxRate = contentViews.totalAmountHolder.editText.getView().getText().toString();
        if (StringUtils.isBlank(taxRate)) {
            ToastUtils.INSTANCE.showResource(R.string.pos_product_tax_percentage_charge_not_null);
            contentViews.totalAmountHolder.editText.getView().requestFocus();
            return false;
        } else if (!((StringUtils.parseDoubleOr(taxRate, Double.NaN) >= 0) && (StringUtils.parseDoubleOr(taxRate, Double.NaN) <= 100))) {
            ToastUtils.INSTANCE.showResource(R.string.pos_product_tax_percentage_range_charges);
            contentViews.totalAmountHolder.editText.getView().requestFocus();
            return false;
        }
        //设置选中的规则id
        AppConfiguration.ShopSettingsHolder().setServiceChargeTaxIds(selectedIds);

        //设置选中的规则名称
        String singleName = contentViews.taxNamesView.getText().toString();
        if (!StringUtils.isBlank(singleName)) {
            // Stored names use slashes instead of commas, e.g. "A,B" becomes "A/B".
            singleName = singleName.replace(",", "/");
        }
        AppConfiguration.ShopSettingsHolder().setServiceChargeTaxNames(singleName);

        //税率
        AppConfiguration.ShopSettingsHolder().setServiceChargeRate(StringUtils.INSTANCE.toDouble(taxRate));

        //是否启用多规则收服务费
        AppConfiguration.ShopSettingsHolder().setServiceChargeEnabled(contentViews.enableChargeCheckBox.isChecked());

        ToastUtils.INSTANCE.showResource(R.string.pos_save_success);
        // The keyboard is hidden only after a successful save.
        SoftInputUtils.INSTANCE.hideSoftInput(this, contentViews.totalAmountHolder.editText.getView());
        return true;
    }



    /**
     * 当设置发生变化的时候，判断是否需要提示保存
     * @return 当发生了变化需要弹出提示保存dialog时，返回true
     */
    public boolean hasUnsavedChanges() {
        // Each check returns early. Ids are compared as exact strings, so "1,7" against a saved
        // "7,1" counts as a change even though the set is the same.
        boolean hasNotSaved = false;
        if (null == selectedIds) {
            selectedIds = "";
        }
        String ids = AppConfiguration.ShopSettingsHolder().getServiceChargeTaxIds();
        if (null == ids) {
            ids = "";
        }
        // 上次保存的规则id跟现在选中的是否相同
        if (!selectedIds.equals(ids)) {
            return true;
        }
        // 是否启用多规则收服务费是否有变化
        boolean isChecked = contentViews.enableChargeCheckBox.isChecked();
        // True when the checkbox differs from the saved flag.
        if (isChecked == !AppConfiguration.ShopSettingsHolder().isServiceChargeEnabled()) {
            return true;
        }
        // 服务费率是否有变化
        String s = contentViews.totalAmountHolder.editText.getView().getText().toString();
        // Rates are compared as doubles, so "5" and "5.0" count as equal.
        if (StringUtils.INSTANCE.toDouble(s) != AppConfiguration.ShopSettingsHolder().getServiceChargeRate()) {
            return true;
        }
        return hasNotSaved;
    }

    /**
     * 退出时候提示是否保存dialog
     */
    public void showQuitDialog() {
        // onConfirm leaves without saving. onCancel saves first and finishes only if the save
        // passed validation; an invalid rate keeps the screen open with its toast.
        ConfirmDialog quitDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onExtra() {

            }

            @Override
            public void onCancel() {
                if (save()) {
                    finish();
                }
            }
        });
        quitDialog.setTitle(getString(R.string.pos_quit_save_hint_dialog_title));
        quitDialog.setLinkedMessage((CharSequence) getString(R.string.pos_quit_save_hint_dialog_msg));
        quitDialog.setRightButtonText((CharSequence) getString(R.string.pos_quit_save_hint_dialog_sure));
        quitDialog.setButtonLabel(getString(R.string.pos_quit_save_hint_dialog_cancel));
        quitDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only when nothing differs from the saved settings.
        if (hasUnsavedChanges()) {
            showQuitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content view is set, which the holder creation does next.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Views must exist before setupViews and initListeners use them.
        contentViews = ServiceChargeViewHolder.create(this);
        titleBarViews = ActivityTitleBar.attachToActivity(this);
        setupViews();
        initListeners();
    }
    /**以逗号分隔追加一项*/
    public StringBuilder appendId(StringBuilder accumulator, String value) {
        // Adds a comma only when the builder is not blank. Example: "" plus "3" gives "3", then
        // "3" plus "4" gives "3,4". The same builder is returned.
        accumulator.append(((StringUtils.isBlank(accumulator.toString()) ? "" : ",") + value));
        return accumulator;
    }

    /**
     * 根据选中的id拼接规则名称
     */
    private StringBuffer appendServiceNames(String selectedServiceIds, StringBuffer servicesNames) {
        // Besides building names, this sets selectedIds to the saved ids, or to "" when they are
        // blank.
        if (StringUtils.isBlank(selectedServiceIds)) {
            selectedIds = "";

        } else {
            selectedIds = selectedServiceIds;
            // 按完整的id比较，避免 1 匹配到 12
            ArrayList<String> idList = new ArrayList<>(Arrays.asList(selectedIds.split(",")));

            int index = 0;
            // Names follow the order of services, not of the saved ids. Example: saved "7,1" with
            // taxes [1:A, 7:B] gives "A,B". Saved ids with no loaded tax add no name.
            for (int i = 0; i < services.size(); i++) {
                if (idList.contains("" + services.get(i).getId())) {
                    if (0 != index) {
                        servicesNames.append(",");
                    }
                    servicesNames.append(services.get(i).getsName());
                    index++;
                }
            }
        }
        return servicesNames;
    }

    /**
     * As an instance field it is set during construction, so it is ready when initListeners
     * attaches it.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            save();
        }
    };

    /**
     * Holds the service charge screen's views. create inflates the layout, sets it as the activity
     * content and binds the views.
     */
    public static class ServiceChargeViewHolder extends ViewBinder<ViewGroup> {
        public LeftEditUnitHolder totalAmountHolder = new LeftEditUnitHolder(com.ixsalia.diamond.R.id.layout_by_bill_total_amount);
        //是否启用多个规则共同收服务费
        public CheckBoxLayoutInMainSetting enableChargeCheckBox;
        //在已启用规则上的view，点击时弹出选择可用的收税规则
        public View applicableTaxLayout;

        public TextView taxNamesView;

        /**
         * Looks up the checkbox, the tax layout and the names text from the inflated root;
         * totalAmountHolder is bound separately through bindViews.
         */
        public ServiceChargeViewHolder(int viewId, View view) {
            super(viewId);
            this.enableChargeCheckBox = (CheckBoxLayoutInMainSetting) ViewUtils.findView(view, com.ixsalia.diamond.R.id.cbl_enable_server_charge);
            this.applicableTaxLayout = ViewUtils.findView(view, com.ixsalia.diamond.R.id.pos_product_applicable_tax_l);
            this.taxNamesView = (TextView) ViewUtils.findView(view, com.ixsalia.diamond.R.id.tv_taxs);
        }

        public static ServiceChargeViewHolder create(Activity activity) {
            // The layout is inflated with no parent, then set as the whole content view.
            final View view = LayoutInflater.from(activity).inflate(com.ixsalia.diamond.R.layout.pos_product_service_charge, null);
            activity.setContentView(view);
            // The holder is tied to android.R.id.content before bindViews runs on the inflated
            // root.
            ServiceChargeViewHolder holder = new ServiceChargeViewHolder(android.R.id.content, view);
            holder.bindViews(view);
            return holder;
        }

    }
}
