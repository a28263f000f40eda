/*
 * Listener with separate callbacks for items added to and removed from a dialog.
 */
package com.ixsalia.db.dialog;

import android.app.Dialog;

import java.util.ArrayList;

public interface DialogItemsObserver<T> {

    void onItemsAdded(Dialog dialog, ArrayList<T> keysOfAdded);

    void onItemsRemoved(Dialog dialog, ArrayList<T> keysOfRemoved);


}
