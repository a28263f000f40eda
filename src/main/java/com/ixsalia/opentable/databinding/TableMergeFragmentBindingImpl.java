/*
 * Turns an inflated view tree into the handles declared by TableMergeFragmentBinding. mapBindings
 * fills an 11-slot array using the static id table. The private constructor casts five
 * ConstraintLayouts, one RecyclerView and five TextViews from it and passes them to the parent. No
 * variables or observed fields exist, so rebinding only clears the dirty flag.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;

public class TableMergeFragmentBindingImpl extends TableMergeFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot indexes per view id; for example R.id.rv_table_number is slot 8, which the constructor
    // passes as the RecyclerView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cl_layout, 1);
    sViewsWithIds.put(R.id.cl_empty_table, 2);
    sViewsWithIds.put(R.id.cl_change_table, 3);
    sViewsWithIds.put(R.id.cl_change_table_error, 4);
    sViewsWithIds.put(R.id.tv_change_table_error_label, 5);
    sViewsWithIds.put(R.id.tv_change_table_error, 6);
    sViewsWithIds.put(R.id.tv_change_table_occupy, 7);
    sViewsWithIds.put(R.id.rv_table_number, 8);
    sViewsWithIds.put(R.id.tv_cancel, 9);
    sViewsWithIds.put(R.id.tv_confirm, 10);
  }

  private long dirtyFlags = -1L;
  public TableMergeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: the root at 0 and the ten ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
  }
  private TableMergeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0, the root, is handed to the parent as the fifth ConstraintLayout argument rather than
    // kept in a field of this class.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[10]
        );
    // rootLayout is not declared in this class, so this call acts on the member the superclass
    // provides.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x1 is the only flag; requestRebind then schedules executeBindings.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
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
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There are no expressions to evaluate; resetting the flag makes hasPendingBindings return
      // false.
      this.dirtyFlags = 0;
    }
  }
}
