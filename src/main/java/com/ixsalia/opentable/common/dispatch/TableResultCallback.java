package com.ixsalia.opentable.common.dispatch;

import com.ixsalia.opentable.common.entity.TableEntity;

/**
 * What a table operation reports for printing: a transfer, kitchen and receipt text, a report and a
 * change of seats.
 */
public interface TableResultCallback {
    void printTransfer(TableEntity tableEntity, TableEntity number, int miniChangeType);

    void printKitchen(String text);

    void printReceipt(String table);

    void printReport(String text);

    void printSeats(long total, int oldNumberOfPeople, int delta, int numberOfPeople, int customerCount);
}
