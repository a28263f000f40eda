package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.TableEntity;

/**
 * Callback for the result of a table transfer operation.
 */
public interface TableTransferCallback {
    /**
     * @param success      whether the transfer was successful
     * @param source       the source table
     * @param target       the target table
     * @param transferType the type of transfer
     */
    void onTableTransfer(boolean success, TableEntity source, TableEntity target, int transferType);
}
