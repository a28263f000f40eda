package com.ixsalia.news;

import android.os.AsyncTask;

import com.ixsalia.network.NetworkClient;
import com.ixsalia.newopentable.order.OpenTableRequestUtil;
import com.ixsalia.newopentable.order.PendingOrderConverter;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pending-order manager's server calls: the shop's pending scan orders (ServerUrls.pendingOrderScan,
 * the reply's data a JSON array of orders in the form PendingOrderConverter.parsePendingOrder reads) and
 * an operation on one of them (ServerUrls.operatePendingOrder, the manager's map as the request).
 */
class RequestHelper {

    /** Loads the orders of the mode (0 pending, 1 received) in the background; the callback runs on the main thread. */
    static void loadOrders(final int mode, final ListCallback callback) {
        new AsyncTask<Void, Void, ArrayList<PendingFullOrderDetail>>() {
            boolean success;

            @Override
            protected ArrayList<PendingFullOrderDetail> doInBackground(Void... voids) {
                try {
                    JSONObject params = OpenTableRequestUtil.INSTANCE.createRequestParams();
                    params.put("mode", mode);
                    LqkDataResponse<String> response = OpenTableRequestUtil.INSTANCE.requestData(params,
                            ServerUrls.INSTANCE.pendingOrderScan());
                    if (!response.getLqkResponse().isSuccess()) {
                        return null;
                    }
                    JSONArray orders = new JSONArray(response.getData());
                    ArrayList<PendingFullOrderDetail> list = new ArrayList<>();
                    for (int i = 0; i < orders.length(); i++) {
                        list.add(PendingOrderConverter.INSTANCE.parsePendingOrder(orders.getJSONObject(i)));
                    }
                    success = true;
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<PendingFullOrderDetail> orders) {
                try {
                    callback.onListLoaded(success, orders);
                } catch (OpenTableException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /** The tables' states (table id -> state) as the request's JSON. */
    String encodeParams(LinkedHashMap<Integer, Long> tableStatus) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<Integer, Long> entry : tableStatus.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Sends one operation (the map, with its "action") on a pending order; the callback runs on the main thread. */
    static class OperateTask extends AsyncTask<HashMap<String, Object>, Void, LqkResponse> {
        /** The operation settles the order. */
        boolean refresh;
        private Callback callback;

        interface Callback {
            void onFailure();

            void onResponse(LqkResponse lqkResponse);
        }

        void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected LqkResponse doInBackground(HashMap<String, Object>... maps) {
            try {
                return new NetworkClient().request(maps[0], ServerUrls.INSTANCE.operatePendingOrder(), 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(LqkResponse response) {
            if (response == null) {
                callback.onFailure();
            } else {
                callback.onResponse(response);
            }
        }
    }
}
