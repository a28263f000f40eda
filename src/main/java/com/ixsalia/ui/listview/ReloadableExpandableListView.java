package com.ixsalia.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** The sales list's expandable list: its adapter is set anew on each reload. */
public class ReloadableExpandableListView extends ExpandableListView {
    public ReloadableExpandableListView(Context context) {
        super(context);
    }

    public ReloadableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
