/*
 * Data binding mapper for this module that binds no layouts itself. Its layout and tag tables are
 * empty, so getDataBinder returns null and getLayoutId returns 0. collectDependencies hands the
 * binding framework the mappers of the modules this one builds on. convertBrIdToString maps the
 * numeric binding ids 0 to 12 to property names.
 */
package com.ixsalia.scan_order_module;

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
   * The array is empty, so get returns its default 0 for any layoutId and the tag checks below do
   * not throw.
   */
  private static final SparseIntArray tagRequiredCounts;
  static {
    tagRequiredCounts = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 6 matches the six dependency mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixsalia.infrastructure.DataBinderMapperImpl());
    result.add(new com.ixsalia.opentable.DataBinderMapperImpl());
    result.add(new com.ixsalia.payment.DataBinderMapperImpl());
    result.add(new com.ixsalia.promotion.DataBinderMapperImpl());
    result.add(new com.ixsalia.vip.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mainComponent, View view, int layoutId) {
    if (tagRequiredCounts.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mainComponent, View[] views, int layoutId) {
    // Guards the views[0] access below; a null or empty array yields null.
    if (views == null || views.length == 0) {
      return null;
    }
    if (tagRequiredCounts.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map is empty, so any non-null tag also gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for ids not put below, such as 13.
    return InnerBrLookup.sKeys.get(id);
  }

  private static class InnerLayoutIdLookup {
    private static final HashMap<String, Integer> sKeys
      = new HashMap<String, Integer>(0);
  }

  /**
   * Nested holder classes keep each table in its own class, which the JVM initialises only on
   * first access.
   */
  private static class InnerBrLookup {
    private static final SparseArray<String> sKeys;

    static {
      sKeys = new SparseArray<>(14);
      sKeys.put(0, "_all");
      sKeys.put(1, "tableDialogViewModel");
      sKeys.put(2, "areaDialogViewModel");
      sKeys.put(3, "areaEntity");
      sKeys.put(4, "onClickPresenter");
      sKeys.put(5, "isSelectID");
      sKeys.put(6, "tableListViewModel");
      sKeys.put(7, "tableEntity");
      sKeys.put(8, "payViewModel");
      sKeys.put(9, "barcodeViewModel");
      sKeys.put(10, "isShow");
      sKeys.put(11, "promotionEntity");
      sKeys.put(12, "vipDocEntity");
    }
  }
}
