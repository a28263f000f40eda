/*
 * Callback contract for table and pending-order events. It covers loading a table's orders, adding
 * an order, area and table lists being loaded, a table being opened or moved, settlement, order
 * item, remark and note changes, loading state and error messages. Callers report each result
 * through these methods instead of returning values.
 */
package com.ixsalia.opentable.pos;

import com.ixsalia.main.PosActivitySettementEntity;
import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import java.util.ArrayList;

/**
 * Several callbacks pass hasPayedOrder and hasOpenOrder along with the event data. The open,
 * item-change and move callbacks carry a last flag, documented as marking the end of all opening
 * work.
 */
public interface PendingOrderListener {
    /**
     * 餐桌的待处理订单查询完成
     */
    void onTableOrdersLoaded(TableEntity selectedTable, ArrayList<PendingFullOrderDetail> orders, boolean hasPayedOrder, boolean hasOpenOrder);

    /**
     * 增加一个待处理的订单
     */
    void onOrderAdded(PendingFullOrderDetail order, TableEntity pendingTable, boolean hasPayedOrder, boolean hasOpenOrder);


    /**
     * 加载餐桌区域信息完成
     */
    void onAreasUpdated(ArrayList<AreaEntity> areas);

    /**
     * 加载桌子信息完成
     */
    void onTablesUpdated(ArrayList<TableEntity> tables);


    /**
     * 开台完毕后执行
     *
     * @param last                  是否完成全部开台操作
     */
    void onTableOpened(boolean success, int pendingCount, AreaEntity pendingArea, TableEntity pendingTable, boolean last);

    /**
     * 订单结算完毕后执行
     */
    void onSettlementDone(boolean success, PosActivitySettementEntity entity, boolean hasPayedOrder, boolean hasOpenOrder);

    /**
     * 订单项目发生变化
     *
     * @param last                  是否完成全部开台操作
     */
    void onOrderItemChanged(boolean success, TableEntity pendingTable, PendingFullOrderDetail.ModifyEntry entry, PendingFullOrderDetail pendingOrder, boolean last);

    /**
     * 锁定订单加载状态
     */
    void onLoadingChanged(boolean loading);

    /**
     * 订单 remak 变化
     */
    void onOrderRemarkChanged(PendingFullOrderDetail pendingOrder, String remark);

    /**
     * 订单 note 变化
     */
    void onOrderNoteChanged(PendingFullOrderDetail pendingOrder, String note);


    /**
     * 换桌完毕后执行
     *
     * @param last                  是否完成全部开台操作
     */
    void onTableMoved(boolean success, AreaEntity newArea, TableEntity fromTable, TableEntity toTable, int pendingCount, boolean last);



    /**
     * 显示错误信息
     *
     * @param message 要显示的错误信息
     */
    void onErrorMessage(String message);
}
