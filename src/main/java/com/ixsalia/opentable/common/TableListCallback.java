package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.TableEntity;

import java.util.ArrayList;

/**
 * Delivers a list of tables; unlike the other callbacks it declares no checked exception.
 */
public interface TableListCallback {
    void onTables(ArrayList<TableEntity> list);
}
