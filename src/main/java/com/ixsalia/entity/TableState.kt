/*
 * Table occupancy codes that lint checks through @IntDef; BUSY is 2 rather than 1, so the state is
 * not a 0/1 flag.
 */
package com.ixsalia.entity

import androidx.annotation.IntDef

@IntDef(TableState.IDLE, TableState.BUSY)
@Retention(AnnotationRetention.SOURCE)
annotation class TableState {

    companion object {
        /**
         * 空闲
         */
        const val IDLE = 0

        /**
         * 占用中
         */
        const val BUSY = 2
    }

}
