/*
 * Implements the table operations against local table data and a connection helper. Lookups read
 * the per-area table lists from TableDataManager and hand the result to the caller's callback at
 * once. Moving and settling build a request through TableUtils and send it with
 * TableConnectHelper. When printEnabled is true they log the request and wait for the helper's
 * callback: moveTable only logs and forwards the result, while requestSettlement updates and saves
 * the table there. Otherwise both update and save the tables right after sending and report
 * success themselves, and settling on that path also schedules a delayed check that posts pending
 * reminder orders.
 */
package com.ixsalia.opentable.common.dispatch;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.entity.PosOrderEntity;
import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.models.OtherPayLayout;
import com.ixsalia.opentable.common.EntityListCallback;
import com.ixsalia.opentable.common.ItemCallback;
import com.ixsalia.opentable.common.MessageCallback;
import com.ixsalia.opentable.common.OpenTableException;
import com.ixsalia.opentable.common.OrdersTableCallback;
import com.ixsalia.opentable.common.StatusCallback;
import com.ixsalia.opentable.common.TableCallback;
import com.ixsalia.opentable.common.TableDataManager;
import com.ixsalia.opentable.common.TableListCallback;
import com.ixsalia.opentable.common.TableTransferCallback;
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.connect.TableConnectHelper;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.opentable.common.entity.TableNumberEntity;
import com.ixsalia.ordertool.event.OrderReminderEvent;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.numeral.Quadruple;

