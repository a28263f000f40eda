/*
 * Lists promotions that are in progress, showing the name, the formatted time and the target group
 * for each. Rows are shaded alternately by position.
 */
package com.ixsalia.promotion.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.utils.PromotionTimeFormatter;
import com.ixsalia.util.helpers.ParityChecker;

import java.util.List;

/**
 * 正在参与的活动列表
 *
 */

public class PromotionIngListAdapter extends BaseQuickAdapter<PromotionEntity, BaseViewHolder> {

    public PromotionIngListAdapter(@Nullable List<PromotionEntity> data) {
        super(R.layout.pos_promotion_ing_list_item, data);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // ParityChecker picks odd positions, so rows 1, 3 and 5 are activated and the drawable of
        // bg can give them a different look.
        holder.getView(R.id.bg).setActivated(ParityChecker.instance.isOdd(position));
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionEntity item) {
        // getPeopleTypeEntity() is used without a null check, so each entity must have one.
        helper.setText(R.id.tv_promotion_name, item.getName())
                .setText(R.id.tv_promotion_time, PromotionTimeFormatter.format(item.getTime(), mContext))
                .setText(R.id.tv_promotion_object, item.getPeopleTypeEntity().getTextOfDialogItem());
    }

}
