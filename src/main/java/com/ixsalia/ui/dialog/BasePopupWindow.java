/*
 * Abstract PopupWindow base that only forwards its Context to the platform constructor.
 */
package com.ixsalia.ui.dialog;

import android.content.Context;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }
}
