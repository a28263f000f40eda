package com.ixsalia.newopentable.dialog;

import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.VipEntity;
import com.ixsalia.entity.AreaEntity;
import com.ixsalia.entity.TableEntity2;
import com.ixsalia.entity.TableOrderEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.util.network.model.LqkDataResponse;

import java.util.ArrayList;

/**
 * The open-table server calls (areas, tables, a table's order, open/update, add dishes, move, merge, release),
 * as OpenTableRepository2 makes them and OpenTableRepository runs them off the main thread (which reads the
 * area list as the property areaList).
 */
public interface OpenTableObserver {
    LqkDataResponse<ArrayList<AreaEntity>> getAreaList();

    LqkDataResponse<TableOrderEntity> getTableOrder(long tableId, long orderId);

    VipEntity findMember(long shopId, long memberId);

    LqkDataResponse<String> mergeOrders(long fromOrderId, long toOrderId);

    LqkDataResponse<String> changeTable(long orderId, long newTableId);

    LqkDataResponse<ArrayList<TableEntity2>> getTablesInArea(AreaEntity area);

    LqkDataResponse<String> setOrderNumber(long tableId, long orderId);

    LqkDataResponse<TableOrderEntity> getOrderDetail(TableOrderEntity tableOrderEntity);

    LqkDataResponse<TableOrderEntity> updateTableOrder(long orderId, long tableId, String person, String hourlyRate,
            String billingStartTime, String billingEndTime, String orderState, String orderNote, boolean isOrderStart);

    LqkDataResponse<PendingFullOrderDetail.ModifyEntry> submitOrderModify(TableOrderEntity tableOrderEntity,
            PendingFullOrderDetail order, ArrayList<PosActivityProductEntity> products);
}
