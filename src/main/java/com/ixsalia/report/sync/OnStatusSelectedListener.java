package com.ixsalia.report.sync;

/** Told which entry of the sync queue report's status (entry type) list was chosen; 0 is "all". */
public interface OnStatusSelectedListener {
    void onStatusSelected(int index);
}
