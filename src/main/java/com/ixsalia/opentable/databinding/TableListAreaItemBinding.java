/*
 * Base binding for one area row in a list. It exposes the name text, the row's content layout and
 * a check layout, and holds the area and the selected flag that subclasses bind through the
 * abstract setters.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.AreaEntity;

public abstract class TableListAreaItemBinding extends ViewDataBinding {
    /**
     * Written by the concrete setArea and setSelected, which also mark the matching dirty bit and
     * request a rebind.
     */
    @Bindable
    protected AreaEntity mArea;
    @Bindable
    protected Boolean mSelected;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final RelativeLayout contentLayout;
    @NonNull
    public final RelativeLayout checkLayout;

    protected TableListAreaItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView nameText,
        RelativeLayout contentLayout, RelativeLayout checkLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameText = nameText;
        this.contentLayout = contentLayout;
        this.checkLayout = checkLayout;
    }

    public abstract void setArea(@Nullable AreaEntity Area);

    public abstract void setSelected(@Nullable Boolean Selected);
}
