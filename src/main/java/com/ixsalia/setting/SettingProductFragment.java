/*
 * Product section of the settings page. onCreateView builds groups of rows, each shown or hidden
 * by a shop setting or a boolean resource: product management with permission-checked entries, raw
 * materials, picture management, tax rules with a live count, service charge, the product-code
 * switch and cost-price mode. The tax screen is opened for a result, and its count is refreshed in
 * onActivityResult. The cost-price label is refreshed in onResume, so values chosen in other
 * screens appear on return. The product-code toggle writes its state straight to the shop settings
 * and confirms enabling with a dialog.
 */
package com.ixsalia.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.ixsalia.attribute.AttributeList;
import com.ixsalia.auth.AuthChecker;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.ProductPictureManagementActivity;
import com.ixsalia.pos.settings.CostPriceModeActivity;
import com.ixsalia.product.MealSetActivity;
import com.ixsalia.product.ProductAttributeGroupActivity;
import com.ixsalia.product.ProductList;
import com.ixsalia.product.ProductTaxRuleActivity;
import com.ixsalia.product.RawMaterialListActivity;
import com.ixsalia.product.ServiceChargeActivity;
import com.ixsalia.product.TaxRuleCounter;
import com.ixsalia.report.ui.RawMaterialReportActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.ToastUtils;

public class SettingProductFragment extends FragmentRoot {
    @Nullable
    TextView taxText;
    TextView taxSuffixText;
    /**
     * Read once in onCreateView from the AuthChecker permissions; the attribute and meal-set
     * listeners check it at click time.
     */
    boolean hasProductPermission;
    private TextView costPriceModeText;

    /**
     * Created only when the tax resource flag is on; refreshTaxCount uses its null state to tell
     * whether the tax views were found.
     */
    private TaxRuleCounter taxRuleCounter;

