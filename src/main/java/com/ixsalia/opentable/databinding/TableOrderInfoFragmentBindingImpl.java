/*
 * Turns an inflated view tree into the handles declared by TableOrderInfoFragmentBinding.
 * mapBindings fills a 27-slot array from the static id table. The private constructor casts slots
 * 1 to 26 into LinearLayouts, IconFontTextViews, two RecyclerViews, a RelativeLayout, TextViews
 * and plain Views, passing them in the parent's parameter order. Slot 0, the root LinearLayout,
 * stays in this class. The layout binds no variables, so each rebind only clears the dirty flag.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;

public class TableOrderInfoFragmentBindingImpl extends TableOrderInfoFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot index per view id; for example R.id.btMore is slot 8, which the constructor passes
    // first, as a LinearLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rl_table_title, 1);
    sViewsWithIds.put(R.id.tv_table_name, 2);
    sViewsWithIds.put(R.id.tv_new_table, 3);
    sViewsWithIds.put(R.id.v_top_line, 4);
    sViewsWithIds.put(R.id.rv_table_number, 5);
    sViewsWithIds.put(R.id.rl_order_info, 6);
    sViewsWithIds.put(R.id.ll_operation, 7);
    sViewsWithIds.put(R.id.btMore, 8);
    sViewsWithIds.put(R.id.vMoreLine, 9);
    sViewsWithIds.put(R.id.btSettlement, 10);
    sViewsWithIds.put(R.id.vAddOrSubtractItemLine, 11);
    sViewsWithIds.put(R.id.llAddOrSubtractItem, 12);
    sViewsWithIds.put(R.id.icAddOrSubtractItem, 13);
    sViewsWithIds.put(R.id.tvAddOrSubtractItem, 14);
    sViewsWithIds.put(R.id.vClearLine, 15);
    sViewsWithIds.put(R.id.llClear, 16);
    sViewsWithIds.put(R.id.icClear, 17);
    sViewsWithIds.put(R.id.tvClear, 18);
    sViewsWithIds.put(R.id.vUpdateTableInfoLine, 19);
    sViewsWithIds.put(R.id.llUpdateTableInfo, 20);
    sViewsWithIds.put(R.id.vChangTableLine, 21);
    sViewsWithIds.put(R.id.llChangTable, 22);
    sViewsWithIds.put(R.id.vSettlementLine, 23);
    sViewsWithIds.put(R.id.llSettlementAndClearTable, 24);
    sViewsWithIds.put(R.id.icSettlementAndClearTable, 25);
    sViewsWithIds.put(R.id.tvSettlementAndClearTable, 26);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  /**
   * All bits are set until invalidateAll in the constructor replaces them with 0x1.
   */
  private long dirtyFlags = -1L;
  public TableOrderInfoFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 27 = root slot 0 plus the 26 ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 27, includes, sViewsWithIds));
  }
  private TableOrderInfoFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Order is the parent's parameter order. For example, bindings[6], R.id.rl_order_info, is cast
    // to RecyclerView, and bindings[5], R.id.rv_table_number, follows the RelativeLayout from slot
    // 1.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[10]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[13]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[17]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[25]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.LinearLayout) bindings[22]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[24]
        , (android.widget.LinearLayout) bindings[20]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (android.widget.RelativeLayout) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[18]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[2]
        , (android.view.View) bindings[11]
        , (android.view.View) bindings[21]
        , (android.view.View) bindings[15]
        , (android.view.View) bindings[9]
        , (android.view.View) bindings[23]
        , (android.view.View) bindings[4]
        , (android.view.View) bindings[19]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // The tag has served mapBindings and is cleared.
    this.rootLayout.setTag(null);
    // Links this binding to its root view for later lookup.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x1 is the single flag; requestRebind schedules executeBindings to clear it.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from construction until the first executeBindings, and again after each
      // invalidateAll.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed (field count 0), so this never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No expressions exist; clearing the flag is the whole rebind and makes hasPendingBindings
      // return false.
      this.dirtyFlags = 0;
    }
  }
}
