/*
 * Binds one VipDocEntity to the text views of a row layout through Android data binding. Callers
 * set the entity through setEntity or setVariable, which sets a dirty bit and asks for a rebind.
 * The framework later calls executeBindings, which copies and clears the bits under the object's
 * lock, reads twelve string getters from the entity and writes them into twelve TextViews.
 * mDirtyFlags is the only state shared between the setter side and the binding pass, and after
 * construction each read and write of it is synchronized on this.
 */
package com.ixsalia.vip.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixsalia.member.report.vipdoc.VipDocEntity;
import com.ixsalia.ui.CustomerLinearLayout;
import com.ixsalia.vip.BR;

public class ItemVipDocRowHsvBindingImpl extends ItemVipDocRowHsvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /* flag mapping
        flag 0 (0x1L): entity
        flag 1 (0x2L): null
    flag mapping end*/
    private long mDirtyFlags = -1L;

    public ItemVipDocRowHsvBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 13-slot array with the views it finds. The
        // private constructor then passes those slots to the superclass as typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private ItemVipDocRowHsvBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange has no cases.
        // The order of the array slots must match the order of the superclass constructor's
        // parameters.
        super(bindingComponent, root, 0, (CustomerLinearLayout) bindings[0], (TextView) bindings[7], (TextView) bindings[6]
                , (TextView) bindings[2], (TextView) bindings[9], (TextView) bindings[8]
                , (TextView) bindings[11], (TextView) bindings[5], (TextView) bindings[4]
                , (TextView) bindings[1], (TextView) bindings[10], (TextView) bindings[3]
                , (TextView) bindings[12]);
        // Clears the tags that mapBindings used to find each view, so the views carry no binding
        // markers once they are mapped.
        this.rootLayout.setTag(null);
        this.tvBaseAfter.setTag(null);
        this.tvBaseConsume.setTag(null);
        this.tvChargeType.setTag(null);
        this.tvGiftAfter.setTag(null);
        this.tvGiftConsume.setTag(null);
        this.tvUserName.setTag(null);
        this.tvNewAmount.setTag(null);
        this.tvOldAmount.setTag(null);
        this.tvDateTime.setTag(null);
        this.tvPoints.setTag(null);
        this.tvReceived.setTag(null);
        this.tvShopName.setTag(null);
        // Links the root view to this binding, then schedules the first pass. The row fills in
        // even if no entity is ever set, and in that case every text becomes null.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This overwrites the flags rather than ORing into them, so any pending 0x1 bit is
                // folded into the full-invalidate bit. Both bits are covered by the same 0x3 mask
                // in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is pending. executeBindings resets the flags to 0, and
            // after that this returns false until the next setter call or invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the entity variable is accepted; any other id returns false so the caller knows it
        // was not bound here. A non-null value that is not a VipDocEntity fails the cast with a
        // ClassCastException.
        if (BR.entity == variableId) {
            setEntity((VipDocEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEntity(@Nullable VipDocEntity Entity) {
        // The field is written before the flag is set, so the pass triggered by this rebind
        // request reads the new entity.
        this.mEntity = Entity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.entity);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The layout binds no observable fields, so there is nothing to react to and every change
        // is reported as unhandled.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setEntity call that arrives during
            // the pass sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String entityBaseAfter = null;
        java.lang.String entityBaseConsume = null;
        java.lang.String entityChargeTypeName = null;
        java.lang.String entityFormattedGiftAfter = null;
        java.lang.String entityFormattedGiftConsume = null;
        java.lang.String entityFormattedUserName = null;
        java.lang.String entityFormattedNewAmount = null;
        java.lang.String entityFormattedOldAmount = null;
        java.lang.String entityDateTimeStr = null;
        java.lang.String entityFormattedPoints = null;
        java.lang.String entityFormattedReceived = null;
        VipDocEntity entity = mEntity;
        java.lang.String entityShopName = null;

        // Either bit triggers a full reread. After setEntity alone the flags are 0x1, and 0x1 &
        // 0x3 is 1, so all twelve views refresh; with flags at 0 the pass changes nothing.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null entity every local stays null, so each TextView is set to null text
                // and the row appears blank.
                if (entity != null) {
                    // read entity.baseAfter
                    entityBaseAfter = entity.getBaseAfter();
                    // read entity.baseConsume
                    entityBaseConsume = entity.getBaseConsume();
                    // read entity.chargeTypeName
                    entityChargeTypeName = entity.getChargeTypeName();
                    // read entity.formattedGiftAfter
                    entityFormattedGiftAfter = entity.getFormattedGiftAfter();
                    // read entity.formattedGiftConsume
                    entityFormattedGiftConsume = entity.getFormattedGiftConsume();
                    // read entity.formattedUserName
                    entityFormattedUserName = entity.getFormattedUserName();
                    // read entity.formattedNewAmount
                    entityFormattedNewAmount = entity.getFormattedNewAmount();
                    // read entity.formattedOldAmount
                    entityFormattedOldAmount = entity.getFormattedOldAmount();
                    // read entity.dateTimeStr
                    entityDateTimeStr = entity.getDateTimeStr();
                    // read entity.formattedPoints
                    entityFormattedPoints = entity.getFormattedPoints();
                    // read entity.formattedReceived
                    entityFormattedReceived = entity.getFormattedReceived();
                    // read entity.shopName
                    entityShopName = entity.getShopName();
                }


        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvBaseAfter, entityBaseAfter);
            TextViewBindingAdapter.setText(this.tvBaseConsume, entityBaseConsume);
            TextViewBindingAdapter.setText(this.tvChargeType, entityChargeTypeName);
            TextViewBindingAdapter.setText(this.tvGiftAfter, entityFormattedGiftAfter);
            TextViewBindingAdapter.setText(this.tvGiftConsume, entityFormattedGiftConsume);
            TextViewBindingAdapter.setText(this.tvUserName, entityFormattedUserName);
            TextViewBindingAdapter.setText(this.tvNewAmount, entityFormattedNewAmount);
            TextViewBindingAdapter.setText(this.tvOldAmount, entityFormattedOldAmount);
            TextViewBindingAdapter.setText(this.tvDateTime, entityDateTimeStr);
            TextViewBindingAdapter.setText(this.tvPoints, entityFormattedPoints);
            TextViewBindingAdapter.setText(this.tvReceived, entityFormattedReceived);
            TextViewBindingAdapter.setText(this.tvShopName, entityShopName);
        }
    }
}
