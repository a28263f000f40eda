/*
 * Passes each value through unchanged after handing it, cast to a Triple, to
 * RemoteTableOperationService.applyOrderResult together with the table and order detail fixed at
 * construction.
 */
package com.ixsalia.opentable.common.dispatch;

import com.ixsalia.opentable.common.entity.TableEntity;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

import h.b.g0.m_2;

import kotlin.Triple;

public final class TableOrderApplyFunction implements m_2 {

    private final TableEntity tableEntity;

    private final PendingFullOrderDetail pendingFullOrderDetail;

    public TableOrderApplyFunction(TableEntity tableEntity, PendingFullOrderDetail pendingFullOrderDetail) {
        this.tableEntity = tableEntity;
        this.pendingFullOrderDetail = pendingFullOrderDetail;
    }

    /**
     * A value that is not a Triple fails the cast before applyOrderResult runs.
     */
    @Override // h.b.g0.m_2
    public final Object apply(Object obj) throws Exception {
        RemoteTableOperationService.applyOrderResult(this.tableEntity, this.pendingFullOrderDetail, (Triple) obj);
        return obj;
    }
}
