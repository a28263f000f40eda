package com.ixsalia.opentable.common;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintData;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.db.bpartnercharge.FoodTable;
import com.ixsalia.db.LQKConfiguration;
import com.ixsalia.dcb.api.client.PosConnection;
import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.opentable.common.entity.TableNumberEntity;
import com.ixsalia.util.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Helpers of the open-table screens: the table modes of the shop settings, head counts and the
 * numbers (split orders) of a table, and the diner record a table's settlement carries.
 */
public class TableUtils {

    private static final String TAG = "OpenTable";

    private TableUtils() {
    }

    /** A table's area and name, as the settlement's table title shows them ("area-table"). */
    public static class TableLabel {
        public final String areaName;
        public final String tableName;

        public TableLabel(String areaName, String tableName) {
            this.areaName = areaName;
            this.tableName = tableName;
        }

        public String getAreaName() {
            return areaName;
        }

        public String getTableName() {
            return tableName;
        }
    }

    /**
     * The area (the given one, else the table's position) and name of the shop's table with the id;
     * without withArea the area is empty. A table not found keeps its id as the name.
     */
    public static TableLabel getTableTitle(Context context, String areaName, Long tableId, boolean withArea, int realPeople) {
        String area = areaName == null ? "" : areaName;
        String name = tableId == null ? "" : String.valueOf(tableId);
        if (tableId != null) {
            FoodTable table = new FoodTable(context);
            Cursor c = table.queryById(tableId);
            try {
                if (c.moveToFirst()) {
                    String tableName = c.getString(c.getColumnIndex("sTableName"));
                    if (tableName != null && !tableName.isEmpty()) {
                        name = tableName;
                    }
                    if (areaName == null) {
                        String position = c.getString(c.getColumnIndex("sPosition"));
                        area = position == null ? "" : position;
                    }
                }
            } finally {
                c.close();
                table.close();
            }
        }
        return new TableLabel(withArea ? area : "", name);
    }

    /** The pending-order manager's name for a table's area and name. */
    public static class TableInfo extends TableLabel {
        public TableInfo(String areaName, String tableName) {
            super(areaName, tableName);
        }
    }

    /** {@link #getTableTitle} as the pending-order manager calls it, without a head count. */
    public static TableInfo getTableInfo(Context context, String areaName, Long tableId, boolean withArea) {
        TableLabel label = getTableTitle(context, areaName, tableId, withArea, 0);
        return new TableInfo(label.areaName, label.tableName);
    }

    /** Tables are kept on the server (the shop's online mode), not on this till. */
    public static boolean isNetworkMode() {
        return AppConfiguration.getInstance().getNetworkMode() == 1;
    }

    /** Open table is on and its tables are kept on the server. */
    public static boolean isNetworkOpenTableEnabled() {
        return LQKConfiguration.getInstance().isOpenTableEnabled() && isNetworkMode();
    }

    /** Open table is on and this till keeps the tables (serving the ordering devices on its network). */
    public static boolean isLocalOpenTableEnabled() {
        return LQKConfiguration.getInstance().isOpenTableEnabled() && !isNetworkMode();
    }

    /**
     * Open table is bound to this till: it keeps the tables and serves the ordering devices on its
     * network (GUESS: the initial settings' "bound" read as the local open table).
     */
    public static boolean isBound() {
        return isLocalOpenTableEnabled();
    }

    /** The shop's tables loaded again after the open table settings changed (GUESS: "reset" read as a forced reload). */
    public static void resetTables() {
        try {
            TableDataManager.refreshTables(true, null);
        } catch (OpenTableException e) {
            e.printStackTrace();
        }
    }

    /** The till's receipt print settings, which the table slips are printed with. */
    public static ReceiptPrintSettings getPrintData() {
        return ReceiptPrintData.getInstance(RootApplication.getAppContext()).getPrintData();
    }

    /** Switches open table (the hold mode) on or off: the flag isOpenTableEnabled reads. */
    public static void setHoldMode(boolean enabled) {
        AppConfiguration.getInstance().setOpenTableEnabled(enabled);
    }

    public static boolean isNewOpenTable() {
        return LQKConfiguration.getInstance().isNewOpenTable();
    }

    /** The name of the clerk with that user id: the signed-in clerk's (the one the till knows). */
    public static String getUserName(String userId) {
        return RootApplication.getDbHelper().getUserName();
    }

