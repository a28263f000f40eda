/*
 * Pairs an order header with one modify entry, so PrintCore can create dish and kitchen jobs for
 * just that change; toString includes both parts.
 */
package com.ixsalia.pos.hold;

public class PendingOrderModifyDetail {
    public final PendingFullOrderDetail.Header header;
    public final PendingFullOrderDetail.ModifyEntry modifyEntry;

    public PendingOrderModifyDetail(PendingFullOrderDetail.Header header, PendingFullOrderDetail.ModifyEntry modifyEntry) {
        this.header = header;
        this.modifyEntry = modifyEntry;
    }

    @Override
    public String toString() {
        return "PendingOrderModifyDetail{" +
                "header=" + header +
                ", modifyEntry=" + modifyEntry +
                '}';
    }
}
