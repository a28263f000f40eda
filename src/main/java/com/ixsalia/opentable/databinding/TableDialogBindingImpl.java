/*
 * Binds a table dialog layout to a TableDialogViewModel and a TableDialog.ClickHandler. Four
 * LiveData slots (area, table entity, enabled flag, enabled setting) each set a dirty bit when
 * they change, and executeBindings snapshots those bits and refreshes only the views whose mask
 * matches. Three inverse listeners carry typed text from the name, person and hourly-fee inputs
 * back into the current TableEntity2. Seven ClickListenerImpl instances route clicks through
 * handleClick to the handler by numeric source id. Setting the view model re-reads every slot,
 * while setting the handler needs no view update because clicks read mHandler only when they fire.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixsalia.entity.AreaEntity;
import com.ixsalia.entity.TableEntity2;
import com.ixsalia.newopentable.dialog.TableDialog;
import com.ixsalia.newopentable.dialog.TableDialogViewModel;
import com.ixsalia.opentable.BindingIds;
import com.ixsalia.opentable.R;
import com.ixsalia.opentable.binding.callback.ClickListenerImpl;

/**
 * Implements ClickCallback so that each ClickListenerImpl built in the constructor can call back
 * into handleClick with its fixed source id.
 */
public class TableDialogBindingImpl extends TableDialogBinding implements ClickListenerImpl.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that need only a lookup, not a binding expression, to array slots 15 to 20;
        // slots 0 to 14 are filled from the layout's binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.parameter, 15);
        sViewsWithIds.put(R.id.product_info, 16);
        sViewsWithIds.put(R.id.table_name_l, 17);
        sViewsWithIds.put(R.id.table_max_person_l, 18);
        sViewsWithIds.put(R.id.aera_l, 19);
        sViewsWithIds.put(R.id.operation, 20);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Each listener wraps this binding together with a source id, and that id, not the field name,
     * decides which handler method handleClick invokes.
     */
    @Nullable
    private final View.OnClickListener cancelClickListener;
    @Nullable
    private final View.OnClickListener confirmClickListener;
    @Nullable
    private final View.OnClickListener submitClickListener;
    @Nullable
    private final View.OnClickListener areaNameClickListener;
    @Nullable
    private final View.OnClickListener selectAreaClickListener;
    @Nullable
    private final View.OnClickListener helpClickListener;
    @Nullable
    private final View.OnClickListener closeClickListener;
    // Writes the hourly fee typed by the user back into the table entity
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // If there is no view model, its entity LiveData is null, or the LiveData holds no
            // value yet, the typed text is dropped rather than stored.
            String text = TextViewBindingAdapter.getTextString(hourlyFeeInput);
            TableDialogViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<TableEntity2> tableEntity = viewModel.getTableEntity();
                if (tableEntity != null) {
                    TableEntity2 viewModelTableTableEntity = tableEntity.getValue();
                    if (viewModelTableTableEntity != null) {
                        // Edits the entity object the LiveData already holds instead of posting a
                        // new value, so no setValue call happens on this path.
                        viewModelTableTableEntity.setHourFee(text);
                    }
                }
            }
        }
    };
    // Writes the table name typed by the user back into the table entity
    private InverseBindingListener noteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Follows the same null chain as the hourly-fee listener, so with no entity the typed
            // name is discarded.
            String text = TextViewBindingAdapter.getTextString(tableNameInput);
            TableDialogViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<TableEntity2> tableEntity = viewModel.getTableEntity();
                if (tableEntity != null) {
                    TableEntity2 viewModelTableTableEntity = tableEntity.getValue();
                    if (viewModelTableTableEntity != null) {
                        viewModelTableTableEntity.setTableName(text);
                    }
                }
            }
        }
    };
    // Writes the maximum person count typed by the user back into the table entity
    private InverseBindingListener capacityListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Follows the same null chain, so the typed person count is kept only while a
            // TableEntity2 value is present.
            String text = TextViewBindingAdapter.getTextString(personInput);
            TableDialogViewModel viewModel = mViewModel;
            if (viewModel != null) {
                LiveData<TableEntity2> tableEntity = viewModel.getTableEntity();
                if (tableEntity != null) {
                    TableEntity2 viewModelTableTableEntity = tableEntity.getValue();
                    if (viewModelTableTableEntity != null) {
                        viewModelTableTableEntity.setMaxPerson(text);
                    }
                }
            }
        }
    };
    // Dirty bits: 0x1 area, 0x2 table entity, 0x4 enabled, 0x8 enabled setting,
    // 0x10 view model, 0x20 handler, 0x40 everything
    private long mDirtyFlags = -1L;

    /**
     * mapBindings scans the inflated tree into a 21-slot array, filling slots 0 to 14 from binding
     * tags and 15 to 20 from sViewsWithIds. The private constructor then casts those slots into
     * the base-class fields.
     */
    public TableDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private TableDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local fields and matches the LiveData slots 0 to 3
        // used by onFieldChange and updateLiveDataRegistration. Arguments are positional, so each
        // cast slot lands in whatever base-class parameter sits at that position.
        super(bindingComponent, root, 4
            , (LinearLayout) bindings[19]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (EditText) bindings[6]
            , (EditText) bindings[2]
            , (EditText) bindings[3]
            , (FrameLayout) bindings[20]
            , (RelativeLayout) bindings[15]
            , (GridLayout) bindings[16]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[17]
            , (LinearLayout) bindings[7]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
            );
        // Clears each bound view's tag once its slot has been resolved, so the binding tags do not
        // stay on the views.
        this.confirmButton.setTag(null);
        this.closeButton.setTag(null);
        this.hourlyFeeInput.setTag(null);
        this.tableNameInput.setTag(null);
        this.personInput.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.selectAreaButton.setTag(null);
        this.deleteLayout.setTag(null);
        this.submitButton.setTag(null);
        this.cancelButton.setTag(null);
        this.helpButton.setTag(null);
        this.endTimeLayout.setTag(null);
        this.saveLayout.setTag(null);
        this.titleText.setTag(null);
        this.areaNameText.setTag(null);
        setRootTag(root);
        // These numbers are the source ids that handleClick switches on; for example, the listener
        // built with 1 is attached to areaNameText and ends in handler.onSelectAreaClick().
        cancelClickListener = new ClickListenerImpl(this, 6);
        confirmClickListener = new ClickListenerImpl(this, 2);
        submitClickListener = new ClickListenerImpl(this, 5);
        areaNameClickListener = new ClickListenerImpl(this, 1);
        selectAreaClickListener = new ClickListenerImpl(this, 4);
        helpClickListener = new ClickListenerImpl(this, 7);
        closeClickListener = new ClickListenerImpl(this, 3);
        // Marks everything dirty so that the first executeBindings wires the click listeners and
        // text watchers and fills every view value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x40 alone passes every mask in executeBindings
                // (0x51, 0x52, 0x54, 0x58 and the listener block), so older bits would add
                // nothing.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending until executeBindings clears the word, including the
            // handler bit 0x20 that no view block reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than viewModel and handler so the caller can tell the
        // variable is not part of this binding; an object of the wrong type for a known id fails
        // at the cast.
        boolean variableSet = true;
        if (BindingIds.viewModel == variableId) {
            setViewModel((TableDialogViewModel) variable);
        }
        else if (BindingIds.handler == variableId) {
            setHandler((TableDialog.ClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TableDialogViewModel ViewModel) {
        // Setting 0x10 makes all four LiveData blocks re-read from the new view model and
        // re-register their observers. For example, 0x10 & 0x51 = 0x10, so the area name
        // refreshes, while the listener block, which needs 0x40, is not repeated.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }
    @Override
    public void setHandler(@Nullable TableDialog.ClickHandler Handler) {
        // Sets only 0x20, which no view block in executeBindings tests. The wired listeners read
        // mHandler at click time, so a new handler takes effect without rewiring.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BindingIds.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls: 0 is the area LiveData, 1 the
        // table entity, 2 the enabled flag and 3 the enabled setting. Returning true tells the
        // base class the change is relevant so that a rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onAreaChanged((MutableLiveData<AreaEntity>) object, fieldId);
            case 1 :
                return onTableChanged((MutableLiveData<TableEntity2>) object, fieldId);
            case 2 :
                return onCancelFlagChanged((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onAreaChanged(MutableLiveData<AreaEntity> Area, int fieldId) {
        // LiveData changes arrive with fieldId BindingIds._all; any other id is ignored and
        // returns false, so no rebind follows.
        if (fieldId == BindingIds._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onTableChanged(MutableLiveData<TableEntity2> Table, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onCancelFlagChanged(MutableLiveData<Boolean> CancelFlag, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onLoadingChanged(MutableLiveData<Boolean> Loading, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes a snapshot and clears the shared flags under the lock. A change that arrives
            // while views are being updated then sets fresh bits and leads to another pass instead
            // of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TableDialogViewModel viewModel = mViewModel;
        String viewModelTableAreaName = null;
        String viewModelTableTableEntityHourFee = null;
        String viewModelTableTableEntityMaxPerson = null;
        String viewModelTableTableEntityTableName = null;
        String viewModelEnabledTextViewGetResourcesGetStringViewModelEnabled = null;
        int viewModelEnabledGetValueIntViewGONEViewVISIBLE = 0;
        int viewModelEnabledGetValueViewGONEViewVISIBLE = 0;
        int viewModelEnabledSettingValueViewBINDINGVISIBLEViewGONEViewVISIBLE = 0;

        // 0x5f covers the four LiveData bits, the view-model bit 0x10 and the full-invalidate bit
        // 0x40, so a handler-only change (0x20) skips every value read.
        if ((dirtyFlags & 0x5fL) != 0) {
                if ((dirtyFlags & 0x51L) != 0) {
                        LiveData<AreaEntity> viewModelTableTable = null;
                        if (viewModel != null) {
                            viewModelTableTable = viewModel.getTable();
                        }
                        // Re-registers slot 0 on the current LiveData, or clears it when that is
                        // null, so later area changes still reach onAreaChanged after the view
                        // model is replaced.
                        updateLiveDataRegistration(0, viewModelTableTable);

                        AreaEntity viewModelTable = null;
                        if (viewModelTableTable != null) {
                            viewModelTable = viewModelTableTable.getValue();
                        }

                        // With no view model, no LiveData or no value, the area name stays null
                        // and the area text view is set to null.
                        if (viewModelTable != null) {
                            viewModelTableAreaName = viewModelTable.getAreaName();
                        }
                }
                if ((dirtyFlags & 0x52L) != 0) {
                        LiveData<TableEntity2> tableEntity = null;
                        if (viewModel != null) {
                            tableEntity = viewModel.getTableEntity();
                        }
                        // Observing slot 1 is what lets a new TableEntity2 value refresh all three
                        // inputs together.
                        updateLiveDataRegistration(1, tableEntity);

                        TableEntity2 viewModelTableTableEntity = null;
                        if (tableEntity != null) {
                            viewModelTableTableEntity = tableEntity.getValue();
                        }

                        if (viewModelTableTableEntity != null) {
                            viewModelTableTableEntityHourFee = viewModelTableTableEntity.getHourFee();
                            viewModelTableTableEntityMaxPerson = viewModelTableTableEntity.getMaxPerson();
                            viewModelTableTableEntityTableName = viewModelTableTableEntity.getTableName();
                        }
                }
                if ((dirtyFlags & 0x54L) != 0) {
                        LiveData<Boolean> viewModelEnabled = null;
                        if (viewModel != null) {
                            viewModelEnabled = viewModel.getEnabled();
                        }
                        updateLiveDataRegistration(2, viewModelEnabled);

                        Boolean viewModelEnabledGetValue = null;
                        if (viewModelEnabled != null) {
                            viewModelEnabledGetValue = viewModelEnabled.getValue();
                        }

                        // safeUnbox maps a null Boolean to false, so a missing enabled value shows
                        // the update title, hides the delete layout and shows the save layout.
                        boolean enabled = ViewDataBinding.safeUnbox(viewModelEnabledGetValue);
                    if((dirtyFlags & 0x54L) != 0) {
                        if(enabled) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x400L;
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                                dirtyFlags |= 0x800L;
                        }
                    }

                        // 8 is View.GONE and 0 is View.VISIBLE. When enabled is true the save
                        // layout is hidden and the delete layout shown, and the reverse happens
                        // when it is false.
                        viewModelEnabledGetValueIntViewGONEViewVISIBLE = enabled ? 8 : 0;
                        // Reads the string from titleText's resources, choosing the add title when
                        // enabled is true and the update title otherwise.
                        viewModelEnabledTextViewGetResourcesGetStringViewModelEnabled = titleText.getResources().getString(enabled ? R.string.pos_new_open_table_title_add : R.string.pos_open_table_title_update);
                        viewModelEnabledGetValueViewGONEViewVISIBLE = enabled ? 0 : 8;
                }
                if ((dirtyFlags & 0x58L) != 0) {
                        LiveData<Boolean> viewModelEnabledSetting = null;
                        if (viewModel != null) {
                            viewModelEnabledSetting = viewModel.getEnabledSetting();
                        }
                        updateLiveDataRegistration(3, viewModelEnabledSetting);

                        Boolean viewModelEnabledSettingValueOf = null;
                        if (viewModelEnabledSetting != null) {
                            viewModelEnabledSettingValueOf = viewModelEnabledSetting.getValue();
                        }

                        // A null enabled setting unboxes to false, which gives 8 (View.GONE) for
                        // the end-time layout; true gives 0 (View.VISIBLE).
                        boolean enabledSetting = ViewDataBinding.safeUnbox(viewModelEnabledSettingValueOf);
                    if((dirtyFlags & 0x58L) != 0) {
                        if(enabledSetting) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }

                        viewModelEnabledSettingValueViewBINDINGVISIBLEViewGONEViewVISIBLE = enabledSetting ? 0 : 8;
                }
        }
        // Listeners and text watchers are attached only on a full invalidate, that is, once after
        // construction and after any later invalidateAll. The three text callbacks are passed as
        // null, so only the inverse listener is notified when the text changes.
        if ((dirtyFlags & 0x40L) != 0) {
            this.confirmButton.setOnClickListener(confirmClickListener);
            this.closeButton.setOnClickListener(closeClickListener);
            TextViewBindingAdapter.setTextWatcher(this.hourlyFeeInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.tableNameInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, noteListener);
            TextViewBindingAdapter.setTextWatcher(this.personInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, capacityListener);
            this.selectAreaButton.setOnClickListener(selectAreaClickListener);
            this.submitButton.setOnClickListener(submitClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
            this.helpButton.setOnClickListener(helpClickListener);
            this.areaNameText.setOnClickListener(areaNameClickListener);
        }
        // All three inputs refresh whenever slot 1 or the view model changes, and with no entity
        // they receive null text. TextViewBindingAdapter.setText skips the write when the content
        // already matches, so a rebind that finds the same text does not reset the cursor.
        if ((dirtyFlags & 0x52L) != 0) {
            TextViewBindingAdapter.setText(this.hourlyFeeInput, viewModelTableTableEntityHourFee);
            TextViewBindingAdapter.setText(this.tableNameInput, viewModelTableTableEntityTableName);
            TextViewBindingAdapter.setText(this.personInput, viewModelTableTableEntityMaxPerson);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            this.deleteLayout.setVisibility(viewModelEnabledGetValueViewGONEViewVISIBLE);
            this.saveLayout.setVisibility(viewModelEnabledGetValueIntViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.titleText, viewModelEnabledTextViewGetResourcesGetStringViewModelEnabled);
        }
        if ((dirtyFlags & 0x58L) != 0) {
            this.endTimeLayout.setVisibility(viewModelEnabledSettingValueViewBINDINGVISIBLEViewGONEViewVISIBLE);
        }
        // The area name is written only when the area slot, the view model or a full invalidate
        // marked it dirty.
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.areaNameText, viewModelTableAreaName);
        }
    }

    @Override
    public final void handleClick(int sourceId , View view) {
        switch(sourceId) {
            case 6: {
                // localize variables for thread safety
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onCloseClick();
                }
                break;
            }
            case 2: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onCheckoutClick();
                }
                break;
            }
            case 7: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onSaveClick();
                }
                break;
            }
            case 3: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onOpenTableClick();
                }
                break;
            }
            case 4: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onSaveAndOpenClick();
                }
                break;
            }
            case 5: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onCheckoutClick();
                }
                break;
            }
            case 1: {
                TableDialog.ClickHandler handler = mHandler;
                if (handler != null) {
                    handler.onSelectAreaClick();
                }
                break;
            }
            default:
                break;
        }
    }
}