    public static boolean isTableMode() {
        return LQKConfiguration.getInstance().isTableMode();
    }

    /** A table can carry an hourly table cost. */
    public static boolean isTableCostSupported() {
        return AppConfiguration.getInstance().isTableCostEnabled();
    }

    public static boolean isServiceChargeEnabled() {
        return AppConfiguration.getInstance().isServiceChargeEnabled();
    }

    /**
     * People seated at a table: the sum over its numbers (a table split into several numbers
     * seats each number's party). No numbers, no people.
     */
    public static int countRealPeople(List<TableNumberEntity> numberEntities) {
        int people = 0;
        if (numberEntities == null) {
            return people;
        }
        for (TableNumberEntity numberEntity : numberEntities) {
            if (numberEntity != null) {
                people += numberEntity.getRealPeople();
            }
        }
        return people;
    }

    /** The first of a table's numbers with the given table number, or null. */
    public static TableNumberEntity findNumberEntity(List<TableNumberEntity> numberEntities, long tableNumber) {
        if (numberEntities != null) {
            for (TableNumberEntity numberEntity : numberEntities) {
                if (numberEntity != null && numberEntity.getTableNumber() == tableNumber) {
                    return numberEntity;
                }
            }
        }
        return null;
    }

    /** Removes the first number with the given table number; true when one was removed. */
    public static boolean removeNumberEntity(List<TableNumberEntity> numberEntities, long tableNumber) {
        if (numberEntities == null) {
            return false;
        }
        Iterator<TableNumberEntity> it = numberEntities.iterator();
        while (it.hasNext()) {
            TableNumberEntity numberEntity = it.next();
            if (numberEntity != null && numberEntity.getTableNumber() == tableNumber) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * The diner record that a table's settlement carries (the settlement's actualPerson): people,
     * shift, the table's settlement id (read back by the settlement documents) and the open time.
     */
    public static String buildActualPerson(int realPerson, String drawerID, String settlementID, long createTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("realPerson", realPerson);
            json.put("drawerID", drawerID == null ? "" : drawerID);
            json.put("settlementID", settlementID == null ? "" : settlementID);
            json.put("createTime", createTime);
        } catch (JSONException e) {
            Logger2.log(TAG, e.getMessage());
        }
        return json.toString();
    }

    public static String getActualPerson(int realPerson, String drawerID, String settlementID, long createTime) {
        return buildActualPerson(realPerson, drawerID, settlementID, createTime);
    }

    /**
     * A table order's consumer id as its drawer: blank when the order names none (empty, "0" or
     * "null"), else the id without surrounding spaces.
     */
    public static String normalizeConsumerId(String consumerId) {
        String id = consumerId == null ? "" : consumerId.trim();
        return "0".equals(id) || "null".equalsIgnoreCase(id) ? "" : id;
    }

    public static void logRequest(String request) {
        Logger2.log(TAG, "request: " + request);
    }

    public static void logResult(String request, String result) {
        Logger2.log(TAG, "result: " + request + " -> " + result);
    }

    // ---- The phone ordering device's failed orders (ResendDialog): the LAN link to the till is PosConnection ----

    /** Whether the till asks to confirm the settlement before a 3004 order (its number changed) is finished. */
    public static boolean isSettlementRequired() {
        return PosConnection.settlementRequired;
    }

    /** Sends the failed order to the till again over the link (off the main thread); the callback hears whether the till took it. */
    public static void resend(PosOrderEntity order, StatusCallback callback) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                callback.onStatus(PosConnection.send(order));
            } catch (OpenTableException e) {
                Logger2.log(TAG, e.getMessage());
            }
        });
    }

    /** Failed orders are offered again where the till keeps the tables and serves the ordering devices on its network. */
    public static boolean isMessageResendEnabled() {
        return isLocalOpenTableEnabled();
    }

    /** The order that failed on the link for the table's number, null when none did. */
    public static PosOrderEntity getPendingOrder(long tableId, long tableNumber) {
        return (PosOrderEntity) PosConnection.failedOrder(tableId, tableNumber);
    }

    /** Whether the till holds the order (it arrived, by a resend or before). */
    public static boolean isResendSuccess(PosOrderEntity order) {
        return PosConnection.isReceived(order);
    }
}
