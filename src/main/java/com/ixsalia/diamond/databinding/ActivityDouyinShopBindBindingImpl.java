/*
 * Concrete binding for the shop-bind layout. Seven ids are mapped to array slots and the located
 * views are passed to the base constructor. With no variables, the single dirty flag is set on
 * construction and cleared by executeBindings.
 */
package com.ixsalia.diamond.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.db.R;

public class ActivityDouyinShopBindBindingImpl extends ActivityDouyinShopBindBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots run from 1 to 7 and must match the indexes read in the private constructor; slot 0
        // is the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        // The loading id comes from com.ixsalia.db.R, while every other id here comes from this
        // module's R, so both must resolve.
        sViewsWithIds.put(R.id.loading, 1);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.layout_dou_yin_bind, 2);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_douyin_bind_default_shop_name, 3);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.tv_douyin_bind_default_shop_id, 4);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.pos_mobile_website, 5);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.layout_dou_yin_unbind, 6);
        sViewsWithIds.put(com.ixsalia.diamond.R.id.iv_dou_yin_bind_qr, 7);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;

    public ActivityDouyinShopBindBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are eight slots: the root plus seven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityDouyinShopBindBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // slot 7 (iv_dou_yin_bind_qr) comes first and becomes qrImage, and slot 1 (loading)
        // becomes loadingView. A view whose class differs from the cast throws ClassCastException
        // here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Clears the layout tag checked by the mapper; setRootTag then stores this binding on the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // This runs after the mDirtyFlags initializer, so the flag becomes 0x1 and
        // hasPendingBindings reports true until the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
