/*
 * Abstract row binding that holds one product entity: getItem reads the protected field directly,
 * while writing goes through the subclass's setItem.
 */
package com.ixsalia.diamond.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ixsalia.entity.NewScanOrderInfoProductEntity;

/**
 * The binding of product_scanorder_news_item (one product row of a scan order); its variable is the product.
 */
public abstract class ProductScanorderNewsItemBinding extends ViewDataBinding {
    @Bindable
    protected NewScanOrderInfoProductEntity mItem;

    protected ProductScanorderNewsItemBinding(@Nullable Object bindingComponent, @NonNull View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    @Nullable
    public NewScanOrderInfoProductEntity getItem() {
        return mItem;
    }

    public abstract void setItem(@Nullable NewScanOrderInfoProductEntity item);
}
