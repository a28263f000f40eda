/*
 * Checks that tables are settled, and asks the server to delete all orders for the shop. The check
 * walks tables by area or as one list, and reports through an LqkResponse with a code. The delete
 * request reports only its success flag to a StatusCallback.
 */
package com.ixsalia.opentable.common;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;

public class TableStateChecker {

    /**
     * Sends the deleteAllOrders request for the current shop id; a null callback is allowed, and
     * the response is then ignored.
     */
    public static void syncAndNotify(final StatusCallback callback) {
        TableDataManager.request(TableUtils.getShopId(),
                ServerUrls.instance.deleteAllOrders(), new OnResultCallback() {
                    @Override
                    public void onResult(LqkResponse response) throws OpenTableException {
                        if (null != callback) {
                            callback.onStatus(response.isSuccess());
                        }
                    }
                });
    }

    /**
     * Returns the first failing response: code 1 for an unsettled table, or code 2 with the
     * data-anomaly text if anything throws. Otherwise it returns code 0. For example, with three
     * areas where the second holds a table in state 2, it returns code 1 and never checks the
     * third area.
     */
    public static LqkResponse checkTablesSettled(boolean multi) {
        try {
            if (multi) {
                for (AreaEntity areaEntity : TableDataManager.getAllAreas()) {
                    LqkResponse response = checkAllSettled(
                            TableDataManager.getTablesByArea(areaEntity.getId() + ""));
                    if (!response.isSuccess()) {
                        return response;
                    }
                }
            } else {
                LqkResponse response = checkAllSettled(
                        TableUtils.getAllTables(RootApplication.getInstance()));
                if (!response.isSuccess()) {
                    return response;
                }
            }
            return new LqkResponse(true, 0, "");
        } catch (Exception e) {
            e.printStackTrace();
            return new LqkResponse(false, 2,
                    RootApplication.getInstance().getResources().getString(R.string.data_anomaly));
        }

    }

    /**
     * Any state other than 0 fails at once; an empty list passes.
     */
    private static LqkResponse checkAllSettled(ArrayList<TableEntity> tables) {
        for (TableEntity tableEntity : tables) {
            if (tableEntity.getState() != 0) {
                return new LqkResponse(false, 1,
                        RootApplication.getInstance().getResources()
                                .getString(R.string.please_settle_all_the_table_numbers));
            }
        }
        return new LqkResponse(true, 0, "");
    }
}
