/*
 * Shows promotions in a list with one row marked as selected. convert sets the name and a state
 * icon, colour and label from the entity's state. onBindViewHolder then sets the row's activated
 * flag by comparing its position with selectedPosition. selectPosition moves the selection and
 * redraws both the old row and the new row.
 */
package com.ixsalia.promotion.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.promotion.R;

import java.util.List;

public class CreatePromotionListAdapter extends BaseQuickAdapter<PromotionEntity, BaseViewHolder> {

    /**
     * Starts at 0, so the first row shows as activated until a caller changes it.
     */
    private int selectedPosition;
    private int previousPosition;

    public CreatePromotionListAdapter(@Nullable List<PromotionEntity> data) {
        super(R.layout.item_layout_create_promotion_list, data);
    }

    /**
     * Only stores the index and does not redraw any row. Call it before the list is bound, or
     * follow it with refreshSelectedItem or notifyItemChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void selectPosition(int position) {
        // The old row must be redrawn before selectedPosition changes, because onBindViewHolder
        // compares against the current value. Example: moving from 2 to 5 redraws row 2 as
        // inactive and row 5 as active.
        previousPosition = this.selectedPosition;
        notifyItemChanged(previousPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PromotionEntity getSelectedItem() {
        // selectedPosition must be a valid index into the current data.
        return mData.get(selectedPosition);
    }

    public void refreshSelectedItem() {
        notifyItemChanged(selectedPosition);
    }

    @Override
    protected void convert(BaseViewHolder helper, PromotionEntity item) {
        int drawableLeft = R.drawable.ic_promotion_state_create;
        int textColor = R.color.pos_text_red;
        String stateText = mContext.getString(R.string.pos_promotion_state_creating);
        // A state outside 0 to 3 keeps the defaults set above, which are the same as case 0.
        switch (item.getState()) {
            case 0:
                drawableLeft = R.drawable.ic_promotion_state_create;
                textColor = R.color.pos_text_red;
                stateText = mContext.getString(R.string.pos_promotion_state_creating);
                break;
            case 1:
                drawableLeft = R.drawable.ic_promotion_state_ing;
                textColor = R.color.return_text_color;
                stateText = mContext.getString(R.string.pos_promotion_state_ing);
                break;
            case 2:
                drawableLeft = R.drawable.ic_promotion_state_pasue;
                textColor = R.color.pos_text_grey;
                stateText = mContext.getString(R.string.pos_promotion_state_pause);
                break;
            case 3:
                drawableLeft = R.drawable.ic_promotion_state_expire;
                textColor = R.color.pos_text_grey;
                stateText = mContext.getString(R.string.pos_promotion_state_expire);
                break;
        }
        helper.setText(R.id.tv_promotion_name, item.getName())
                .setImageResource(R.id.iv_status, drawableLeft)
                .setTextColor(R.id.tv_promotion_state, mContext.getResources().getColor(textColor))
                .setText(R.id.tv_promotion_state, stateText)

                .addOnClickListener(R.id.tv_promotion_state);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        View view = holder.getView(R.id.ll_promotion_create_item);
        if (view != null) {
            // Runs after super.onBindViewHolder, so the activated flag is set after convert has
            // filled in the row.
            view.setActivated(position == selectedPosition);
        }
    }
}
