/*
 * Declares the table operations callers run: connecting tables and devices, listing and finding
 * tables by area, moving, releasing and settling table orders, and preparing checkout, merge,
 * refund and table-order data. Fifteen of the nineteen methods are void, report through a callback
 * passed in and can throw OpenTableException. The four prepare methods instead return a y-typed
 * value holding a Boolean, a PendingFullOrderDetail and a TableEntity, with a
 * PendingFullOrderDetail.Section as well for merge and refund. requestSettlement is the only
 * method that may also throw JSONException.
 */
package com.ixsalia.opentable.common.dispatch;

import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.opentable.common.EntityListCallback;
import com.ixsalia.opentable.common.ItemCallback;
import com.ixsalia.opentable.common.MessageCallback;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.OrdersTableCallback;
import com.ixsalia.opentable.common.StatusCallback;
import com.ixsalia.opentable.common.TableCallback;
import com.ixsalia.opentable.common.TableListCallback;
import com.ixsalia.opentable.common.TableTransferCallback;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.numeral.Quadruple;

import h.b.y;

import kotlin.Triple;

import org.json.JSONException;

public interface TableOperationService {
    void connectTable(TableEntity tableEntity, int i, StatusCallback statusCallback) throws OpenTableException;

    void connectToDevice(String str, int i, ItemCallback itemCallback) throws OpenTableException;

    void fetchAllTables(EntityListCallback entityListCallback) throws OpenTableException;

    /**
     * TableOperationServiceImpl gives the callback null when the area has no table list or no
     * table with that ID, and otherwise the first table whose ID matches.
     */
    void findTable(long j, long j2, TableCallback tableCallback) throws OpenTableException;

    void hasOpenTables(long j, StatusCallback statusCallback) throws OpenTableException;

    void isTableOccupied(TableEntity tableEntity, StatusCallback statusCallback) throws OpenTableException;

    void loadTables(long areaId, long tableId, TableListCallback tableListCallback) throws OpenTableException;

    /**
     * In TableOperationServiceImpl a tableNumberId of -1 moves every number entity from orderTable
     * to receiverTable, and any other value moves only the entity with that number id.
     */
    void moveTable(TableEntity orderTable, TableEntity receiverTable, int tableNumberId, TableTransferCallback tableTransferCallback) throws OpenTableException;

    void notifyDevice(String str, MessageCallback messageCallback) throws OpenTableException;

    y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> prepareCheckout(PosOrderEntity posOrderEntity);

    y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.Section, TableEntity>> prepareMerge(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail, PendingFullOrderDetail pendingFullOrderDetail2, PendingFullOrderDetail pendingFullOrderDetail3);

    y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.Section, TableEntity>> prepareRefund(PosOrderEntity posOrderEntity);

    y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> prepareTableOrder(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail, long j);

    void queryTableOrders(long areaId, StatusCallback statusCallback) throws OpenTableException;

    void queryTableState(long tableId, StatusCallback statusCallback) throws OpenTableException;

    void releaseTable(TableEntity tableEntity, StatusCallback statusCallback) throws OpenTableException;

    void requestSettlement(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail, PosActivitySettementEntity posActivitySettementEntity, StatusCallback statusCallback) throws OpenTableException, JSONException;

    void sendTableCommand(TableEntity tableEntity, String command, int tableNumberId, OrdersTableCallback ordersTableCallback) throws OpenTableException;

    void updateTableEntity(AreaEntity areaEntity, StatusCallback statusCallback) throws OpenTableException;
}
