/*
 * Resolves inflated roots of this module's layouts to binding objects. getDataBinder turns the
 * global layout resource id into a local index, checks the root's "layout/<name>_0" tag and builds
 * the matching binding: DialogProductUnitBindingImpl for dialog_product_unit,
 * ActivitySocketSettingBinding for activity_socket_setting. getLayoutId maps a tag back to the
 * resource id, and collectDependencies chains the library's base adapters mapper for layouts not
 * listed here.
 */
package com.ixsalia.infrastructure;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.infrastructure.databinding.DialogProductUnitBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The binder mapper of the com.ixsalia.infrastructure layouts. Each layout that has a binding class
 * gets a local index here; the inflated root carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indexes start at 1, because SparseIntArray.get returns 0 for a layout that is not
     * registered.
     */
    private static final int LAYOUT_DIALOGPRODUCTUNIT = 1;
    private static final int LAYOUT_ACTIVITYSOCKETSETTING = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_product_unit, LAYOUT_DIALOGPRODUCTUNIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_socket_setting, LAYOUT_ACTIVITYSOCKETSETTING);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layout id yields 0, skips the block and ends in null, which lets the data
        // binding library try the dependent mappers.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag is how a layout variant is recognized; a root without one cannot be matched
            // to any binding.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_DIALOGPRODUCTUNIT: {
                    if ("layout/dialog_product_unit_0".equals(tag)) {
                        return new DialogProductUnitBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_product_unit is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYSOCKETSETTING: {
                    if ("layout/activity_socket_setting_0".equals(tag)) {
                        return new com.ixsalia.infrastructure.databinding.ActivitySocketSettingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_socket_setting is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    /**
     * Only single-root layouts are registered, so a set of merged roots never gets a binding here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags give 0, the same value as a null tag.
        Integer id = LayoutTagIds.layoutTagToId.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 ("_all") is named; any other id yields null from SparseArray.get.
        return BrIdNames.names.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The library's own mapper is added so its binding adapters and layouts are found along
        // with this module's.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutTagIds {
        static final HashMap<String, Integer> layoutTagToId = new HashMap<String, Integer>(1);

        static {
            layoutTagToId.put("layout/dialog_product_unit_0", R.layout.dialog_product_unit);
            layoutTagToId.put("layout/activity_socket_setting_0", R.layout.activity_socket_setting);
        }
    }

    private static class BrIdNames {
        static final SparseArray<String> names = new SparseArray<String>(1);

        static {
            names.put(0, "_all");
        }
    }
}
