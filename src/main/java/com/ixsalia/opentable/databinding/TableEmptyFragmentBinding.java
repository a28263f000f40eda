/*
 * Base binding for a layout whose only exposed view is the root LinearLayout, held in container;
 * it declares no variables or observable fields.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TableEmptyFragmentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;

    protected TableEmptyFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }
}
