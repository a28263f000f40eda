package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.TableEntity;

/**
 * Delivers a single table; implementations may throw OpenTableException.
 */
public interface TableCallback {
    void onTable(TableEntity tableEntity) throws OpenTableException;
}
