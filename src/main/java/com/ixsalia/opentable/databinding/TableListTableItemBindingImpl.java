/*
 * Fills one list row's two TextViews from a TableEntity2. setItem stores the entity, sets dirty
 * bit 0x1 and schedules a rebind, while invalidateAll sets bit 0x2. executeBindings copies and
 * clears the flags under the lock, then, if either bit is set, writes the entity's order number
 * into tvTableStatus and its table name into tvTableTime.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.TableEntity2;
import com.ixsalia.opentable.BindingIds;

public class TableListTableItemBindingImpl extends TableListTableItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  private long dirtyFlags = -1L;
  public TableListTableItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root and two TextViews. With no id table, the text views reach slots 1 and
    // 2 through their binding tags.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
  }
  private TableListTableItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // Those tags are no longer needed once the array is built, so they are cleared on all three
    // views.
    this.rootLayout.setTag(null);
    this.tvTableStatus.setTag(null);
    this.tvTableTime.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x2 means rebind everything; it differs from setItem's 0x1 so both can be pending at
      // once.
      dirtyFlags = 0x2L;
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
      // Only BindingIds.item is accepted; any other id returns false and leaves the item alone.
      if (BindingIds.item == variableId) {
        setItem((com.ixsalia.entity.TableEntity2) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
  @Override
  public void setItem(@Nullable TableEntity2 Item) {
    this.item = Item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // Notifies observers of the item property, then schedules executeBindings to update the texts.
    notifyPropertyChanged(BindingIds.item);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy then clear under the lock: a setItem that arrives after the copy sets its bit again
      // and gets its own rebind, so no update is lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    TableEntity2 item = this.item;
    java.lang.String itemTableName = null;
    java.lang.String itemOrderNum = null;

    // Mask 0x3 covers both bits. For example, after setItem alone the flags are 0x1, and 0x1 & 0x3
    // = 1, so the row is rebound.
    if ((dirtyFlags & 0x3L) != 0) {
        // A null item leaves both strings null, which empties the two views.
        if (item != null) {
          // read item.tableName
          itemTableName = item.getTableName();
          // read item.orderNum
          itemOrderNum = item.getOrderNum();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTableStatus, itemOrderNum);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTableTime, itemTableName);
    }
  }
}
