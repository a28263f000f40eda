/*
 * Binds a pending order's product detail to one line of text views (name, amount, quantity and
 * attribute name) and hides the attribute view when the detail reports an empty attribute name.
 * setTableProductEntity and invalidateAll set bits in mDirtyFlags and request a rebind. When 0x1
 * or 0x4 is set, executeBindings copies and clears the bits under a lock, reads the detail once
 * and writes all four texts and the attribute visibility together.
 */
package com.ixsalia.opentable.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.opentable.BR;
import com.ixsalia.pos.hold.PendingFullOrderDetail;

public class TableOrderProductItemBindingImpl extends TableOrderProductItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // variables
    private long mDirtyFlags = -1L;

    @Override
    public void setTableProductEntity(@Nullable PendingFullOrderDetail.ProductDetail tableProductEntity) {
        this.tableProductEntity = tableProductEntity;
        synchronized(this) {
            // Bit 0x1 marks the product detail as changed; executeBindings tests it with the 0x5
            // mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.tableProductEntity);
        super.requestRebind();
    }

    public void setIsSelect(@Nullable Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public TableOrderProductItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order in bindings: 0 root layout, 1 product name, 2 attribute name, 3 quantity, 4
     * price. The parent constructor takes them in the order attribute, name, price, quantity,
     * layout.
     */
    private TableOrderProductItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (LinearLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to find these views.
        this.attributeName.setTag(null);
        this.productName.setTag(null);
        this.productPrice.setTag(null);
        this.productQty.setTag(null);
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 overrides any pending bits and still passes the 0x5 mask, so all five view
                // properties are rewritten.
                mDirtyFlags = 0x4L;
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
        // An unknown id returns false without touching either variable.
        if (BR.tableProductEntity == variableId) {
            setTableProductEntity((PendingFullOrderDetail.ProductDetail) variable);
        }
        else if (BR.isSelect == variableId) {
            setIsSelect((Boolean) variable);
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
            // Taking and resetting the flags in one locked step keeps a bit set by a concurrent
            // setter for the next pass.
            mDirtyFlags = 0;
        }
        PendingFullOrderDetail.ProductDetail tableProductEntity = this.tableProductEntity;
        // Defaults to VISIBLE and only changes to GONE when the detail reports that its attribute
        // name is empty.
        int tableProductEntityEmptyProductAttributeNameViewGONEViewVISIBLE = android.view.View.VISIBLE;
        String tableProductEntityProductAttributeName = null;
        String tableProductEntityName;
        String tableProductEntityShowQty;
        String tableProductEntityAmount;

        if ((dirtyFlags & 0x5L) != 0) {
            boolean tableProductEntityEmptyProductAttributeName;
            String tableProductEntityGetAmount;

            // The name is read as a field while the other values come from getters. Each value is
            // read once here and reused for the view writes.
            if (tableProductEntity != null) {
                // read tableProductEntity.isEmptyProductAttributeName
                tableProductEntityEmptyProductAttributeName = tableProductEntity.isEmptyProductAttributeName();
                // read tableProductEntity.name
                tableProductEntityName = tableProductEntity.name;
                // read tableProductEntity.getAmount
                tableProductEntityGetAmount = tableProductEntity.getAmount();
                // read tableProductEntity.getProductAttributeName
                tableProductEntityProductAttributeName = tableProductEntity.getProductAttributeName();
                // read tableProductEntity.getShowQty
                tableProductEntityShowQty = tableProductEntity.getShowQty();
            }
            else {
                // A null detail binds null texts and a false empty flag, so the attribute view
                // stays visible with no text.
                tableProductEntityShowQty = null;
                tableProductEntityName = null;
                tableProductEntityGetAmount = null;
                tableProductEntityProductAttributeName = null;
                tableProductEntityEmptyProductAttributeName = false;
            }
        if((dirtyFlags & 0x5L) != 0) {
            if(tableProductEntityEmptyProductAttributeName) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }

                // read (tableProductEntity.isEmptyProductAttributeName) ? (View.GONE) : (View.VISIBLE)
                if (tableProductEntityEmptyProductAttributeName) {
                    tableProductEntityEmptyProductAttributeNameViewGONEViewVISIBLE = android.view.View.GONE;
                }
                // read String.valueOf(tableProductEntity.getAmount)
                tableProductEntityAmount = String.valueOf(tableProductEntityGetAmount);
        }
        else {
            // This branch runs only when no bit in 0x5 is set, and in that case the view writes
            // below are skipped as well.
            tableProductEntityAmount = null;
            tableProductEntityShowQty = null;
            tableProductEntityName = null;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // For example, with the empty-attribute flag true and the flags at 0x1, the attribute
            // view becomes GONE while its text is still set.
            this.attributeName.setVisibility(tableProductEntityEmptyProductAttributeNameViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.attributeName, tableProductEntityProductAttributeName);
            TextViewBindingAdapter.setText(this.productName, tableProductEntityName);
            TextViewBindingAdapter.setText(this.productPrice, tableProductEntityAmount);
            TextViewBindingAdapter.setText(this.productQty, tableProductEntityShowQty);
        }
    }
}
