/*
 * Routes every table operation of TableOperationService to one of three backend implementations
 * and hands back whatever that backend returns or reports, adding no logic of its own. getOps
 * picks the backend on each call from network availability and the mode flags in TableUtils. A
 * fixed set of calls always goes through getCloudOps, which returns the RemoteTableOperations
 * instance: order queries, occupancy checks, device notification, area updates, open-table checks
 * and table release. Each backend is created lazily on first use and then cached in a field, so
 * the mode is re-evaluated on every call but the instances are reused.
 */
package com.ixsalia.opentable.common.dispatch;

import android.content.Context;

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
import com.ixsalia.opentable.common.TableUtils;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.ordertool.printing.OrderPrinter;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.numeral.Quadruple;

import kotlin.Triple;

import org.json.JSONException;

/**
 * 数据路由
 */
public class TableDataRouter implements TableOperationService {
    private Context context;
    /**
     * Cache for the TableOperationServiceImpl backend, filled only by getOps when neither local
     * mode with network nor remote mode applies.
     */
    private TableOperationService cloudOps;
    /**
     * Cache for the LocalTableOperations backend, which wraps its own RemoteTableOperations,
     * separate from the one held in remoteOps.
     */
    private TableOperationService localOps;
    /**
     * Handed only to RemoteTableOperations instances; the other backends are built without it.
     */
    private OrderPrinter printer;

    public TableDataRouter(Context context, OrderPrinter printer) {
        this.context = context;
        this.printer = printer;
    }

    /**
     * Returns the RemoteTableOperations cached in remoteOps, creating it on the first call. It
     * never consults the mode flags, so every method routed here reaches that remote backend in
     * all modes. It shares the instance that getOps returns in remote mode.
     */
    private TableOperationService getCloudOps() {
        if (remoteOps == null) {
            remoteOps = new RemoteTableOperations(context, printer);
        }
        return remoteOps;
    }

    /**
     * Shared cache for RemoteTableOperations, filled by whichever of getCloudOps or getOps needs
     * it first.
     */
    private TableOperationService remoteOps;

    /**
     * Chooses the backend in priority order: local mode with network gets the cached
     * LocalTableOperations, then remote mode gets the cached RemoteTableOperations, and anything
     * else gets the cached TableOperationServiceImpl. For example, local mode with no network
     * skips the first branch and, unless remote mode is also set, lands on
     * TableOperationServiceImpl. It is public so callers can reach the current backend directly.
     */
    public TableOperationService getOps() {
        // The network check runs first, so TableUtils.isLocalMode is not consulted while offline.
        if (NetworkUtils.isNetworkAvailable(context) && TableUtils.isLocalMode()) {
            if (localOps == null) {
                localOps = new LocalTableOperations(context, new RemoteTableOperations(context, printer));
            }
            return localOps;
        }
        if (TableUtils.isRemoteMode()) {
            if (remoteOps == null) {
                remoteOps = new RemoteTableOperations(context, printer);
            }
            return remoteOps;
        }
        if (cloudOps == null) {
            cloudOps = new TableOperationServiceImpl(context);
        }
        return cloudOps;
    }

    /**
     * Pinned to the remote backend through getCloudOps in every mode; an OpenTableException from
     * the backend propagates unchanged.
     */
    @Override
    public void queryTableOrders(long tableId, StatusCallback cb) throws OpenTableException {
        getCloudOps().queryTableOrders(tableId, cb);
    }

    /**
     * Mode-dependent: getOps picks the backend anew on each call.
     */
    @Override
    public void queryTableState(long id, StatusCallback cb) throws OpenTableException {
        getOps().queryTableState(id, cb);
    }

    @Override
    public void isTableOccupied(TableEntity entity, StatusCallback cb) throws OpenTableException {
        getCloudOps().isTableOccupied(entity, cb);
    }

    /**
     * Returns the backend's result object as is, without subscribing to it or adding any work.
     */
    @Override
    public h.b.y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.ModifyEntry, TableEntity>> refundOrder(PosOrderEntity entity) {
        return getOps().refundOrder(entity);
    }

    @Override
    public void fetchAllTables(EntityListCallback cb) throws OpenTableException {
        getOps().fetchAllTables(cb);
    }

    @Override
    public void notifyDevice(String deviceName, MessageCallback cb) throws OpenTableException {
        getCloudOps().notifyDevice(deviceName, cb);
    }

    @Override
    public void updateTableEntity(AreaEntity table, StatusCallback cb) throws OpenTableException {
        getCloudOps().updateTableEntity(table, cb);
    }

    @Override
    public void hasOpenTables(long timestamp, StatusCallback cb) throws OpenTableException {
        getCloudOps().hasOpenTables(timestamp, cb);
    }


    @Override
    public void loadTables(long shopAreaId, long modifiedTimestamp, TableListCallback cb) throws OpenTableException {
        getOps().loadTables(shopAreaId, modifiedTimestamp, cb);
    }

    @Override
    public void releaseTable(TableEntity tableEntity, StatusCallback cb) throws OpenTableException {
        getCloudOps().releaseTable(tableEntity, cb);
    }

    @Override
    public void connectTable(TableEntity tableEntity, int miniChangeType, StatusCallback cb) throws OpenTableException {
        getOps().connectTable(tableEntity, miniChangeType, cb);
    }

    @Override
    public void findTable(long shopAreaId, long shopTableId, TableCallback cb) throws OpenTableException {
        getOps().findTable(shopAreaId, shopTableId, cb);
    }

    @Override
    public void moveTable(TableEntity originTable, TableEntity destinationTable, int miniChangeType, TableTransferCallback cb) throws OpenTableException {
        getOps().moveTable(originTable, destinationTable, miniChangeType, cb);
    }

    @Override
    public void connectToDevice(String deviceName, int deviceId, ItemCallback cb) throws OpenTableException {
        getOps().connectToDevice(deviceName, deviceId, cb);
    }

    @Override
    public h.b.y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> prepareTableOrder(TableEntity tableEntity,
                                                                                        PendingFullOrderDetail entity,
                                                                                        long nPrintContent) {
        return getOps().prepareTableOrder(tableEntity, entity, nPrintContent);
    }

    @Override
    public h.b.y<Triple<Boolean, PendingFullOrderDetail, TableEntity>> checkoutOrder(PosOrderEntity posOrderEntity) {
        return getOps().checkoutOrder(posOrderEntity);
    }

    @Override
    public h.b.y<Quadruple<Boolean, PendingFullOrderDetail, PendingFullOrderDetail.ModifyEntry, TableEntity>> prepareMerge(TableEntity tableEntity,
                                                                                                                            PendingFullOrderDetail entityOriginal,
                                                                                                                            PendingFullOrderDetail newOrder,
                                                                                                                            PendingFullOrderDetail combinedOrder) {
        return getOps().prepareMerge(tableEntity, entityOriginal, newOrder, combinedOrder);
    }


    @Override
    public void sendTableCommand(TableEntity tableEntity, String source, int type, OrdersTableCallback cb) throws OpenTableException {
        getOps().sendTableCommand(tableEntity, source, type, cb);
    }

    /**
     * JSONException is declared as well and passes through from whichever backend getOps selects.
     */
    @Override
    public void requestSettlement(TableEntity tableEntity, PendingFullOrderDetail entity, PosActivitySettementEntity pASE, StatusCallback sb) throws OpenTableException, JSONException {
        getOps().requestSettlement(tableEntity, entity, pASE, sb);
    }


}
