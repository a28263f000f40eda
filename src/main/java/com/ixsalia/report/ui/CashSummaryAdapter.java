/*
 * Shows a list of PayTypeItem entries as cash-summary tiles in a GridView and opens a breakdown
 * dialog when a tile is tapped. setItems stores the list, picks the column count and side padding
 * from the list's size, and asks the grid to redraw. getView builds or recycles each tile through
 * a view holder kept in the tile's tag. A tap reads the item last bound to that holder and passes
 * it to one shared CashSummaryDetailDialog, which rebuilds its rows and chart from that item's
 * children on every call.
 */
package com.ixsalia.report.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.PayTypeItem;
import com.ixsalia.report.models.cashsummaryreport.CashSummaryReport;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.CylindricalSummaryView;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.helpers.NumberFormatter;
import app.theme.ThemeHelper;

import java.util.ArrayList;

public class CashSummaryAdapter extends BaseAdapter {

    private ActivityRoot activity;
    private GridView gridView;
    /**
     * Starts empty, so the grid shows nothing until setItems is called. setItems stores the
     * caller's list reference itself, so later edits to that list appear after the next
     * notifyDataSetChanged.
     */
    private ArrayList<PayTypeItem> items;
    /**
     * Created once per adapter and reused for every tap; showSummary clears and refills it each
     * time.
     */
    private CashSummaryDetailDialog detailDialog;

    public CashSummaryAdapter(ActivityRoot activity, GridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
        this.items = new ArrayList<>();
        detailDialog = new CashSummaryDetailDialog(activity);
    }

    @Override
    public int getCount() {
        // setItems accepts a null list, and a null list counts as empty, so the grid draws no
        // tiles.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashSummaryViewHolder vh = null;
        // Inflates only when the grid has no view to recycle. The holder and the click listener
        // are attached once here and reused when the view comes back as convertView.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.pos_report_cash_summary_item, null);
            View leftTop = convertView.findViewById(R.id.icon_top);
            View contentView = convertView.findViewById(com.ixsalia.db.R.id.content);
            TextView amountView = contentView.findViewById(R.id.amount);
            TextView typeView = contentView.findViewById(com.ixsalia.vip.R.id.type);
            IconFontTextView icon = contentView.findViewById(com.ixsalia.diamond.R.id.icon);
            View check = convertView.findViewById(R.id.check);
            vh = new CashSummaryViewHolder(leftTop, contentView, amountView, typeView, icon, check);

            convertView.setTag(vh);
            // The shared listener finds the item through the view's tag, so it never needs the
            // position.
            convertView.setOnClickListener(itemClickListener);
        } else {
            vh = (CashSummaryViewHolder) convertView.getTag();
        }

        PayTypeItem item = getItem(position);

        int itemHeight;
        // A single tile gets the tall height and any larger count gets the short one. The height
        // is written into the content view's layout params on every bind, because a recycled view
        // may still carry the height from an earlier item count.
        if (getCount() == 1) {
            itemHeight = activity.getResources().getDimensionPixelOffset(com.ixsalia.db.R.dimen.pos_report_cash_summary_item_height_high);
        } else {
            itemHeight = activity.getResources().getDimensionPixelOffset(com.ixsalia.db.R.dimen.pos_report_cash_summary_item_height_low);
        }
        vh.contentView.getLayoutParams().height = itemHeight;

