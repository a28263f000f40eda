/*
 * Concrete row binding: setPromotion stores the entity, sets dirty bit 0x1 and requests a rebind.
 * executeBindings then copies the entity's name and people-type list name into two text views. The
 * setter, invalidateAll and executeBindings all share the dirtyFlags word and read or write it
 * under the instance lock. Bit 0x1 marks a changed promotion and bit 0x2 a full refresh, and the
 * 0x3 mask accepts either.
 */
package com.ixsalia.promotion.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.BR;
import com.ixsalia.promotion.R;
import com.ixsalia.ui.CustomerLinearLayout;

public class NewPromotionIngListItemBindingImpl extends NewPromotionIngListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Only slots 3 and 4 are mapped by id here. Slots 0 to 2 are the root and the two text
        // views whose tags are cleared in the private constructor.
        viewIdMap.put(R.id.bg, 3);
        viewIdMap.put(R.id.tv_promotion_time, 4);
    }

    @NonNull
    private final CustomerLinearLayout background;

    private long dirtyFlags = -1L;

    public NewPromotionIngListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    @Override
    public void setPromotion(@Nullable PromotionEntity promotion) {
        this.promotion = promotion;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.entity);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags in one locked step, so a setPromotion that arrives during
        // binding sets a fresh bit and triggers another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        PromotionEntity p = promotion;
        String peopleTypeText = null;
        String nameText = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null promotion both strings stay null, so the name and people-type views are
            // cleared instead of keeping their old text.
            if (p != null) {
                peopleTypeText = p.getPeopleTypeListName();
                nameText = p.getName();
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, nameText);
            TextViewBindingAdapter.setText(this.peopleTypeText, peopleTypeText);
        }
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

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Uses bit 0x2, distinct from the setter's 0x1; either bit passes the 0x3 check in
            // executeBindings.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the BR.entity id is accepted. The value is cast, so an object that is not a
        // PromotionEntity throws ClassCastException.
        if (BR.entity == variableId) {
            setPromotion((PromotionEntity) variable);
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

    private NewPromotionIngListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[4]
        );
        this.background = (CustomerLinearLayout) bindings[0];
        this.background.setTag(null);
        this.nameText.setTag(null);
        this.peopleTypeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