    public SettingProductFragment() {
        String[] moduleIndex = new String[]{"1", "2"};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pos_setting_product, null);
        //商品设置：包括商品管理、属性设置、套餐设置
        final View productLayout = view.findViewById(R.id.product_l);
        // The whole product group's visibility follows isProductSettingVisible.
        final boolean isTableOpen = AppConfiguration.ShopSettingsHolder().isProductSettingVisible();
        if (isTableOpen) {
            productLayout.setVisibility(View.VISIBLE);
            final AuthChecker authChecker = new AuthChecker(getActivity());
            // The permission array is read and the checker closed before any listener runs, so
            // clicks use the cached value at index 16 instead of querying again.
            final Boolean[] authority = authChecker.getPermissions();
            authChecker.close();
            hasProductPermission = authority[16];

            // The product list row has no permission check. The three rows below override
            // interceptLaunch: without the permission they show a no-permission toast and return
            // true, and with it they defer to the base class.
            productLayout.findViewById(com.ixsalia.db.R.id.product).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ProductList.class));
            productLayout.findViewById(R.id.attribute).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ProductAttributeGroupActivity.class) {
                @Override
                protected boolean interceptLaunch(Intent intent) {
                    if (hasProductPermission) {
                        return super.interceptLaunch(intent);
                    } else {
                        ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_no_permission );
                        return true;
                    }
                }
            });
            productLayout.findViewById(R.id.llNewAttribute).setOnClickListener(new ActivityLaunchClickListener(getActivity(), AttributeList.class) {
                @Override
                protected boolean interceptLaunch(Intent intent) {
                    if (hasProductPermission) {
                        return super.interceptLaunch(intent);
                    } else {
                        ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_no_permission);
                        return true;
                    }
                }
            });

            productLayout.findViewById(R.id.mealset).setOnClickListener(new ActivityLaunchClickListener(getActivity(), MealSetActivity.class) {
                @Override
                protected boolean interceptLaunch(Intent intent) {
                    if (hasProductPermission) {
                        return super.interceptLaunch(intent);
                    } else {
                        ToastUtils.instance.showResource(com.ixsalia.db.R.string.pos_no_permission);
                        return true;
                    }
                }
            });

        } else {
            productLayout.setVisibility(View.GONE);
        }

        final View rawMaterialLayout = view.findViewById(R.id.rawmaterial_l);
        boolean isMaterialOpen = AppConfiguration.ShopSettingsHolder().isRawMaterialOpen();
        if (isMaterialOpen) {
            rawMaterialLayout.setVisibility(View.VISIBLE);
            rawMaterialLayout.findViewById(R.id.rawmaterial).setOnClickListener(new ActivityLaunchClickListener(getActivity(), RawMaterialListActivity.class));
            rawMaterialLayout.findViewById(R.id.rawmaterial_history).setOnClickListener(new ActivityLaunchClickListener(getActivity(), RawMaterialReportActivity.class));
            // With raw materials on, the separator inside the group and line_1 are both hidden.
            rawMaterialLayout.findViewById(R.id.line_rawmaterial).setVisibility(View.GONE);
            view.findViewById(R.id.line_1).setVisibility(View.GONE);
        } else {
            rawMaterialLayout.setVisibility(View.GONE);
        }

        //商品图片管理
        view.findViewById(R.id.pos_product_picture_management_l).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ProductPictureManagementActivity.class, null));

        //税率设置
        final View taxLayout = view.findViewById(R.id.tax_l);
        // Tax rules open with request code 1, which onActivityResult matches to refresh the count.
        final boolean openTax = getResources().getBoolean(com.ixsalia.db.R.bool.is_taxOpen);
        if (openTax) {
            taxLayout.setVisibility(View.VISIBLE);
            View taxButton = taxLayout.findViewById(R.id.tax);
            taxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    Intent intent = new Intent(getActivity(), ProductTaxRuleActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            taxText = taxButton.findViewById(R.id.tv_tax);
            taxSuffixText = taxButton.findViewById(R.id.tv_tax_suffix);
            taxRuleCounter = new TaxRuleCounter(getActivity());
            // The count is filled right after the views are found, so the row is correct before
            // any visit to the tax screen.
            refreshTaxCount();
        } else {
            taxLayout.setVisibility(View.GONE);
        }

        //服务费设置
        final boolean open = getActivity().getResources().getBoolean(com.ixsalia.vip.R.bool.is_service_charge_open);
        // When the service-charge flag is off, this block is skipped and the row keeps whatever
        // visibility the layout gives it.
        if (open) {
            final View serviceChargeView = view.findViewById(R.id.pos_product_service_charge_l);
            serviceChargeView.setVisibility(View.VISIBLE);
            serviceChargeView.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ServiceChargeActivity.class, null));
        }

        //商品编码开关
        final View shortcutLayout = view.findViewById(com.ixsalia.vip.R.id.product_code_l);
        // The switch starts from the stored setting and is handed to ToggleClickListener, whose
        // onAfterToggle below saves its state.
        ToggleButton shortcutToggleButton = (IconFontToggleButton) shortcutLayout.findViewById(R.id.product_code_check);
        shortcutToggleButton.setChecked(AppConfiguration.ShopSettingsHolder().isProductCodeEnabled());
        shortcutLayout.setOnClickListener(new ToggleClickListener(getActivity(), shortcutToggleButton) {
            @Override
            protected void onAfterToggle(View v, View checkbox) {
                // The new checked state is saved at once, and only switching it on shows the
                // confirmation dialog. The dialog is built once, one third of the screen wide; for
                // example, 640 px on a 1920 px wide display.
                if (checkbox instanceof IconFontToggleButton) {
                    IconFontToggleButton shortcutToggle = (IconFontToggleButton) checkbox;
                    AppConfiguration.ShopSettingsHolder().setProductCodeEnabled(shortcutToggle.isChecked());
                    if (shortcutToggle.isChecked()) {
                        if (productCodeDialog == null) {
                            productCodeDialog = new ConfirmDialog(getActivity(), 3, null);
                            productCodeDialog.setTitle(getString(com.ixsalia.db.R.string.pos_product_code_opendialog_title));
                            productCodeDialog.setLinkedMessage((CharSequence) getString(com.ixsalia.db.R.string.pos_product_code_opendialog_message));
                            productCodeDialog.setPrimaryButtonText(getString(com.ixsalia.db.R.string.pos_product_code_opendialog_ok));
                            productCodeDialog.setFixedWidth(getResources().getDisplayMetrics().widthPixels / 3);
                        }
                        productCodeDialog.show();
                    }
                }
            }
        });
        //成本价设置
        final View costPriceModeLayout = view.findViewById(R.id.cost_price_mode_l);
        costPriceModeLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), CostPriceModeActivity.class, null));
        // This label is filled in onResume, not here, so it also updates after returning from
        // CostPriceModeActivity.
        costPriceModeText = costPriceModeLayout.findViewById(R.id.cost_price_mode_text_l);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 refreshes the count; any other result leaves the shown
        // number as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 税率设置
                    refreshTaxCount();
                    break;
            }
        }
    }

    /**
     * Runs after onCreateView on first display and again on each return from another screen, so
     * costPriceModeText is already assigned when this reads the setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 显示从设置页返回的设置值
        costPriceModeText.setText(AppConfiguration.ShopSettingsHolder().getCostPriceMode());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Created on the first enable of the product-code switch and reused for later enables.
     */
    private ConfirmDialog productCodeDialog;

    /**
     * Does nothing when tax is off, because taxRuleCounter stays null then. A count of zero or
     * less hides the number and its suffix; a count of 3 shows both, with the text 3.
     */
    private void refreshTaxCount() {
        if (taxRuleCounter != null) {
            if (taxRuleCounter.getCount() <= 0) {
                taxText.setVisibility(View.GONE);
                taxSuffixText.setVisibility(View.GONE);
            } else {
                taxText.setVisibility(View.VISIBLE);
                taxSuffixText.setVisibility(View.VISIBLE);
                taxText.setText(String.valueOf(taxRuleCounter.getCount()));
            }
        }
    }
}