        //color
        Drawable drawable = vh.iconView.getBackground();
        // A shape background keeps its outline and changes only its fill color; any other
        // background is replaced by a flat color.
        if (drawable != null && drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(item.color);
        } else {
            vh.iconView.setBackgroundColor(item.color);
        }
        vh.amountView.setText(item.amountString);
        vh.typeView.setText(item.name);
        vh.iconText.setText(item.icon);
        convertView.setEnabled(true);
        // Reset on every bind, so a recycled tile always comes back enabled with its check mark
        // shown.
        vh.checkView.setVisibility(View.VISIBLE);
        // The click listener reads this field. It must be updated on each bind, or a recycled tile
        // would open the item it showed before.
        vh.item = item;
        return convertView;
    }

    /**
     * Columns and padding follow the item count. One item gives one column with the long padding.
     * Two or four items give two columns, so four fills a 2 x 2 grid. Every other count, including
     * 0, 3 and 5 or more, gives three columns with the short padding.
     */
    public void setItems(ArrayList<PayTypeItem> items) {
        this.items = items;

        int padding;

        int count = getCount();
        if (count == 1) {
            gridView.setNumColumns(1);
            padding = activity.getResources().getDimensionPixelOffset(com.ixsalia.db.R.dimen.pos_report_cash_summary_item_padding_long);
        } else if (count == 2 || count == 4) {
            gridView.setNumColumns(2);
            padding = activity.getResources().getDimensionPixelOffset(com.ixsalia.db.R.dimen.pos_report_cash_summary_item_padding_middling);
        } else {
            gridView.setNumColumns(3);
            padding = activity.getResources().getDimensionPixelOffset(com.ixsalia.db.R.dimen.pos_report_cash_summary_item_padding_short);
        }
        // Only the left and right padding change; top and bottom are set to 0.
        gridView.setPadding(padding, 0, padding, 0);
        // Runs last, so getView sees the new count when it chooses tile heights.
        notifyDataSetChanged();
    }

    @Override
    public PayTypeItem getItem(int position) {
        return items.get(position);
    }

    public ArrayList<PayTypeItem> getItems() {
        return items;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            CashSummaryViewHolder vh = (CashSummaryViewHolder) v.getTag();
            detailDialog.showSummary(vh.item);
        }
    };

    /**
     * Caches the tile's child views so binding avoids repeated findViewById calls. It also holds
     * the item currently shown, which the click listener reads.
     */
    class CashSummaryViewHolder {
        PayTypeItem item;

        View iconView;
        View contentView;
        TextView amountView;
        TextView typeView;
        IconFontTextView iconText;
        View checkView;

        public CashSummaryViewHolder(View iconView, View contentView,
                                     TextView amountView, TextView typeView, IconFontTextView icon, View checkView) {
            this.iconView = iconView;
            this.contentView = contentView;
            this.amountView = amountView;
            this.typeView = typeView;
            this.iconText = icon;
            this.checkView = checkView;
        }
    }

    /**
     * Breakdown dialog for one pay type. It shows a total header, one row per child with optional
     * group titles and nested sub-rows, and a chart of the children's amounts.
     */
    class CashSummaryDetailDialog extends BaseDialog {

        TextView amountSumView;
        TextView amountSumLabelView;
        ViewGroup amountContainer;

        public CashSummaryDetailDialog(ActivityRoot activity) {
            super(activity, R.layout.pos_report_cash_summary_dialog);

            mView.findViewById(com.ixsalia.db.R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    cancel();
                }
            });
            amountSumView = (TextView) mView.findViewById(R.id.amount_sum);
            amountSumLabelView = (TextView) mView.findViewById(R.id.amount_sum_lab);
            amountContainer = (ViewGroup) mView.findViewById(R.id.amount_viewgroup);
        }

        public void showSummary(PayTypeItem item) {
            amountSumView.setText(item.amountString);
            amountSumLabelView.setText(item.name);
            // Removes the rows from the previous call so repeated taps do not stack content.
            amountContainer.removeAllViews();

            ArrayList<PayTypeItem> tmp = item.getChildren();
            // Filled in child order and passed to the chart, so the chart's i-th value belongs to
            // child i.
            double[] amounts = new double[tmp.size()];

            String labelStr = null;
            for (int i = 0; i < tmp.size(); i++) {
                PayTypeItem temp = tmp.get(i);
                amounts[i] = temp.amount;
                View amountView = View.inflate(CashSummaryAdapter.this.activity, R.layout.pos_report_cash_summary_dialog_item, null);
                View amountLayout = amountView.findViewById(com.ixsalia.vip.R.id.amount_l);
                String payTypeStr = temp.groupName;
                // A title row is added only when a non-null groupName differs from the last one
                // seen. Children therefore need to be contiguous by group to get one title per
                // group: groups A, A, B, A produce titles A, B, A. A null groupName adds no title
                // and leaves the last group unchanged.
                if (payTypeStr != null && !payTypeStr.equals(labelStr)) {//显示Type
                    labelStr = temp.groupName;
                    TextView typeView = (TextView) amountView.findViewById(com.ixsalia.vip.R.id.type);
                    typeView.setVisibility(View.VISIBLE);
                    amountLayout.setVisibility(View.GONE);
                    typeView.setText(buildItemTitle(item, temp));
                    amountContainer.addView(amountView);
                    //重新创建用于显示金额的条目
                    amountView = View.inflate(CashSummaryAdapter.this.activity, R.layout.pos_report_cash_summary_dialog_item, null);
                    amountLayout = amountView.findViewById(com.ixsalia.vip.R.id.amount_l);
                }
                TextView labView = (TextView) amountLayout.findViewById(com.ixsalia.eleme.R.id.amount_lab);
                labView.setText(temp.name);
                TextView amountMoney = (TextView) amountLayout.findViewById(R.id.amount_value);
                amountMoney.setText(temp.amountString);
                final View tiemLayout = amountLayout.findViewById(com.ixsalia.diamond.R.id.icon);
                Drawable drawable = tiemLayout.getBackground();
                // Only a shape background is tinted here; unlike the grid tiles, any other
                // background is left unchanged.
                if (drawable != null && drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setColor(temp.color);
                }
                amountContainer.addView(amountView);

                //子项
                ArrayList<PayTypeItem> subItems = temp.getChildren();
                // Sub-items are nested in this child's own row, inside its child_list container,
                // and are not added to the top-level list.
                if (!subItems.isEmpty()) {
                    ViewGroup childContainer = (ViewGroup) amountLayout.findViewById(R.id.child_list);
                    for (PayTypeItem subItem : subItems) {
                        amountView = View.inflate(CashSummaryAdapter.this.activity, R.layout.pos_report_cash_summary_dialog_item_child, null);
                        labView = (TextView) amountView.findViewById(com.ixsalia.eleme.R.id.amount_lab);
                        labView.setText(subItem.name);
                        amountMoney = (TextView) amountView.findViewById(R.id.amount_value);
                        amountMoney.setText(subItem.amountString);
                        childContainer.addView(amountView);
                    }
                }
            }

            CylindricalSummaryView chartView = (CylindricalSummaryView) mView.findViewById(R.id.view_chart);
            // Colors come from the report's fixed palette, and the themed first background color
            // is passed as the third argument.
            chartView.setData(amounts, CashSummaryReport.PIE_COLORS,
                    ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.first_background_color));

            // Calls the base show directly; the override below is marked deprecated and only
            // delegates to it.
            super.show();
        }

        /**
         * 构建分组标题
         */
        private String buildItemTitle(PayTypeItem item, PayTypeItem temp) {
            // For the two parent pay type ids tested here, the title becomes group(online
            // label:online amount accounting label:mark amount), with each amount formatted
            // through NumberFormatter. Any other parent gets the bare group name.
            if (item.payTypeId == 10009L ||
                    item.payTypeId == 10007L) {
                return String.format("%s(%s:%s %s:%s)", temp.groupName,
                        mActivity.getString(com.ixsalia.vip.R.string.print_content_online_pay), NumberFormatter.instance.formatValueGrouped(temp.onlineAmount, true, false),
                        mActivity.getString(R.string.pos_paytype_wechat_accounting), NumberFormatter.instance.formatValueGrouped(temp.markAmount, true, false));
            } else {
                return temp.groupName;
            }
        }

        /**
         * Marked deprecated and only delegates to the base class; showSummary fills the content
         * first and then shows the dialog.
         */
        @Override
        @Deprecated
        public void show() {
            super.show();
        }
    }
}
