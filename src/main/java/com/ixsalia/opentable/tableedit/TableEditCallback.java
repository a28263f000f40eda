package com.ixsalia.opentable.tableedit;

import com.ixsalia.opentable.common.entity.TableEntity;

/**
 * What the table edit dialog (TableEditDialog) hears back from its presenter (TablePresenter): a message to show
 * and the result of a create, update or delete.
 */
public interface TableEditCallback {

    void showMessage(String message);

    void onCreateResult(boolean success, TableEntity table, boolean continueAdd);

    void onUpdateResult(boolean success);

    void onDeleteResult(boolean success);
}
