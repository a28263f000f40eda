package com.ixsalia.newopentable;

import com.ixsalia.entity.TableOrderEntity;

/**
 * What the table list's view model tells its listener besides the table operations: a table's order changed, or
 * its settlement state. A listener that does not follow them (the main screen's open-table fragment) takes the
 * defaults, which do nothing.
 */
public interface TableOrderCallback {
    default void onTableOrderChanged(TableOrderEntity tableOrder) {
    }

    default void onSettlementStateChanged(TableOrderEntity tableOrder) {
    }
}
