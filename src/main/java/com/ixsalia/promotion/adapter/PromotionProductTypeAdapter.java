/*
 * Shows product types, each with a check mark that reflects isSupportPromotion. getSupportedTypes
 * collects the checked types from the current data. onBindViewHolder gives the first row, the last
 * row and any middle row different rounded backgrounds, so together they form one grouped block.
 */
package com.ixsalia.promotion.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.promotion.R;

import java.util.ArrayList;
import java.util.List;

public class PromotionProductTypeAdapter extends BaseQuickAdapter<ProductTypeEntity, BaseViewHolder> {


    /**
     * One list that getSupportedTypes refills on each call. A caller holding the returned
     * reference sees it change with later calls.
     */
    private ArrayList<ProductTypeEntity> supportedTypes = new ArrayList<>();

    public PromotionProductTypeAdapter(@Nullable List<ProductTypeEntity> data) {
        super(R.layout.pos_product_type_promotion_item, data);
    }

    public void addTypes(List<ProductTypeEntity> types) {
        // getSupportedTypes clears this list first, so anything added here is replaced on the next
        // call.
        supportedTypes.addAll(types);
    }

    /**
     * Rebuilds the list from the data, keeping the original order of the types that support
     * promotions.
     */
    public ArrayList<ProductTypeEntity> getSupportedTypes() {
        supportedTypes.clear();
        for (int i = 0; i < getData().size(); i++) {
            ProductTypeEntity item = getData().get(i);
            if (item.isSupportPromotion) {
                supportedTypes.add(item);
            }
        }
        return supportedTypes;
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductTypeEntity item) {
        helper.setText(R.id.promotion_product_type_name, item.name);
        // The check view's selected state follows the flag, which lets its drawable show checked
        // or unchecked.
        helper.getView(R.id.promotion_product_type_check).setSelected(item.isSupportPromotion);


    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final int size = getItemCount();

        final View item = holder.getView(R.id.item);
        if (item == null) {
            // 理论上不应该为空
            return;
        }

        // Example: with 3 rows, row 0 gets the rounded top, row 2 the rounded bottom and row 1 the
        // square middle. A list of 1 row gets corners rounded on all sides.
        if (size == 1) {
            item.setBackgroundResource(R.drawable.selector_rounded_rectangle);
        } else if (position == 0) {
            item.setBackgroundResource(R.drawable.selector_rounded_rectangle_up);
        } else if (position == size - 1) {
            item.setBackgroundResource(R.drawable.selector_rounded_rectangle_down);
        } else {
            item.setBackgroundResource(R.drawable.selector_rounded_rectangle_unupdown);
        }
    }
}
