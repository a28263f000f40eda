/*
 * Binds AdvancedSettingItem rows to five layouts that the constructor registers by item type.
 * convert fills each row according to its type: a title with a button that scrolls the list,
 * left-aligned text, or centered text that may be bold or an underlined link. The remaining types
 * produce a two-row grid of feature cards built from the item's sub items, or a centered image.
 * Because row views are recycled, the centered-text and grid branches reset or clear anything a
 * previous item may have left behind.
 */
package com.ixsalia.pos.industry.weiorder.advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.device.DisplayUtil;
import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class WeshopSettingsAdvancedAdapter extends BaseMultiItemQuickAdapter<AdvancedSettingItem, BaseViewHolder> {
    private Context context;
    private RecyclerView recyclerView;

    /**
     * recyclerView is kept only for the header button's scroll. context is the hosting activity,
     * which is used to start the protocol screen.
     */
    public WeshopSettingsAdvancedAdapter(Activity activity, @Nullable List<AdvancedSettingItem> data, RecyclerView recyclerView) {
        super(data);
        this.context = activity;
        this.recyclerView = recyclerView;
        // These type numbers must match the ones used in AdvancedSettingsProvider.
        addItemType(1, R.layout.pos_weshop_advanced_text_button);
        addItemType(2, R.layout.pos_weshop_advanced_text_left);
        addItemType(3, R.layout.pos_weshop_advanced_text_center);
        addItemType(4, R.layout.pos_weshop_advanced_text_image);
        addItemType(5, R.layout.pos_weshop_advanced_image_center);
    }


    @Override
    protected void convert(BaseViewHolder holder, AdvancedSettingItem item) {
        if (item.getItemType() == 1) {
            holder.setText(R.id.tv_text, item.getTitle());
            ((TextView) holder.getView(R.id.tv_text)).setTextSize(DisplayUtil.instance.dpToPx(context, item.getTextSize()));
            ((TextView) holder.getView(R.id.tv_open)).setText(item.getText());
            ((TextView) holder.getView(R.id.tv_open)).setTextSize(DisplayUtil.instance.dpToPx(context, item.getTextSize()));
            holder.setOnClickListener(R.id.tv_open, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                    // Position 8 is the type 5 contact image in the list built by
                    // AdvancedSettingsProvider, so reordering that list changes where this button
                    // lands.
                    recyclerView.scrollToPosition(8);
                }
            });
        } else if (item.getItemType() == 2) {
            ((TextView) holder.getView(R.id.tv_left)).setText(item.getText());
            ((TextView) holder.getView(R.id.tv_left)).setTextSize(DisplayUtil.instance.dpToPx(context, item.getTextSize()));
            ThemeHelper.setThemedTextColor(context.getApplicationContext(),(TextView)holder.getView(R.id.tv_left),item.getTextColor());
        } else if (item.getItemType() == 3) {
            ((TextView) holder.getView(R.id.tv_center)).setText(item.getText());
            ((TextView) holder.getView(R.id.tv_center)).setTextSize(DisplayUtil.instance.dpToPx(context, item.getTextSize()));
            ThemeHelper.setThemedTextColor(context.getApplicationContext(),(TextView)holder.getView(R.id.tv_center),item.getTextColor());
            // Both branches set the paint flags and the click listener, because a recycled view
            // may still carry them from a clickable row. The non-clickable branch clears every
            // paint flag, not only the underline.
            if (item.isClickable()) {
                ((TextView) holder.getView(R.id.tv_center)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                ((TextView) holder.getView(R.id.tv_center)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.ixsalia.track.util.TrackViewHelper.trackViewOnClick(v);
                        context.startActivity(new Intent(context, WeshopSettingAdvancedProtocolActivity.class));
                    }
                });
            } else {
                ((TextView) holder.getView(R.id.tv_center)).getPaint().setFlags(0);
                ((TextView) holder.getView(R.id.tv_center)).setOnClickListener(null);
            }
            // Bold is applied on top of the current typeface. The else branch returns it to normal
            // weight so that a recycled bold row does not stay bold.
            if (item.isBold()) {
                TextView textView = (TextView) holder.getView(R.id.tv_center);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            } else {
                TextView textView = (TextView) holder.getView(R.id.tv_center);
                textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
            }
        } else if (item.getItemType() == 4) {
            // One layout params object, 270 by 230 dp with 5 dp margins, is shared by every card
            // in the grid.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.instance.dpToPx(context, 270f), DisplayUtil.instance.dpToPx(context, 230f));
            layoutParams.setMargins(DisplayUtil.instance.dpToPx(context, 5f), DisplayUtil.instance.dpToPx(context, 5f), DisplayUtil.instance.dpToPx(context, 5f), DisplayUtil.instance.dpToPxRounded(context, 5f));
            LinearLayout ll_fll_first = (LinearLayout) holder.getView(R.id.ll_fll_first);
            LinearLayout ll_fll_two = (LinearLayout) holder.getView(R.id.ll_fll_two);
            // Clears the cards left from an earlier bind; otherwise each rebind of a recycled row
            // would add another full set.
            ll_fll_first.removeAllViews();
            ll_fll_two.removeAllViews();
            ArrayList<AdvancedFeatureItem> subItems = item.getSubItems();
            // the first three features go to the first row, the rest to the second
            for (int j = 0; j < subItems.size(); j++) {
                // Each card is inflated fresh with a null parent, and its size comes from
                // layoutParams when it is added.
                View textImageItem = LayoutInflater.from(context).inflate(R.layout.pos_weshop_advanced_text_image_item, null);
                AdvancedFeatureItem subItem = subItems.get(j);
                IconFontTextView iv_icon = textImageItem.findViewById(R.id.iv_icon);
                iv_icon.setText(mContext.getResources().getString(subItem.getIconRes()));
                TextView tv_title = textImageItem.findViewById(com.ixsalia.db.R.id.tv_title);
                tv_title.setText(subItem.getTitle());
                tv_title.setTextSize(DisplayUtil.instance.dpToPx(context, subItem.getTitleSize()));
                ThemeHelper.setThemedTextColor(context.getApplicationContext(),tv_title,subItem.getTitleColor());
                TextView tv_description = textImageItem.findViewById(R.id.tv_description);
                tv_description.setText(subItem.getDescription());
                tv_description.setTextSize(DisplayUtil.instance.dpToPx(context, subItem.getDescriptionSize()));
                ThemeHelper.setThemedTextColor(context.getApplicationContext(),tv_description,subItem.getDescriptionColor());
                // With the provider's six features, indexes 0 to 2 fill the first row and 3 to 5
                // fill the second. Any extra features would also go to the second row.
                if (j < 3) {
                    ll_fll_first.addView(textImageItem, layoutParams);
                } else {
                    ll_fll_two.addView(textImageItem, layoutParams);
                }
            }
        } else if (item.getItemType() == 5) {
            // Type 5 rows only set the image; the item's other fields are not used.
            holder.setImageResource(R.id.iv_center, item.getImageRes());
        }
    }
}
