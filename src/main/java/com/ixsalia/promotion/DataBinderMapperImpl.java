/*
 * Maps this module's two layouts to their data-binding classes. A framework layout id is first
 * turned into a local index through INTERNAL_LAYOUT_ID_LOOKUP. The view's tag must then match the
 * expected layout tag before a binding is built. Layouts this mapper does not know are left to the
 * mappers returned by collectDependencies. LayoutTagIds and BrIdNames handle the reverse lookups,
 * from tag to layout id and from variable id to name.
 */
package com.ixsalia.promotion;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.promotion.databinding.ActivityPromotionOnlineListBindingImpl;
import com.ixsalia.promotion.databinding.NewPromotionIngListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each R.layout id to 1 or 2. SparseIntArray.get returns 0 for a key it does not hold, and
   * that 0 is read below as "not ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_promotion_online_list, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_promotion_ing_list_item, 2);
  }

  /**
   * Lists the mappers for the base adapters and the infrastructure module, so their layouts and
   * variable ids can also be resolved.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 or 1.
    return BrIdNames.names.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout from another module gets index 0 here and falls through to return null. A known
    // layout whose view has no tag throws instead.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly, including the "_0" suffix. A known layout with any other
          // tag throws rather than returning null.
          if ("layout/activity_promotion_online_list_0".equals(tag)) {
            return new ActivityPromotionOnlineListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_promotion_online_list is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/new_promotion_ing_list_item_0".equals(tag)) {
            return new NewPromotionIngListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_promotion_ing_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check above. A null or unknown tag gives 0.
    Integer tmpVal = LayoutTagIds.layoutTagToId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout this returns null once the tag is present.
      // It throws only if the first view has no tag.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  private static class LayoutTagIds {
    final static HashMap<String, Integer> layoutTagToId = new HashMap<String, Integer>(2);
    static {
      layoutTagToId.put("layout/activity_promotion_online_list_0", R.layout.activity_promotion_online_list);
      layoutTagToId.put("layout/new_promotion_ing_list_item_0", R.layout.new_promotion_ing_list_item);
    }
  }
  private static class BrIdNames {
    final static SparseArray<String> names = new SparseArray<String>(3);
    static {
      names.put(0, "_all");
      names.put(1, "promotionEntity");
    }
  }
}
