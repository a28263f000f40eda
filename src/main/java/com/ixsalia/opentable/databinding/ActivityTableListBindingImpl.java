/*
 * Binds the table list screen to TableListViewModel and TableListActions: it toggles emptyLayout
 * from the view model's areaSelectionPending LiveData and forwards clicks on areaLayout and
 * addButton to the handler. Setters and LiveData callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later resets the flags to zero under the lock and applies only
 * the parts whose bits were set. The bits are 0x1 for a LiveData value change, 0x2 for a new
 * handler, 0x4 for a new view model and 0x8 for full invalidation.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.opentable.BindingIds;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.binding.callback.ClickListenerImpl;

public class ActivityTableListBindingImpl extends ActivityTableListBinding implements ClickListenerImpl.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expressions are found by id and stored at fixed indexes 4 to 8 of
        // the bindings array; indexes 0 to 3 are the root and the tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlArea, 4);
        sViewsWithIds.put(R.id.rvArea, 5);
        sViewsWithIds.put(R.id.area_add_small, 6);
        sViewsWithIds.put(R.id.line_v, 7);
        sViewsWithIds.put(R.id.rvTable, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Starts non-zero so hasPendingBindings is true before the first binding; the constructor then
     * replaces it with 0x8.
     */
    private long mDirtyFlags = -1L;

    public ActivityTableListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 9 views into an array whose index order the private constructor
        // relies on when casting each entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityTableListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields: only areaSelectionPending, registered under
        // local id 0.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[1]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[6]
            , (com.ixsalia.ui.textView.IconFontTextView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            );
        this.areaLayout.setTag(null);
        this.addButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.emptyLayout.setTag(null);
        setRootTag(root);
        // Each listener carries the source id that handleClick switches on: 1 for areaLayout, 2
        // for addButton.
        mCallback2 = new ClickListenerImpl(this, 2);
        mCallback1 = new ClickListenerImpl(this, 1);
        // Forces the first executeBindings to run every branch, including the one that attaches
        // the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BindingIds.handler == variableId) {
            setHandler((com.ixsalia.newopentable.table.TableListActivity.TableListActions) variable);
        }
        else if (BindingIds.tableListViewModel == variableId) {
            setViewModel((com.ixsalia.newopentable.table.TableListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.ixsalia.newopentable.table.TableListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.tableListViewModel);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.ixsalia.newopentable.table.TableListActivity.TableListActions Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x2 matches none of the masks in executeBindings, so a new handler triggers a
            // rebind that updates no view; clicks read mHandler when they happen.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDataChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onDataChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Data, int fieldId) {
        // Only the whole-object change id marks the value dirty and returns true to ask for a
        // rebind; any other id is ignored.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset under one lock, so changes arriving during binding set
            // fresh bits and schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ixsalia.newopentable.table.TableListViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelAreaSelectionPending = false;
        int viewModelAreaSelectionPendingViewVISIBLEViewGONE = 0;

        // 0xd covers a LiveData change, a new view model and full invalidation; a new handler
        // alone skips this branch.
        if ((dirtyFlags & 0xdL) != 0) {



                // read viewModel.areaSelectionPending
                androidx.lifecycle.LiveData<java.lang.Boolean> viewModelAreaSelectionPending1 = null;
                if (viewModel != null) {
                    // read viewModel.areaSelectionPending
                    viewModelAreaSelectionPending1 = viewModel.getAreaSelectionPending();
                }
                // Re-registers the observer on the current LiveData, moving it off the previous
                // view model's LiveData, or drops it when the view model is null.
                updateLiveDataRegistration(0, viewModelAreaSelectionPending1);


                if (viewModelAreaSelectionPending1 != null) {
                    // read viewModel.areaSelectionPending.getValue()
                    viewModelAreaSelectionPending = viewModelAreaSelectionPending1.getValue();
                }


                // read viewModel.areaSelectionPending == null ? false : viewModel.areaSelectionPending.getValue()
                viewModelAreaSelectionPending = viewModelAreaSelectionPending == null ? false : viewModelAreaSelectionPending;
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelAreaSelectionPending) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // A missing view model, LiveData or value all count as false and give GONE; only a
                // true value makes emptyLayout VISIBLE.
                viewModelAreaSelectionPendingViewVISIBLEViewGONE = ((viewModelAreaSelectionPending) ? (true) : (false)) ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Listeners never change, so they are attached only on a full invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.areaLayout.setOnClickListener(mCallback1);
            this.addButton.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.emptyLayout.setVisibility(viewModelAreaSelectionPendingViewVISIBLEViewGONE);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // The handler is read at click time, so one set after binding is still used, and a null
        // one turns the click into a no-op.
        com.ixsalia.newopentable.table.TableListActivity.TableListActions handler = mHandler;



        handlerJavaLangObjectNull = (handler) != (null);
        switch(sourceId) {
            case 2: {
                if (handlerJavaLangObjectNull) {
                    handler.onAddClick();
                }
                break;
            }
            case 1: {
                if (handlerJavaLangObjectNull) {
                    handler.onAreaClick();
                }
                break;
            }
        }
    }
}
