/*
 * Gives a BindAdapter-based product list its view types and layouts. createItemTypeResolver maps
 * each ProductListItem subclass to a type number from 0 to 3. loadLayouts fills layoutByType with
 * a layout resource under each of those same numbers. RootApplication.getCachedFlag() selects the
 * image-bearing layouts in loadLayouts and decides whether ProductItemViewHolder looks up the
 * image view, so both must see the same flag value for the lookups to match the inflated layout.
 */
package com.ixsalia.main.module.productpool;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.textView.IconFontTextView;

import app.rx.bind.adapter.BindAdapter;

import java.util.HashMap;
import java.util.Map;

public class ProductItemLayouts {
    /**
     * Empty until loadLayouts runs. Its keys are the view-type numbers returned by the resolver.
     */
    public Map<Integer, Integer> layoutByType = new HashMap<>();

    /**
     * 此接口可以让适配器识别不同的子类型
     */
    public static BindAdapter.ViewTypeResolver<ProductListItem> createItemTypeResolver() {
        return new BindAdapter.ViewTypeResolver<ProductListItem>() {
            @Override
            public int getItemViewType(BindAdapter<ProductListItem> adapter, int i) {
                // The types are checked by exact subclass. A plain ProductListItem, or any other
                // subclass, throws, so every item placed in the adapter must be one of the four
                // kinds.
                ProductListItem item = adapter.getItem(i);
                if (item instanceof ProductListItem.AddNoDataItem) {
                    return 0;
                } else if (item instanceof ProductListItem.AddItem) {
                    return 1;
                } else if (item instanceof ProductListItem.QueryItem) {
                    return 2;
                } else if (item instanceof ProductListItem.ProductItem){
                    return 3;
                } else {
                    throw new IllegalArgumentException("unknown item type at position " + i);
                }
            }
        };
    }

    /**
     * A marker base type with no state. The subclasses only tell the resolver which row layout to
     * use.
     */
    public static class ProductListItem {
        public static class AddNoDataItem extends ProductListItem {

        }
        public static class AddItem extends ProductListItem {

        }

        public static class QueryItem extends ProductListItem {

        }

        /**
         * 商品项
         */
        public static class ProductItem extends ProductListItem {
            /**
             * The product is fixed for the item's lifetime. toString reads product.name, so the
             * item expects a non-null product.
             */
            public final ProductEntity product;

            public ProductItem(ProductEntity product) {
                this.product = product;
            }

            @Override
            public String toString() {
                return "ItemProduct{product=" + product.name + '}';
            }

        }
    }

    public static final class ProductItemViewHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView qtyText;
        public LinearLayout priceLayout;
        public TextView priceText;
        public TextView vipPriceText;
        public IconFontTextView weightingFlag;
        public ImageView imageView;

        public ProductItemViewHolder(View view) {
            // The cast requires the row's root view to be a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout rootView = (RelativeLayout) view;
            nameText = (TextView) view.findViewById(com.ixsalia.db.R.id.product_name);
            statusText = (TextView) view.findViewById(R.id.product_status);
            qtyText = (TextView) view.findViewById(com.ixsalia.db.R.id.product_qty);
            priceLayout = (LinearLayout) view.findViewById(com.ixsalia.vip.R.id.product_price_l);
            priceText = (TextView) view.findViewById(com.ixsalia.db.R.id.product_price);
            vipPriceText = (TextView) view.findViewById(R.id.product_vip_price);
            weightingFlag = (IconFontTextView) view.findViewById(R.id.weighting_flag);
            // imageView stays null when the flag is off, because the plain layouts are loaded in
            // that case.
            if (RootApplication.getCachedFlag()) {
                imageView = (ImageView) view.findViewById(R.id.iv_product_image);
            }
        }
    }

    public void loadLayouts() {
        // Both branches fill the same keys, 0 to 3, so every type the resolver returns has a
        // layout.
        if (RootApplication.getCachedFlag()) {
            layoutByType.put(0, R.layout.pos_activity_product_item_add_nodata_image);
            layoutByType.put(1, R.layout.pos_activity_product_item_add_image);
            layoutByType.put(2, R.layout.pos_activity_product_item_query_image);
            layoutByType.put(3, R.layout.pos_activity_product_item_image);
        } else {
            layoutByType.put(0, R.layout.pos_activity_product_item_add_nodata);
            layoutByType.put(1, com.ixsalia.db.R.layout.pos_activity_product_item_add);
            layoutByType.put(2, R.layout.pos_activity_product_item_query);
            layoutByType.put(3, R.layout.pos_activity_product_item);
        }
    }
}