import h.b.y;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Triple;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class TableOperationServiceImpl implements TableOperationService {
    /**
     * Passed to PreferenceManager2, TableConnectHelper and OtherPayLayout; the constructor is the
     * only place it is set.
     */
    private Context context;
    /**
     * Chooses between the logging path, where results arrive through the helper's callback, and
     * the path that updates tables directly after sending; it starts true and no shown code
     * changes it.
     */
    private boolean printEnabled = true;

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> prepareCheckout(PosOrderEntity posOrderEntity) {
        return null;
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.Section, TableEntity>> prepareMerge(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail, PendingFullOrderDetail pendingFullOrderDetail2, PendingFullOrderDetail pendingFullOrderDetail3) {
        return null;
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.Section, TableEntity>> prepareRefund(PosOrderEntity posOrderEntity) {
        return null;
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> prepareTableOrder(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail, long j) {
        return null;
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void hasOpenTables(long areaId, StatusCallback statusCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void isTableOccupied(TableEntity tableEntity, StatusCallback statusCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void notifyDevice(String str, MessageCallback messageCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void queryTableOrders(long areaId, StatusCallback statusCallback) throws OpenTableException {
        boolean z;
        // Tables are stored per area under the area id as a string, so area 5 is looked up as "5".
        ArrayList<TableEntity> tables = TableDataManager.getTables("" + areaId);
        // Reports true only when the area has at least one table; a null or empty list reports
        // false.
        if (tables == null || tables.size() <= 0) {
            z = false;
        } else {
            z = true;
        }
        statusCallback.onStatus(z);
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void queryTableState(long tableId, StatusCallback statusCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void releaseTable(TableEntity tableEntity, StatusCallback statusCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void sendTableCommand(TableEntity tableEntity, String str, int i, OrdersTableCallback ordersTableCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void updateTableEntity(AreaEntity areaEntity, StatusCallback statusCallback) throws OpenTableException {
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void fetchAllTables(EntityListCallback entityListCallback) throws OpenTableException {
        // Hands over the full table set from TableDataManager without filtering by area.
        entityListCallback.onEntitiesLoaded(TableDataManager.getAllTables());
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void loadTables(long areaId, long tableId, TableListCallback tableListCallback) throws OpenTableException {
        // Every table gets its message flag refreshed, and the table matching tableId is
        // selected. With tableId <= 0, every table is refreshed and none is selected. A null
        // list is passed to the callback as is.
        ArrayList<TableEntity> tables = TableDataManager.getTables("" + areaId);
        if (tables != null) {
            for (int i = 0; i < tables.size(); i++) {
                // The flag is true when TableUtils finds a message for this table ID and its
                // current number's table number, so every table here needs a non-null current
                // number entity.
                tables.get(i).setExistMessage(TableUtils.getTableMessage(tables.get(i).getID(), tables.get(i).getNumberEntity().getTableNumber()) != null);
                if (tableId > 0 && tables.get(i).getID() == tableId) {
                    tables.get(i).setSelect(true);
                }
            }
        }
        tableListCallback.onTables(tables);
    }

    public TableOperationServiceImpl(Context context) {
        this.context = context;
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void connectTable(TableEntity tableBaseEntity, int tableNumberId, StatusCallback statusCallback) throws OpenTableException {
        // The wrapper forwards the helper's boolean status unchanged to the caller's callback.
        TableConnectHelper.connectTable(this.context, tableBaseEntity, new StatusCallback() {
            @Override
            public void onStatus(boolean z) throws OpenTableException {
                statusCallback.onStatus(z);
            }
        });
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void findTable(long areaId, long tableId, TableCallback tableCallback) throws OpenTableException {
        TableEntity tabeBaseEntity = null;
        ArrayList<TableEntity> tables = TableDataManager.getTables("" + areaId);
        // A null table list gives the callback null at once; a list with no matching ID leaves
        // tabeBaseEntity null, so the callback also gets null.
        if (tables == null) {
            tableCallback.onTable(null);
            return;
        }
        Iterator<TableEntity> it = tables.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            TableEntity next = it.next();
            if (next.getID() == tableId) {
                tabeBaseEntity = next;
                break;
            }
        }
        tableCallback.onTable(tabeBaseEntity);
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void moveTable(TableEntity orderTable, TableEntity receiverTable, int tableNumberId, TableTransferCallback tableTransferCallback) throws OpenTableException {
        orderTable.emptyOrderInfo();
        // User and shop ids are read once and the preference manager is closed before the request
        // is built; StringUtils.toLong converts them for the order header.
        PreferenceManager2 preferenceManager2 = new PreferenceManager2(this.context);
        String userId = preferenceManager2.getUserId();
        String shopId = preferenceManager2.getShopId();
        preferenceManager2.close();
        PendingFullOrderDetail pendingFullOrderDetail = new PendingFullOrderDetail();
        PendingFullOrderDetail.Header header = pendingFullOrderDetail.header;
        // The header object belongs to pendingFullOrderDetail, so setting fields through the local
        // header changes the detail that goes into the request; it carries order type 2 with the
        // current user and shop.
        header.orderType = 2;
        header.userId = StringUtils.toLong(userId);
        pendingFullOrderDetail.header.shopId = StringUtils.toLong(shopId);
        try {
            // The request is built from receiverTable only; orderTable and tableNumberId travel
            // separately to sendMoveTable.
            String request = TableUtils.buildMoveRequest(receiverTable, pendingFullOrderDetail, null, "1");
            if (this.printEnabled) {
                // Logs the source table ID, the number id being moved and the target table ID
                // before sending.
                TableUtils.logRequest("移桌桌号,开始桌号ID+" + orderTable.getID() + "，编号" + tableNumberId + ",结束桌号ID+" + receiverTable.getID());
                // On this path the method returns right after sending and changes no table itself;
                // the caller learns the outcome only when the helper invokes the wrapper, which
                // logs success or failure and forwards the same four values.
                TableConnectHelper.sendMoveTable(this.context, request, receiverTable, orderTable, tableNumberId, new TableTransferCallback() {
                    @Override
                    public void onTableTransfer(boolean z, TableEntity fromTable, TableEntity toTable, int numberId) {
                        TableUtils.logResult("移桌桌号,开始桌号ID+" + fromTable.getID() + "，编号" + numberId + ",结束桌号ID+" + toTable.getID(), z ? "移桌成功" : "移桌失败");
                        tableTransferCallback.onTableTransfer(z, fromTable, toTable, numberId);
                    }
                });
                return;
            }
            // Without printing the helper gets no callback, so the local tables are moved right
            // away and the caller's callback is invoked directly, without waiting for any result
            // from the helper.
            TableConnectHelper.sendMoveTable(this.context, request, receiverTable, orderTable, tableNumberId, null);
            // -1 moves every number entity of the table
            if (tableNumberId == -1) {
                Iterator<TableNumberEntity> it = orderTable.getNumberEntities().iterator();
                while (it.hasNext()) {
                    TableNumberEntity next = it.next();
                    // When order numbers follow table IDs, each moved entity takes the receiver's
                    // ID as its order number, so a receiver with ID 12 gives "12".
                    if (TableUtils.useTableIdAsOrderNo()) {
                        next.setOrderNo(String.valueOf(receiverTable.getID()));
                    }
                    next.setTableID(receiverTable.getID());
                    receiverTable.getNumberEntities().add(next);
                }
                // After the merge the receiver's entities are sorted and the first becomes its
                // current entity, which is the one whose order number is overwritten below.
                Collections.sort(receiverTable.getNumberEntities());
                if (receiverTable.getNumberEntities().size() > 0) {
                    receiverTable.setNumberEntity(receiverTable.getNumberEntities().get(0));
                }
                // The receiver's current entity takes the source's current order number, and the
                // receiver inherits the source's state and create time before the source's order
                // info is cleared.
                receiverTable.getNumberEntity().setOrderNo(orderTable.getNumberEntity().getOrderNo());
                receiverTable.setState(orderTable.getState());
                receiverTable.setCreateTime(orderTable.getCreateTime());
                orderTable.emptyOrderInfo();
            } else {
                // Only the entity with the given number id moves: its table number is reset to 0,
                // it becomes the receiver's current entity and the receiver takes its state and
                // create time. If no entity matches, the receiver stays as it was but the removal
                // below still runs.
                TableNumberEntity numberEntity = TableUtils.findNumberEntity(orderTable.getNumberEntities(), tableNumberId);
                if (numberEntity != null) {
                    numberEntity.setTableNumber(0);
                    receiverTable.setNumberEntity(numberEntity);
                    receiverTable.getNumberEntities().add(numberEntity);
                    receiverTable.setState(numberEntity.getTableState());
                    receiverTable.setCreateTime(numberEntity.getCreateTime());
                }
                TableUtils.removeNumberEntity(orderTable.getNumberEntities(), tableNumberId);
                // A source left with no entities is cleared; otherwise its entities are sorted and
                // the first one supplies its current entity and create time.
                if (orderTable.getNumberEntities().size() == 0) {
                    orderTable.emptyOrderInfo();
                } else {
                    Collections.sort(orderTable.getNumberEntities());
                    orderTable.setNumberEntity(orderTable.getNumberEntities().get(0));
                    orderTable.setCreateTime(orderTable.getNumberEntity().getCreateTime());
                }
            }
            // Both tables are saved; the source is cleared of order info once more and the value
            // emptyOrderInfo returns is what gets stored.
            TableDataManager.saveTable(orderTable.emptyOrderInfo());
            TableDataManager.saveTable(receiverTable);
            // Success is reported as true with the original tableNumberId, so -1 is passed back
            // for a whole-table move.
            tableTransferCallback.onTableTransfer(true, orderTable, receiverTable, tableNumberId);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void connectToDevice(String address, int port, ItemCallback itemCallback) throws OpenTableException {
        TableConnectHelper.connectDevice(this.context, address, itemCallback);
    }

    @Override // com.ixsalia.opentable.common.dispatch.TableOperationService
    public void requestSettlement(TableEntity table, PendingFullOrderDetail detail, PosActivitySettementEntity settlementEntity, StatusCallback statusCallback) throws OpenTableException, JSONException {
        try {
            // The state is set to 0 before the request is built, so the request is built while the
            // table is in state 0; it becomes 2 again only when other number entities remain after
            // settling.
            table.setState(0);
            // The settling user comes from the database helper, while moveTable reads its user
            // from PreferenceManager2.
            detail.header.userId = StringUtils.toLong(RootApplication.getDbHelper().getUserId());
            String request = TableUtils.buildSettleRequest(table, detail, "2");
            if (this.printEnabled) {
                TableUtils.logRequest("请求结算,桌号ID+" + table.getID() + "，编号" + table.getNumberEntity().getTableNumber() + "订单号" + table.getNumberEntity().getOrderNo());
                TableConnectHelper.sendSettlement(this.context, request, table, detail, new StatusCallback() {
                    @Override
                    public void onStatus(boolean z) throws OpenTableException {
                        TableUtils.logResult("桌号ID+" + table.getID() + "，编号" + table.getNumberEntity().getTableNumber() + "订单号" + table.getNumberEntity().getOrderNo(), "结算" + (z ? "成功" : "失败"));
                        // On success the entity matching detail.header.tableNumberID is removed:
                        // if none remain the order info is cleared, if some remain the table goes
                        // to state 2 and the first after sorting becomes current with its create
                        // time, and if none matched the table is cleared entirely. For numbers 1,
                        // 2 and 3 with number id 2, numbers 1 and 3 remain and the state is 2. The
                        // table is saved only on success, while the caller always gets z.
                        if (z) {
                            if (TableUtils.removeNumberEntity(table.getNumberEntities(), detail.header.tableNumberID)) {
                                if (table.getNumberEntities().size() == 0) {
                                    table.emptyOrderInfo();
                                } else {
                                    table.setState(2);
                                    Collections.sort(table.getNumberEntities());
                                    table.setNumberEntity(table.getNumberEntities().get(0));
                                    table.setCreateTime(table.getNumberEntity().getCreateTime());
                                }
                            } else {
                                table.emptyOrderInfo();
                            }
                            TableDataManager.saveTable(table);
                        }
                        statusCallback.onStatus(z);
                    }
                });
                return;
            }
            // Without printing the same removal runs at once without waiting for any result,
            // except that the create time is not updated; success is reported as true, and only
            // this path schedules the reminder check.
            TableConnectHelper.sendSettlement(this.context, request, table, detail, null);
            if (TableUtils.removeNumberEntity(table.getNumberEntities(), detail.header.tableNumberID)) {
                if (table.getNumberEntities().size() == 0) {
                    table.emptyOrderInfo();
                } else {
                    table.setState(2);
                    Collections.sort(table.getNumberEntities());
                    table.setNumberEntity(table.getNumberEntities().get(0));
                }
            } else {
                table.emptyOrderInfo();
            }
            TableDataManager.saveTable(table);
            statusCallback.onStatus(true);
            scheduleOrderReminder();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    // Loads the reminder orders 30 seconds later and posts them as an event
    private void scheduleOrderReminder() {
        // Each call creates its own Timer, and cancelling it after its single run lets the timer's
        // background thread end.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OtherPayLayout otherPayLayout;
                try {
                    // OtherPayLayout is opened with the stored context and closed before any event
                    // is posted.
                    otherPayLayout = new OtherPayLayout(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    otherPayLayout = null;
                }
                List<String> orders = otherPayLayout.getReminderOrders();
                otherPayLayout.close();
                // Nothing is posted when there are no reminder orders.
                if (orders.size() > 0) {
                    EventBus.b().b(new OrderReminderEvent(orders));
                }
                timer.cancel();
            }
        }, 30000);
    }
}
