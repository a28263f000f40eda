/*
 * Settings section for ordering. onCreateView inflates the layout, wires the rows that behave the
 * same in every business model and keeps the rest in fields. Every onStart reads the shop settings
 * and picks one of three business models. That choice sets the business-model label, the
 * ordering-row title, which rows are visible and which screen each row opens. Listeners and
 * visibility are reassigned on each start, so changes made in the launched settings screens appear
 * when the user comes back. Smart-order mode is tested before open-table mode, so it wins when
 * both flags are set.
 */
package com.ixsalia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.diamond.R;
import com.ixsalia.newopentable.setting.BoxSeatTimeCalculationActivity;
import com.ixsalia.newopentable.table.TableListActivity;
import com.ixsalia.opentable.ConcreteTableList;
import com.ixsalia.opentable.TableTimeCalculationActivity;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.ordertool.mealorder.MealOrderActivity;
import com.ixsalia.ordertool.smartorder.SmartOrderActivity;
import com.ixsalia.pos.features.ScanCodeOrderDishesActivity;
import com.ixsalia.pos.hold.HoldSettingsActivity;
import com.ixsalia.pos.hold.HolderOpenTableSettingActivity;
import com.ixsalia.scanorder.settings.ScanOrderSettingActivity;
import com.ixsalia.setting.productsyle.ProductPageStyleSettingActivity;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.FragmentRoot;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.util.NetworkUtils;

public class SettingOrderDishesFragment extends FragmentRoot {
    /**
     * These views are fields because onCreateView finds them and onStart, which the fragment
     * lifecycle runs after it, changes their text, visibility and listeners.
     */
    TextView businessModelText;
    private TextView orderNameIpText;
    private TextView orderNameStateText;
    View orderNameLayout; // 点餐
    View openTableLayout; // 开台
    View tableTimeSettingLayout; // 开台时间设置
    View scanOrderLayout; // 扫码点菜
    View dividerLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout attributes are not
        // resolved against the container; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.pos_setting_order_dishes, null);
        // These three rows lead to the same screens whatever the business model, so they are wired
        // once here rather than on every start.
        view.findViewById(R.id.l_business_model).setOnClickListener(new ActivityLaunchClickListener(getActivity(), HolderOpenTableSettingActivity.class, null));
        view.findViewById(R.id.product_area_style_ll).setOnClickListener(new ActivityLaunchClickListener(getActivity(), ProductPageStyleSettingActivity.class));
        view.findViewById(R.id.hold_ll).setOnClickListener(new ActivityLaunchClickListener(getActivity(), HoldSettingsActivity.class));
        businessModelText = view.findViewById(R.id.tv_business_model);
        orderNameIpText = view.findViewById(R.id.order_name_ip);
        orderNameStateText = view.findViewById(R.id.order_name_state);
        TextView orderMealPatternHintText = view.findViewById(R.id.function_hint_order_meal_pattern);
        TextView orderNameHintText = view.findViewById(R.id.function_hint_order_name);
        TextView onlineOrderHintText = view.findViewById(R.id.function_hint_online_orderdishes);
        TextView scanOrderHintText = view.findViewById(R.id.function_hint_scan_orderdishes);
        orderNameLayout = view.findViewById(R.id.order_name_l);
        openTableLayout = view.findViewById(R.id.ll_opentable);
        tableTimeSettingLayout = view.findViewById(R.id.ll_table_time_setting);
        scanOrderLayout = view.findViewById(R.id.scan_order_l);
        dividerLine = view.findViewById(com.ixsalia.vip.R.id.v_line);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The ordering-row title gets the IP address appended when meal ordering or smart ordering
        // is on, except in smart mode while TableUtils reports network mode. For example, smart
        // mode outside network mode shows the smart-order name, then the IP label and
        // NetworkUtils' address in parentheses. With both flags off, only the meal-order name is
        // shown.
        if (AppConfiguration.ShopSettingsHolder().isMealOrderOpen() || AppConfiguration.ShopSettingsHolder().isSmartOrderMode()) {
            if (AppConfiguration.ShopSettingsHolder().isSmartOrderMode()) {
                if (TableUtils.isNetworkMode()) {
                    orderNameIpText.setText(getString(R.string.smart_order_name));
                    orderNameStateText.setText(AppConfiguration.ShopSettingsHolder().isSmartOrderMode() ? "" : getString(R.string.meal_order_closed));
                } else {
                    orderNameIpText.setText(getString(R.string.smart_order_name) + " (" + getString(R.string.meal_order_IP) + NetworkUtils.getIpAddress() + ")");
                }
            } else {
                orderNameIpText.setText(getString(R.string.meal_order_name) + " (" + getString(R.string.meal_order_IP) + NetworkUtils.getIpAddress() + ")");
            }
        } else {
            orderNameIpText.setText(getString(R.string.meal_order_name));
        }

