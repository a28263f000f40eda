/*
 * Binds the area dialog to AreaDialogViewModel and AreaDialogActions in both directions. The
 * entity LiveData fills nameEdit, and text typed there is written back into the current entity.
 * The enabled LiveData switches the save label and confirmText visibility, and it also picks which
 * save action a click triggers. Setters and LiveData callbacks only set bits in mDirtyFlags and
 * request a rebind; executeBindings consumes those bits and refreshes only the matching views. The
 * bits are 0x1 for an entity change, 0x2 for an enabled change, 0x4 for a new view model, 0x8 for
 * a new handler and 0x10 for full invalidation.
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

public class AreaDialogBindingImpl extends AreaDialogBinding implements ClickListenerImpl.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Layout-only views are found by id at indexes 6 to 9; indexes 0 to 5 are the root and the
        // views that bindings touch.
        sViewsWithIds.put(R.id.parameter, 6);
        sViewsWithIds.put(R.id.type_name_l, 7);
        sViewsWithIds.put(R.id.tvAreaLabel, 8);
        sViewsWithIds.put(R.id.product_update_bottom, 9);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Writes text typed into nameEdit back to the area entity held by the view model
    private androidx.databinding.InverseBindingListener nameEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.entity.areaName
            //         is viewModel.entity.setAreaName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(nameEdit);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.entity != null
            boolean viewModelEntityJavaLangObjectNull = false;
            // viewModel.entity.getValue() != null
            boolean viewModelEntityGetValueJavaLangObjectNull = false;
            // mViewModel is read when the callback fires, so the write-back follows whichever view
            // model is set at that moment.
            com.ixsalia.newopentable.dialog.AreaDialogViewModel viewModel = mViewModel;
            androidx.lifecycle.LiveData<com.ixsalia.entity.AreaEntity> viewModelEntity = null;
            com.ixsalia.entity.AreaEntity viewModelEntityGetValue = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelEntity = viewModel.getEntity();

                viewModelEntityJavaLangObjectNull = (viewModelEntity) != (null);
                if (viewModelEntityJavaLangObjectNull) {




                    viewModelEntityGetValue = viewModelEntity.getValue();

                    viewModelEntityGetValueJavaLangObjectNull = (viewModelEntityGetValue) != (null);
                    if (viewModelEntityGetValueJavaLangObjectNull) {




                        // Changes the current AreaEntity object in place, and the LiveData itself
                        // gets no new value. If any of the three checks above fails, the typed
                        // text is dropped.
                        viewModelEntityGetValue.setAreaName((callbackArg_0));
                    }
                }
            }
        }
    };

    /**
     * Starts non-zero so bindings count as pending until the first pass; the constructor replaces
     * it with 0x10.
     */
    private long mDirtyFlags = -1L;

    public AreaDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 10 views; the private constructor casts each index to the view type it expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AreaDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields: the entity LiveData under local id 0 and the enabled LiveData under
        // local id 1.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            );
        this.titleText.setTag(null);
        this.confirmText.setTag(null);
        this.nameEdit.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.cancelText.setTag(null);
        this.saveText.setTag(null);
        setRootTag(root);
        // Source ids used by handleClick: 1 for titleText, 2 for confirmText, 3 for cancelText.
        mCallback2 = new ClickListenerImpl(this, 2);
        mCallback3 = new ClickListenerImpl(this, 3);
        mCallback1 = new ClickListenerImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // Full invalidation sets only 0x10, which every mask in executeBindings includes.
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
        // Returns false for unknown ids so the caller knows the variable was not accepted.
        if (BindingIds.areaDialogViewModel == variableId) {
            setViewModel((com.ixsalia.newopentable.dialog.AreaDialogViewModel) variable);
        }
        else if (BindingIds.handler == variableId) {
            setHandler((com.ixsalia.newopentable.dialog.AreaDialog.AreaDialogActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.ixsalia.newopentable.dialog.AreaDialogViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // A new view model marks both binding branches dirty through 0x4, so the name, the
            // label and the visibility are all re-read.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BindingIds.areaDialogViewModel);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable com.ixsalia.newopentable.dialog.AreaDialog.AreaDialogActions Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // 0x8 is in no mask of executeBindings, so a new handler refreshes no view;
            // handleClick reads mHandler when a click happens.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BindingIds.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 goes to onDataChanged for the entity LiveData, and id 1 goes to onNameChanged
        // for the enabled Boolean LiveData.
        switch (localFieldId) {
            case 0 :
                return onDataChanged((androidx.lifecycle.MutableLiveData<com.ixsalia.entity.AreaEntity>) object, fieldId);
            case 1 :
                return onNameChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onDataChanged(androidx.lifecycle.MutableLiveData<com.ixsalia.entity.AreaEntity> Data, int fieldId) {
        // Only the whole-object change id sets the bit and returns true, which asks for a rebind;
        // any other id is ignored.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                // Bit 0x1 reaches only the 0x15 branch, so an entity change refreshes only
                // nameEdit's text.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onNameChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> Name, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                // Bit 0x2 reaches only the 0x16 branch: the save label and confirmText visibility.
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and reset under the lock, so updates made during this pass set fresh
            // bits and schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelEnabledGetValue = null;
        boolean viewModelEnabledSafeUnbox = false;
        java.lang.String viewModelEntityAreaName = null;
        androidx.lifecycle.LiveData<com.ixsalia.entity.AreaEntity> viewModelEntity = null;
        com.ixsalia.entity.AreaEntity viewModelEntityGetValue = null;
        com.ixsalia.newopentable.dialog.AreaDialogViewModel viewModel = mViewModel;
        java.lang.String viewModelEnabledGetValueRContainerRStringPosNewAreaNewTitleAddRContainerRStringPosProductTypeTitleUpdate = null;
        int viewModelEnabledGetValueViewVISIBLEViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEnabled = null;

        // 0x17 is the union of the two branch masks below. 0x15 (entity, view model, full)
        // refreshes the name, and 0x16 (enabled, view model, full) refreshes the label and
        // visibility.
        if ((dirtyFlags & 0x17L) != 0) {



                if ((dirtyFlags & 0x15L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.entity
                        viewModelEntity = viewModel.getEntity();
                    }
                    // Moves the observer to the current entity LiveData under local id 0, or
                    // removes it when there is none.
                    updateLiveDataRegistration(0, viewModelEntity);


                    if (viewModelEntity != null) {
                        // read viewModel.entity.getValue()
                        viewModelEntityGetValue = viewModelEntity.getValue();
                    }


                    if (viewModelEntityGetValue != null) {
                        // read viewModel.entity.areaName
                        viewModelEntityAreaName = viewModelEntityGetValue.getAreaName();
                    }
                }
                if ((dirtyFlags & 0x16L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.enabled
                        viewModelEnabled = viewModel.getEnabled();
                    }
                    // Moves the observer to the current enabled LiveData under local id 1, or
                    // removes it when there is none.
                    updateLiveDataRegistration(1, viewModelEnabled);


                    if (viewModelEnabled != null) {
                        // read viewModel.enabled.getValue()
                        viewModelEnabledGetValue = viewModelEnabled.getValue();
                    }


                    // A null enabled value unboxes to false.
                    viewModelEnabledSafeUnbox = ViewDataBinding.safeUnbox(viewModelEnabledGetValue);
                if((dirtyFlags & 0x16L) != 0) {
                    if(viewModelEnabledSafeUnbox) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }


                // Example: enabled true gives the pos_new_area_new_title_add label and hides
                // confirmText; false or null gives pos_product_type_title_update and shows
                // confirmText.
                if (viewModelEnabledSafeUnbox) {
                    viewModelEnabledGetValueRContainerRStringPosNewAreaNewTitleAddRContainerRStringPosProductTypeTitleUpdate = saveText.getResources().getString(R.string.pos_new_area_new_title_add);
                }
                else {
                    viewModelEnabledGetValueRContainerRStringPosNewAreaNewTitleAddRContainerRStringPosProductTypeTitleUpdate = saveText.getResources().getString(R.string.pos_product_type_title_update);
                }


                    // read viewModel.enabled.getValue() ? View.GONE : View.VISIBLE
                    viewModelEnabledGetValueViewVISIBLEViewGONE = ((viewModelEnabledSafeUnbox) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // The click listeners and the text watcher that feeds the inverse listener never change,
        // so they are installed only on a full invalidation.
        if ((dirtyFlags & 0x10L) != 0) {

            this.confirmText.setOnClickListener(mCallback2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameEditandroidTextAttrChanged);
            this.cancelText.setOnClickListener(mCallback3);
            this.titleText.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // When the view model, the LiveData or the entity is missing, the name stays null and
            // that null is what nameEdit receives.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, viewModelEntityAreaName);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            this.confirmText.setVisibility(viewModelEnabledGetValueViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saveText, viewModelEnabledGetValueRContainerRStringPosNewAreaNewTitleAddRContainerRStringPosProductTypeTitleUpdate);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // Handler and view model are read at click time; a null handler makes every click a no-op.
        com.ixsalia.newopentable.dialog.AreaDialog.AreaDialogActions handler = mHandler;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.enabled.getValue()
        java.lang.Boolean viewModelEnabledBoolean = null;
        // viewModel.enabled != null
        boolean viewModelEnabledBooleanJavaLangObjectNull = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEnabled = null;
        com.ixsalia.newopentable.dialog.AreaDialogViewModel viewModel = mViewModel;
        boolean viewModelEnabledGetValue = false;



        switch(sourceId) {
            // titleText clicks arrive here and go to onCancel.
            case 1: {
                if ((handler != null ? true : false)) {
                    handler.onCancel();
                }
                break;
            }
            // A click on cancelText calls onSave when enabled is true and onSaveAndAdd when it is
            // false or null; if the view model or its enabled LiveData is missing, nothing is
            // called.
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                viewModelEnabled = null;
                if (viewModelJavaLangObjectNull) {
                    // read viewModel.enabled
                    viewModelEnabled = viewModel.getEnabled();
                }


                // read viewModel.enabled != null
                viewModelEnabledBooleanJavaLangObjectNull = (viewModelEnabled) != (null);

                if (viewModelEnabledBooleanJavaLangObjectNull) {
                    // read viewModel.enabled.getValue()
                    viewModelEnabledBoolean = viewModelEnabled.getValue();


                    viewModelEnabledGetValue = ViewDataBinding.safeUnbox(viewModelEnabledBoolean);
                    if (viewModelEnabledGetValue) {
                        if ((handler != null ? true : false)) {
                            handler.onSave();
                        }
                    }
                    else {
                        if ((handler != null ? true : false)) {
                            handler.onSaveAndAdd();
                        }
                    }
                }
                break;
            }
            // confirmText clicks arrive here and go to onDelete.
            case 2: {
                if ((handler != null ? true : false)) {
                    handler.onDelete();
                }
                break;
            }
        }
    }
}
