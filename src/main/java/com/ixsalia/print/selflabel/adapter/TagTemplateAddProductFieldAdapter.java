/*
 * Binds each LabelGroup to one radio-style view, showing checkName and checking it when isChecked
 * is true.
 */
package com.ixsalia.print.selflabel.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixsalia.diamond.R;
import com.ixsalia.template.LabelGroup;
import app.theme.ThemeHelper;

public class TagTemplateAddProductFieldAdapter extends BaseQuickAdapter<LabelGroup, BaseViewHolder> {

    public TagTemplateAddProductFieldAdapter() {
        super(R.layout.item_tag_template_add_product_field);
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelGroup item) {
        helper.setText(R.id.apb_radio, item.checkName)
                .setChecked(R.id.apb_radio, item.isChecked);
        TextView radioView = helper.getView(R.id.apb_radio);
        // The themed text colour is reapplied on every bind, so recycled rows keep it.
        ThemeHelper.setThemedTextColor(mContext,radioView,com.ixsalia.db.R.color.main_text_color);
    }
}
