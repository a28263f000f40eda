package com.ixsalia.ui.dialog;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Binds each row's map values (keys) to the views (to) of the row layout. A row view given to
 * getView is bound in place, so a subclass may hand in its own wrapper holding the item layout.
 */
public class BaseSimpleAdapter extends SimpleAdapter {

    public BaseSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
