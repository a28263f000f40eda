/*
 * Abstract binding for the product unit list screen. It keeps a back icon, several RecyclerViews
 * and a create button as final fields, each set once by the constructor.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.ui.textView.IconFontTextView;

public abstract class ActivityProductUnitListBinding extends ViewDataBinding {
  @NonNull
  public final IconFontTextView iconView;

  @NonNull
  public final RecyclerView unitRecycler;

  @NonNull
  public final RecyclerView selectedUnitRecycler;

  /** The unit screen's create button, type list and unit list (ProductUnitListActivity reads them). */
  @NonNull
  public final View btnCreateProductUnit;

  @NonNull
  public final RecyclerView rvProductUnitTypeList;

  @NonNull
  public final RecyclerView rvProductUnit;

  /**
   * Parameter and field names differ: back becomes iconView, myUnitRecycler becomes unitRecycler
   * and chooseUnitList becomes selectedUnitRecycler, while the last three keep their names.
   */
  protected ActivityProductUnitListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, IconFontTextView back, View divider,
      RelativeLayout actionTip, RecyclerView myUnitRecycler, RecyclerView chooseUnitList,
      View btnCreateProductUnit, RecyclerView rvProductUnitTypeList, RecyclerView rvProductUnit) {
    // _localFieldCount is passed on unchanged to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = back;
    this.unitRecycler = myUnitRecycler;
    this.selectedUnitRecycler = chooseUnitList;
    this.btnCreateProductUnit = btnCreateProductUnit;
    this.rvProductUnitTypeList = rvProductUnitTypeList;
    this.rvProductUnit = rvProductUnit;
  }
}
