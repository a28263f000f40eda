/*
 * Callbacks from a table screen to its host for a table change with its pending count, a new
 * opening or reservation time range, the refresh button and dismissal.
 */
package com.ixsalia.opentable.pos;

import com.ixsalia.opentable.common.entity.AreaEntity;
import com.ixsalia.opentable.common.entity.TableEntity;

public interface TableActionListener {
    /**
     * Description:<br>
     * 〈点击换桌〉
     */
    void onTableChanged(AreaEntity newArea, TableEntity oldTable, TableEntity newTable, int pendingCount);


    /**
     * Description:<br>
     * 〈设置开台、预定时间〉
     */
    void onTimeRangeChanged(long startTime, long endTime);

    /**
     * Description:<br>
     * 〈点击操作栏的“刷新”按钮〉
     */
    void onRefresh();

    void onDismiss();
}
