/*
 * Screen operations the pending-order manager calls: loading indicator, order list display,
 * operation result, and enabling refresh and actions.
 */
package com.ixsalia.news;

import com.ixsalia.pos.hold.PendingFullOrderDetail;

import java.util.ArrayList;

public interface PendingOrderView {
    void showLoading();

    void showOrders(ArrayList<PendingFullOrderDetail> orderList);

    void hideLoading();

    void operateOrder(int action, boolean isSettleOrder);

    void setActionsEnabled(boolean actionIsEnable);

    void setRefreshEnabled(boolean refreshIsEnable);
}
