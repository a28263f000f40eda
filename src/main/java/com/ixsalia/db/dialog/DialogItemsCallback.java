/*
 * Callback that receives a dialog together with its item list after the items change.
 */
package com.ixsalia.db.dialog;

import android.app.Dialog;

import java.util.ArrayList;

public interface DialogItemsCallback<T> {
    void onItemsChanged(Dialog dialog, ArrayList<T> items);
}
