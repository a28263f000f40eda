package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.AreaEntity;

import java.util.ArrayList;

/**
 * Callback for a list of area entities.
 */
public interface EntityListCallback {
    /**
     * @param result the area entities
     */
    void onEntitiesLoaded(final ArrayList<AreaEntity> result);
}
