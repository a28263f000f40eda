package com.ixsalia.opentable.common;

import com.ixsalia.opentable.common.entity.TableNumberEntity;

import java.util.List;

/**
 * Helpers of the open-table screens: head counts of a table's numbers.
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * People seated at a table: the sum over its numbers (a table split into several numbers
     * seats each number's party). No numbers, no people.
     */
    public static int countRealPeople(List<TableNumberEntity> numberEntities) {
        int people = 0;
        if (numberEntities == null) {
            return people;
        }
        for (TableNumberEntity numberEntity : numberEntities) {
            if (numberEntity != null) {
                people += numberEntity.getRealPeople();
            }
        }
        return people;
    }
}
