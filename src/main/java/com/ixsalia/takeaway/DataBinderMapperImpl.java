/*
 * Data binding mapper for this module. It maps binding ids to property names, but it has no
 * layouts of its own, so getLayoutId gives 0 and both getDataBinder methods give null.
 * collectDependencies lists the mappers of the base adapters library and four sibling modules,
 * which the data binding framework also consults.
 */
package com.ixsalia.takeaway;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * This array is empty, so get returns its default 0 for every layout, and the tag checks below
   * never throw.
   */
  private static final SparseIntArray requiredTagIds;

  static {
    requiredTagIds = new SparseIntArray(0);
    // found no required tag views
  }

  @Override
  public String convertBrIdToString(int brId) {
    String result;
    // SparseArray.get returns null for an id with no entry, such as 6.
    result = BrIdMap.brIdNames.get(brId);
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutRes) {
    if (requiredTagIds.get(layoutRes) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutRes) {
    // A null or empty array returns early, which keeps views[0] below in range.
    if (views == null || views.length == 0) {
      return null;
    }
    if (requiredTagIds.get(layoutRes) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    // An unknown tag and a null tag both map to 0, because layoutIds is empty.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 5 matches the five mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
    result.add(new com.ixsalia.payment.DataBinderMapperImpl());
    result.add(new com.ixsalia.promotion.DataBinderMapperImpl());
    result.add(new com.ixsalia.vip.DataBinderMapperImpl());
    return result;
  }

  private static class BrIdMap {
    static final SparseArray<String> brIdNames;

    static {
      // Ids 0 to 5 map to names. Id 0 is "_all".
      brIdNames = new SparseArray<String>(7);
      brIdNames.put(0, "_all");
      brIdNames.put(1, "payViewModel");
      brIdNames.put(2, "barcodeViewModel");
      brIdNames.put(3, "isShow");
      brIdNames.put(4, "promotionEntity");
      brIdNames.put(5, "vipDocEntity");
    }
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds;

    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }
}
