/*
 * Declares the view references and the two bindable variables of the table list screen. The
 * concrete subclass maps the inflated views into this constructor and implements the setters that
 * store the view model and the click handler.
 */
package com.ixsalia.opentable.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.newopentable.table.TableListActivity;
import com.ixsalia.newopentable.table.TableListViewModel;
import com.ixsalia.ui.textView.IconFontTextView;

public abstract class ActivityTableListBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout areaLayout;

  @NonNull
  public final IconFontTextView addButton;

  @NonNull
  public final FrameLayout emptyLayout;

  @NonNull
  public final RecyclerView areaList;

  @NonNull
  public final RecyclerView tableList;

  /**
   * Read by the subclass during binding to show or hide emptyLayout according to the
   * area-selection state.
   */
  @Bindable
  protected TableListViewModel mViewModel;

  /**
   * Read by the subclass when a click happens; a null handler makes area and add clicks do
   * nothing.
   */
  @Bindable
  protected TableListActivity.TableListActions mHandler;

  /**
   * The view passed as rvArea is stored as areaList and rvTable as tableList.
   */
  protected ActivityTableListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout areaLayout, IconFontTextView areaAddSmall, IconFontTextView addButton,
      View lineV, FrameLayout emptyLayout, RelativeLayout rlArea, RecyclerView rvArea,
      RecyclerView rvTable) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaLayout = areaLayout;
    this.addButton = addButton;
    this.emptyLayout = emptyLayout;
    this.areaList = rvArea;
    this.tableList = rvTable;
  }

  public abstract void setViewModel(@Nullable TableListViewModel viewModel);

  public abstract void setHandler(@Nullable TableListActivity.TableListActions handler);
}
