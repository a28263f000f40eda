package com.ixsalia.takeaway;

import android.content.Context;
import android.content.Intent;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;

import org.json.JSONObject;

/**
 * The takeaway side of a TAKEAWAY_ORDER push and of the takeaway account: a pushed order status
 * moves the order between the cached status groups (TakeOutOrderHelper), and the badge and the
 * takeaway list are told to refresh.
 */
public class PrintInfoBuilder {

    private final Context context;

    public PrintInfoBuilder(Context context) {
        this.context = context;
    }

    /**
     * data is one order's status as the server sends it ({"id", "status", "businessType"}, the
     * items of its "orders" groups); "refunding" counts as "refund", as in saveOrderStatuses. A
     * status that isKnownStatus refuses changes nothing and gives false; otherwise the result of
     * updateLocalOrderStatus, after the badge refresh and the list refresh with the two flags.
     */
    public boolean updateOrderCounts(JSONObject data, Context context, boolean refreshPending, boolean refreshRefund) {
        String status = data.optString("status");
        if (status.equals("refunding")) {
            status = "refund";
        }
        if (!TakeOutOrderHelper.isKnownStatus(status)) {
            return false;
        }
        boolean result = TakeOutOrderHelper.updateLocalOrderStatus(data.optString("businessType"), data.optString("id"), status);
        context.sendBroadcast(new Intent().setAction("MainTakeOutBroadReceiver"));
        Intent intent = new Intent("ListTakeOutBroadReceiver");
        intent.putExtra("bRefereshPending", refreshPending);
        intent.putExtra("bRefereshRefund", refreshRefund);
        context.sendBroadcast(intent);
        return result;
    }

    /** The takeaway (tdd) account name the shop saved, or null when none is saved. */
    public static String getTddInfo(Context context) {
        PreferenceManager2 pref = new PreferenceManager2(context);
        String name = pref.getTakeoutAccountName();
        pref.close();
        return name.isEmpty() ? null : name;
    }

    /**
     * The same as getTddInfo: the takeaway guide asks for the takeaway account by this name (the badge asks by
     * getTddInfo at the same place among the channels it checks).
     */
    public static String getPrinterInfo(Context context) {
        return getTddInfo(context);
    }

    /** The platform's orders wait unhandled: the takeaway list reloads its pending orders. */
    public static void markNewOrder(String platform) {
        Intent intent = new Intent("ListTakeOutBroadReceiver");
        intent.putExtra("bRefereshPending", true);
        RootApplication.getInstance2().sendBroadcast(intent);
    }
}
