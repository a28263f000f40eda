/*
 * Shows a list of promotion types as rows, with a name and remark, a left icon for each item and a
 * fixed add icon on the right.
 */
package com.ixsalia.promotion.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.entity.OrderItem;
import com.ixsalia.promotion.R;

import java.util.List;

public class PromotionTypeListAdapter extends BaseQuickAdapter<OrderItem, BaseViewHolder> {

    public PromotionTypeListAdapter(@Nullable List<OrderItem> data) {
        super(R.layout.pos_promotion_list_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, OrderItem item) {
        // getCode() is passed as an image resource id, so each item's code must name a drawable.
        helper.setText(R.id.tv_left, item.getName())
                .setText(R.id.tv_right, item.getRemark())
                .setImageResource(R.id.iv_left, item.getCode())
                .setImageResource(R.id.iv_right, R.drawable.ic_promotion_add);
    }
}
