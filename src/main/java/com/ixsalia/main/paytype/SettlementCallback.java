/*
 * Defines what a settlement flow calls back on: show, cancel, confirm, expand toggling, and the
 * settled entity with a finished flag.
 */
package com.ixsalia.main.paytype;

import com.ixsalia.main.PosActivitySettementEntity;

public interface SettlementCallback {

    void show();

    void onCancel();

    void onConfirm();

    void onToggle(boolean isExpand);

    void onSettled(PosActivitySettementEntity posActivitySettementEntity, boolean finished);
}
