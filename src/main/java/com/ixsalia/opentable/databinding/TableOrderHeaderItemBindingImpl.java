/*
 * Turns an inflated view tree into the handles declared by TableOrderHeaderItemBinding: nine
 * RelativeLayouts, eighteen TextViews, four IconFontTextViews and two plain Views. The public
 * constructor has mapBindings fill a 34-slot array from the static id table. The private
 * constructor casts each slot and passes it to the parent in the parent's parameter order. The
 * layout binds no variables and watches no fields, so invalidateAll sets the dirty flag and the
 * next executeBindings clears it, with no view updated in between.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.R;

public class TableOrderHeaderItemBindingImpl extends TableOrderHeaderItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Assigns slots 1 to 33; for example R.id.tv_kitchen_print is slot 4, which the constructor
    // casts to IconFontTextView.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.rl_table_title, 1);
    sViewsWithIds.put(R.id.tv_person_label, 2);
    sViewsWithIds.put(R.id.tv_person, 3);
    sViewsWithIds.put(R.id.tv_kitchen_print, 4);
    sViewsWithIds.put(R.id.tv_print, 5);
    sViewsWithIds.put(R.id.rl_serial_number_title, 6);
    sViewsWithIds.put(R.id.tv_serial_number_label, 7);
    sViewsWithIds.put(R.id.tv_serial_number, 8);
    sViewsWithIds.put(R.id.rl_order_time_title, 9);
    sViewsWithIds.put(R.id.tv_order_time_label, 10);
    sViewsWithIds.put(R.id.tv_order_time, 11);
    sViewsWithIds.put(R.id.rl_order_note, 12);
    sViewsWithIds.put(R.id.tv_order_note_label, 13);
    sViewsWithIds.put(R.id.tv_order_note, 14);
    sViewsWithIds.put(R.id.rl_customer_note, 15);
    sViewsWithIds.put(R.id.tv_customer_note_label, 16);
    sViewsWithIds.put(R.id.tv_customer_note, 17);
    sViewsWithIds.put(R.id.v_one_line, 18);
    sViewsWithIds.put(R.id.rl_billing_start_time_title, 19);
    sViewsWithIds.put(R.id.tv_billing_start_time_label, 20);
    sViewsWithIds.put(R.id.tv_billing_start_time, 21);
    sViewsWithIds.put(R.id.rl_billing_end_time_title, 22);
    sViewsWithIds.put(R.id.tv_billing_end_time_label, 23);
    sViewsWithIds.put(R.id.tv_billing_end_time, 24);
    sViewsWithIds.put(R.id.rl_elapsed_time_title, 25);
    sViewsWithIds.put(R.id.tv_elapsed_time_label, 26);
    sViewsWithIds.put(R.id.tv_elapsed_time, 27);
    sViewsWithIds.put(R.id.rl_hourly_rate_title, 28);
    sViewsWithIds.put(R.id.tv_hourly_rate_label, 29);
    sViewsWithIds.put(R.id.tv_hourly_rate, 30);
    sViewsWithIds.put(R.id.v_two_line, 31);
    sViewsWithIds.put(R.id.v_settlement_icon, 32);
    sViewsWithIds.put(R.id.v_pay_icon, 33);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * All bits are set until the constructor's invalidateAll replaces them with 0x1.
   */
  private long dirtyFlags = -1L;
  public TableOrderHeaderItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 34 = root slot 0 plus the 33 ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 34, includes, sViewsWithIds));
  }
  private TableOrderHeaderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's parameter order, not slot order. The first is bindings[22],
    // which the table gives to R.id.rl_billing_end_time_title, and the fourth from last is
    // bindings[18], R.id.v_one_line.
    super(bindingComponent, root, 0
        , (android.widget.RelativeLayout) bindings[22]
        , (android.widget.RelativeLayout) bindings[19]
        , (android.widget.RelativeLayout) bindings[15]
        , (android.widget.RelativeLayout) bindings[25]
        , (android.widget.RelativeLayout) bindings[28]
        , (android.widget.RelativeLayout) bindings[12]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[23]
        , (android.widget.TextView) bindings[21]
        , (android.widget.TextView) bindings[20]
        , (android.widget.TextView) bindings[17]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[30]
        , (android.widget.TextView) bindings[29]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[4]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[2]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[5]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[7]
        , (android.view.View) bindings[18]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[33]
        , (com.ixsalia.ui.textView.IconFontTextView) bindings[32]
        , (android.view.View) bindings[31]
        );
    // Slot 0 is the root ConstraintLayout, kept here rather than passed to the parent.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Its tag has served mapBindings and is cleared.
    this.rootLayout.setTag(null);
    // Associates this binding with the root view so it can be found from that view.
    setRootTag(root);
    // Marks the binding pending and schedules the first executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x1 stands for the whole layout and is the only flag this binding uses.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Stays true from construction, or from any invalidateAll, until the next executeBindings.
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
    // With a field count of 0 nothing is observed, so no field change ever requests a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // There are no expressions to evaluate; clearing the flag under the same lock that
      // hasPendingBindings uses is the whole rebind.
      this.dirtyFlags = 0;
    }
  }
}
