/*
 * Builds the dialog layout's binding from an inflated view tree. The public constructor has
 * mapBindings fill a 13-slot array, using the static id table to put each view at its index. The
 * private constructor casts each slot to the type the parent expects and keeps slot 0 as the root.
 * With no variables or observed fields, a rebind only clears the dirty flag.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;

public class TableListDialogBindingImpl extends TableListDialogBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Maps each view id to its slot; for example R.id.ivClose goes to slot 2, and the private
    // constructor passes bindings[2] on as the LinearLayout ivClose.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_l, 1);
    sViewsWithIds.put(R.id.ivClose, 2);
    sViewsWithIds.put(R.id.tv_table_setting, 3);
    sViewsWithIds.put(R.id.tv_table_manager, 4);
    sViewsWithIds.put(R.id.rlArea, 5);
    sViewsWithIds.put(R.id.rvArea, 6);
    sViewsWithIds.put(R.id.line_Area, 7);
    sViewsWithIds.put(R.id.llTable, 8);
    sViewsWithIds.put(R.id.rvTable, 9);
    sViewsWithIds.put(R.id.line_table, 10);
    sViewsWithIds.put(R.id.rlNavHostFragment, 11);
    sViewsWithIds.put(R.id.nav_host_fragment, 12);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Starts with every bit set, so the binding counts as pending until the constructor's
   * invalidateAll narrows it to 0x1.
   */
  private long dirtyFlags = -1L;
  public TableListDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 slots: slot 0 for the root plus the 12 ids in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, sViewsWithIds));
  }
  private TableListDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[2]
        , (android.view.View) bindings[7]
        , (android.view.View) bindings[10]
        , (android.widget.RelativeLayout) bindings[8]
        , (android.widget.FrameLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.RelativeLayout) bindings[11]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (androidx.recyclerview.widget.RecyclerView) bindings[9]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // mapBindings has already read the root's tag, so it is cleared here.
    this.rootLayout.setTag(null);
    // Tags the root with this binding so the binding can later be looked up from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // No fields are observed (the field count passed up is 0), so a change never triggers a
    // rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing in this layout depends on data; clearing the flag under the lock is all that marks
      // the rebind done.
      this.dirtyFlags = 0;
    }
  }
}
