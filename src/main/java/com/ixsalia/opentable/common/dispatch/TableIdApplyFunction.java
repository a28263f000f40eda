/*
 * Passes each response through unchanged after handing it, with the table id fixed at
 * construction, to CloudTableOperationService.applyTableResponse; a value that is not an
 * LqkResponse fails the cast first.
 */
package com.ixsalia.opentable.common.dispatch;

import com.ixsalia.util.network.model.LqkResponse;

import h.b.g0.m_2;

public final class TableIdApplyFunction implements m_2 {

    private final long tableId;

    public TableIdApplyFunction(long j) {
        this.tableId = j;
    }

    @Override // h.b.g0.m_2
    public final Object apply(Object obj) throws Exception {
        CloudTableOperationService.applyTableResponse(this.tableId, (LqkResponse) obj);
        return obj;
    }
}
