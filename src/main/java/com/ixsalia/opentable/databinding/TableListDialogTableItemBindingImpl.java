/*
 * Renders one table entry from a bound table entity: the table name and person text, plus the
 * visibility of the person, status and badge views. setTableEntity and invalidateAll set bits in
 * mDirtyFlags and request a rebind. When bit 0x1 or 0x2 is set, executeBindings takes and clears
 * the bits, reads the entity once and writes all five view properties together. The divider and
 * the selection icon are found by id but are not bound here.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.entity.TableEntity;
import com.ixsalia.opentable.BR;
import com.ixsalia.opentable.R;
import com.ixsalia.ui.CustomerConstraintLayout;
import com.ixsalia.ui.textView.IconFontTextView;

public class TableListDialogTableItemBindingImpl extends TableListDialogTableItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps the two views that are found by their ids to slots 5 and 6 of the bindings array;
        // mapBindings is sized for 7 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_line, 5);
        sViewsWithIds.put(R.id.iv_select_view, 6);
    }
    // views
    @NonNull
    private final TextView tvPerson;
    // variables
    private long mDirtyFlags = -1L;

    @Override
    public void setTableEntity(@Nullable TableEntity tableEntity) {
        this.tableEntity = tableEntity;
        synchronized(this) {
            // Bit 0x1 marks the entity as changed and is caught by the 0x3 mask in
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tableEntity);
        super.requestRebind();
    }

    public TableListDialogTableItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order in bindings: 0 root layout, 1 table name, 2 person, 3 badge, 4 status, 5 divider,
     * 6 selection icon. The casts below depend on this order.
     */
    private TableListDialogTableItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[5]
            , (IconFontTextView) bindings[6]
            , (CustomerConstraintLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.tvPerson = (TextView) bindings[2];
        this.tvPerson.setTag(null);
        this.layout.setTag(null);
        this.tvTableName.setTag(null);
        this.tvStatus.setTag(null);
        this.tvBadge.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x2 alone still passes the 0x3 mask, so the next pass rewrites every
                // bound view.
                mDirtyFlags = 0x2L;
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
        if (BR.tableEntity == variableId) {
            setTableEntity((TableEntity) variable);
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TableEntity tableEntity = this.tableEntity;
        String person = null;
        // Person visibility defaults to VISIBLE and only ever switches to GONE, which happens when
        // the state is not positive.
        int personVisibility = android.view.View.VISIBLE;
        String tableName;
        int badgeVisibility;
        int statusVisibility;

        if ((dirtyFlags & 0x3L) != 0) {
            int state;
            boolean statusVisible;
            boolean badgeVisible;
            // A null entity is bound as empty: no name or person text, state 0, and both the
            // status and the badge hidden.
            if (tableEntity != null) {
                state = tableEntity.getState();
                statusVisible = tableEntity.isStatusVisible();
                person = tableEntity.getPerson();
                tableName = tableEntity.getTableName();
                badgeVisible = tableEntity.isBadgeVisible();
            }
            else {
                person = null;
                tableName = null;
                badgeVisible = false;
                state = 0;
                statusVisible = false;
            }
        if((dirtyFlags & 0x3L) != 0) {
            if(statusVisible) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(badgeVisible) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }

                // the person count is only shown for tables with a state
                boolean hasState = state > 0;
                // Both flags map to VISIBLE or GONE rather than INVISIBLE, so a hidden view takes
                // no space in the layout.
                statusVisibility = ((statusVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                badgeVisibility = ((badgeVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        if((dirtyFlags & 0x3L) != 0) {
            if(hasState) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
                // For example, a state of 3 keeps the person text visible, while a state of 0 (as
                // for a null entity) or a negative state hides it.
                if (!hasState) {
                    personVisibility = android.view.View.GONE;
                }
        }
        else {
            // This branch runs only when no bit in 0x3 is set, and in that case the writes below
            // are skipped as well.
            tableName = null;
            statusVisibility = android.view.View.VISIBLE;
            badgeVisibility = android.view.View.VISIBLE;
        }
        // All five view updates happen together, so the person text and its visibility always come
        // from the same read of the entity.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvPerson, person);
            this.tvPerson.setVisibility(personVisibility);
            TextViewBindingAdapter.setText(this.tvTableName, tableName);
            this.tvStatus.setVisibility(statusVisibility);
            this.tvBadge.setVisibility(badgeVisibility);
        }
    }
}
