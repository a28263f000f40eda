/*
 * Callbacks for a label editor: reset, refresh, and show a possibly null error.
 */
package com.ixsalia.print.selflabel.view;

import org.jetbrains.annotations.Nullable;

public interface LabelEditorListener {
    void onReset();

    void onRefresh();

    void showError(@Nullable String message);
}
