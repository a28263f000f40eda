package com.ixsalia.takeaway;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.PosActivityPayTypeItem;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.StaffPermissions;
import com.ixsalia.entity.TakeOrderEntity;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The takeaway order screen (the main screen's takeaway entry opens it). It lists the takeaway orders that the till
 * keeps as waiting to be handled: TakeOutOrderHelper's cache holds, per platform, the order ids of each status group
 * (the server's pushes fill it); the orders themselves are read from the server ("getOrderById", as the helper
 * queries them). A row shows the platform, serial number, customer, address, amount and status.
 * A pending order is accepted through the helper's confirm ("autoConfirm": the helper moves it to its new status,
 * prints it and puts a paid WeChat, Koubei or eb order into the till itself). Any other order that has no sale at the
 * till yet is settled from its row: TakeOutMain hands it over and the subclass starts the till's order
 * (startOrderFromEntity; a held order's detail: startOrderFromDetail). The list reloads when the helper says the orders
 * changed ("ListTakeOutBroadReceiver"). Acting needs the takeaway management right that the opener passes
 * ("userPermission"; the guide passes none). The title's right button opens getSettingClass().
 */
public abstract class AbstractPosMainTakeOut extends ActivityRoot {

    /** The platforms whose orders the helper puts into the till when it confirms them (TakeOutOrderHelper.autoConfirmOrders). */
    private static final List<String> SETTLED_ON_CONFIRM = Arrays.asList("weixin", "koubei", "weixin_eat_in", "eb");

    protected abstract Class<?> getSettingClass();

    protected abstract void startOrderFromDetail(PendingFullOrderDetail retailDetail, int requestCode, ArrayList<PosActivityPayTypeItem> settlementItems,
                                                 SettlementListener settlementListener, double taxRate);

    protected abstract void startOrderFromEntity(TakeOrderEntity order, int requestCode, ArrayList<PosActivityPayTypeItem> settlementItems,
                                                 boolean overwriteInventory, String remark, SettlementListener settlementListener,
                                                 double taxRate, long deliveryFee);

    private final TakeOutMain takeOutMain = new TakeOutMain(this);
    private ViewGroup orderList;
    private TextView emptyText;
    private StaffPermissions permission;
    private final BroadcastReceiver ordersChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadOrders();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_take_out_main);
        setTitleTextView(R.string.takeout_title);
        setTitleTextViewRight(com.ixsalia.diamond.R.string.setting, v -> {
            TrackViewHelper.trackViewOnClick(v);
            startActivity(new Intent(this, getSettingClass()));
        });
        orderList = findViewById(R.id.take_out_orders);
        emptyText = findViewById(R.id.take_out_empty);
        permission = (StaffPermissions) getIntent().getSerializableExtra("userPermission");
        takeOutMain.setOrderCallback(new TakeOutMain.OrderCallback() {
            @Override
            public void onOrder(TakeOrderEntity order, int table, ArrayList<PosActivityPayTypeItem> payList, boolean printType, String serialNumber,
                                SettlementListener listener, double totalAmount, long takeoutOrderId) {
                startOrderFromEntity(order, table, payList, printType, serialNumber, listener, totalAmount, takeoutOrderId);
            }

            @Override
            public void onDetail(PendingFullOrderDetail detail, int table, ArrayList<PosActivityPayTypeItem> payList, SettlementListener listener,
                                 double totalAmount) {
                startOrderFromDetail(detail, table, payList, listener, totalAmount);
            }
        });
        registerReceiver(ordersChanged, new IntentFilter("ListTakeOutBroadReceiver"));
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(ordersChanged);
        super.onDestroy();
    }

    /** The cached ids of every platform's status groups, read in full from the server. */
    private void loadOrders() {
        JSONObject ids = new JSONObject();
        PreferenceManager2 pref = new PreferenceManager2(this);
        for (String type : TakeOutOrderHelper.platformStr) {
            try {
                JSONObject groups = new JSONObject(pref.getTakeoutOrderJson(type));
                JSONArray typeIds = new JSONArray();
                for (String status : TakeOutOrderHelper.orderStatus) {
                    JSONArray group = groups.optJSONArray(status);
                    for (int i = 0; group != null && i < group.length(); i++) {
                        typeIds.put(group.getJSONObject(i).getString("order_id"));
                    }
                }
                if (typeIds.length() > 0) {
                    ids.put(type, typeIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pref.close();
        if (ids.length() == 0) {
            showOrders(new ArrayList<>());
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("order_ids", ids.toString());
        params.put("shop_id", RootApplication.getDbHelper().getShopId());
        params.put("client_type", getString(R.string.version_name));
        params.put("language", getResources().getConfiguration().locale.toString());
        new JsonPostTask(params, (code, result, tag) -> showOrders(takeOutMain.parseOrders(result)))
                .execute(ServerUrls.INSTANCE.clientOrderPrefix() + "getOrderById");
    }

    private void showOrders(ArrayList<TakeOrderEntity> orders) {
        if (isFinishing()) {
            return;
        }
        orderList.removeAllViews();
        emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (TakeOrderEntity order : orders) {
            View row = inflater.inflate(R.layout.item_take_out_order, orderList, false);
            ((TextView) row.findViewById(R.id.take_out_order_info)).setText(String.format(Locale.US, "%s #%s  %s %s  %s  %.2f",
                    order.getType(), order.getSerialNumber(), order.getName(), order.getMobile(), order.getAddress(), order.getAmount()));
            ((TextView) row.findViewById(R.id.take_out_order_status)).setText(order.getStatus());
            bindAction(row.findViewById(R.id.take_out_order_action), order);
            orderList.addView(row);
        }
    }

    private void bindAction(Button action, TakeOrderEntity order) {
        String status = order.getStatus();
        if ("pending".equals(status)) {
            action.setText(R.string.takeout_accept);
            action.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                if (mayHandle()) {
                    action.setEnabled(false);
                    TakeOutOrderHelper.autoConfirmOrder(order.getType(), order.getId());
                }
            });
        } else if (!"refund".equals(status) && !order.isGeneratedDoc && !SETTLED_ON_CONFIRM.contains(order.getType())) {
            action.setText(R.string.takeout_settle);
            action.setOnClickListener(v -> {
                TrackViewHelper.trackViewOnClick(v);
                if (mayHandle()) {
                    action.setEnabled(false);
                    takeOutMain.settleOrder(order, true, (paidOnline, takeoutId) -> action.setVisibility(View.GONE));
                }
            });
        } else {
            action.setVisibility(View.GONE);
        }
    }

    private boolean mayHandle() {
        if (permission == null || permission.hasDeliveryManagerPermission()) {
            return true;
        }
        ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.pos_no_permission);
        return false;
    }
}
