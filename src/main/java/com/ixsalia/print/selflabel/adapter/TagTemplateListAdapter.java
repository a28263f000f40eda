/*
 * Grid adapter with two row types: type 0 shows a saved template's thumbnail and a
 * "name(width*height)" caption, and type 1 uses the add-new layout with nothing bound. It keeps
 * one selected index. selectPosition refreshes just the old and new rows, and onBindViewHolder
 * marks the selected row as activated once selection is on. getSelectedTemplate is what the host
 * reads to build its result.
 */
package com.ixsalia.print.selflabel.adapter;

import android.content.res.TypedArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.template.PrintTemplate;
import com.ixsalia.template.TemplateDirectory;
import com.ixsalia.template.TemplateListItem;
import app.theme.ThemeHelper;

import java.util.List;

public class TagTemplateListAdapter extends BaseMultiItemQuickAdapter<TemplateListItem, BaseViewHolder> {
    private boolean selectable;
    private int selectedPosition;
    /**
     * *上一个选中的position.
     * 用来优化adapter事件刷新
     */
    private int previousPosition;
    /**
     * Filled once in the constructor from tag_template_list_image.
     */
    private int[] imageResIds;

    public TagTemplateListAdapter(List<TemplateListItem> data) {
        super(data);
        addItemType(0, R.layout.item_template_list);
        addItemType(1, R.layout.item_template_list_add_new);
        TypedArray arrays = RootApplication.getInstance2().getResources().obtainTypedArray(R.array.tag_template_list_image);
        imageResIds = new int[arrays.length()];
        for (int i = 0; i < arrays.length(); i++) {
            // Entries that are not resource references fall back to tag_template_small_one.
            imageResIds[i] = arrays.getResourceId(i, R.drawable.tag_template_small_one);
        }
        // The TypedArray has to be recycled once it has been read.
        arrays.recycle();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void selectPosition(int position) {
        // Any tap turns selection on, even when the host started with it off.
        this.selectable = true;
        previousPosition = selectedPosition;
        // Only the previous and new rows are rebound, not the whole list.
        notifyItemChanged(previousPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PrintTemplate getSelectedTemplate() {
        // Null when selection is off or the index lies past the end, e.g. index 5 with three
        // items.
        return selectedPosition < mData.size() && selectable ? mData.get(selectedPosition).template : null;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateListItem item) {
        if(helper.getItemViewType()==0) {
            // The path is the template's folder for its tagTemplateID plus thumbnail.jpg. Both
            // Glide caches are skipped so that a thumbnail rewritten at the same path is loaded
            // fresh.
            String path = TemplateDirectory.getTemplateBaseDir(""+item.template.tagTemplateID, mContext)+"thumbnail.jpg";
            ImageView imageView = helper.getView(R.id.iv_template);
            Glide.with(mContext).load(path).skipMemoryCache(true).dontAnimate().diskCacheStrategy(
                    DiskCacheStrategy.NONE).into(imageView);
            // For example, name "Shelf" at 40 by 30 gives "Shelf(40*30)".
            helper.addOnClickListener(R.id.tv_edit_tmeplate)
                    .setText(R.id.tv_template_name,String.format("%s(%d*%d)",item.template.tagTemplateName,item.template.sizeWidth,item.template.sizeHigh));
            TextView textView = helper.getView(R.id.tv_edit_tmeplate);
            ThemeHelper.setThemedTextColor(mContext,textView,com.ixsalia.db.R.color.main_text_color);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (selectable) {
            //位置改变
            int viewType = getItemViewType(position);
            // Add-new tiles are never marked.
            if (viewType == 1) return;
            holder.getView(R.id.tv_template_name).setActivated(position == selectedPosition);
            holder.getView(R.id.iv_template_select).setActivated(position == selectedPosition);
        }
    }

    @Override
    public void setNewData(@Nullable List<TemplateListItem> data) {
        super.setNewData(data);
    }
}