        // In smart-order mode every row is visible, and the ordering, table and time rows open the
        // smart-order, concrete table list and table time calculation screens.
        if (AppConfiguration.ShopSettingsHolder().isSmartOrderMode()) {// 启用智能点餐模式
            businessModelText.setText(getString(R.string.table_ordering));

            orderNameLayout.setVisibility(View.VISIBLE);
            orderNameLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), SmartOrderActivity.class, null));

            dividerLine.setVisibility(View.VISIBLE);
            openTableLayout.setVisibility(View.VISIBLE);
            openTableLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), ConcreteTableList.class, null));

            tableTimeSettingLayout.setVisibility(View.VISIBLE);
            tableTimeSettingLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), TableTimeCalculationActivity.class, null));
            scanOrderLayout.setVisibility(View.VISIBLE);
            // Scan-to-order opens its settings here only in network mode or when open-table mode
            // is also on. Otherwise a confirm dialog says it needs network mode and offers to
            // switch modes.
            scanOrderLayout.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                if (TableUtils.isNetworkMode() || AppConfiguration.ShopSettingsHolder().isOpenTableMode()) {
                    startActivity(new Intent(getActivity(), ScanOrderSettingActivity.class));
                } else {
                    // Inside the lambda, this is the fragment, so SwitchModeDialogListener
                    // receives the fragment and not the clicked view.
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity(), new SwitchModeDialogListener(this));
                    dialog.setButtonLabel(getString(R.string.not_used));
                    dialog.setRightButtonText((CharSequence) getString(R.string.switch_mode));
                    dialog.setLinkedMessage((CharSequence) getString(R.string.only_use_scanorder_with_network));
                    dialog.show();
                }
            });
        } else if (AppConfiguration.ShopSettingsHolder().isOpenTableMode()) {// 启用开台模式
            // Open-table mode hides the ordering row, routes the two table rows to the table list
            // and box-seat time screens, and opens scan settings without any mode check.
            businessModelText.setText(getString(R.string.and_use));
            orderNameLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
            openTableLayout.setVisibility(View.VISIBLE);
            openTableLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), TableListActivity.class, null));
            tableTimeSettingLayout.setVisibility(View.VISIBLE);
            tableTimeSettingLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), BoxSeatTimeCalculationActivity.class, null));

            scanOrderLayout.setVisibility(View.VISIBLE);
            scanOrderLayout.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                startActivity(new Intent(getActivity(), ScanOrderSettingActivity.class));
            });
        } else {// 不启用智能点餐和开台模式（无餐桌类型点餐）
            // In no-table mode the ordering row opens the meal-order screen. Both table rows and
            // the divider are hidden, and scan-to-order goes to ScanCodeOrderDishesActivity
            // instead of the scan settings screen.
            businessModelText.setText(getString(R.string.ordering_at_the_cashier));
            orderNameLayout.setOnClickListener(new ActivityLaunchClickListener(getActivity(), MealOrderActivity.class, null));
            orderNameLayout.setVisibility(View.VISIBLE);

            openTableLayout.setVisibility(View.GONE);
            tableTimeSettingLayout.setVisibility(View.GONE);

            scanOrderLayout.setVisibility(View.VISIBLE);
            scanOrderLayout.setOnClickListener(view -> {
                TrackViewHelper.trackViewOnClick(view);
                startActivity(new Intent(getActivity(), ScanCodeOrderDishesActivity.class));
            });
            dividerLine.setVisibility(View.GONE);
        }
    }
}
