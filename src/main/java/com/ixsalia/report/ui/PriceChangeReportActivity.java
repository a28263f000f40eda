/*
 * Lists price-change records under a sticky summary header showing an order figure and a discount
 * total. refreshData hides the summary, clears the list and tags the round with a random request
 * id; the summary query runs first and its callback starts the list query with that id.
 * onDataLoaded accepts a batch only when the id it receives in limit matches the pending one, then
 * clears it, so responses from earlier rounds are dropped. Rows are either group headers or
 * product lines, chosen by the isGroup key, and tapping a row opens its transaction details.
 */
package com.ixsalia.report.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixsalia.diamond.R;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.report.models.discountreport.PriceChangeReport;
import com.ixsalia.util.helpers.NumberFormatter;

import app.theme.ThemeHelper;
import app.pay.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>修改价格</p>
 */
public class PriceChangeReportActivity extends ReportRoot {
    /**
     * Summary header added to the list; hidden while no summary is known.
     */
    private View headerView;
    private TextView quantityView;
    private TextView amountView;

    /**
     * Relabels the shared report header for this report and adds it to the list before the adapter
     * is set.
     */
    private void initHeader() {
        headerView = View.inflate(this, R.layout.pos_report_header, null);
        quantityView = headerView.findViewById(R.id.sum_qty);
        amountView = headerView.findViewById(R.id.sum_amount);
        TextView tv = headerView.findViewById(R.id.sum_qty_lab);
        tv.setText(R.string.report_price_change_order);
        tv = headerView.findViewById(R.id.sum_amount_lab);
        tv.setText(R.string.report_price_change_discount);
        listView.addHeaderView(headerView);
        listView.setAdapter(new PriceChangeAdapter(new ArrayList<>()));
        listView.setEmptyView(findViewById(R.id.no_data));
    }

    @NonNull
    @Override
    protected ReportUtils createModel() {
        return new PriceChangeReport(this);
    }

    /**
     * null hides the header; otherwise values needs at least two entries: index 0 fills the
     * quantity view and index 1 the amount view, both through the money formatter.
     */
    protected void showSummary(double[] values) {
        if (values == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            quantityView.setText(NumberFormatter.MoneyFormatter.format(values[0]));
            amountView.setText(NumberFormatter.MoneyFormatter.format(values[1]));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleTextViewHideRightView(R.string.report_price_change_title);

        initDateFilter(0, true);
        initHeader();
        setDateTypes(null, null, 0);
        setPageMode(1);

        refreshData();
    }

    @Override
    protected void refreshData() {
        showSummary(null);
        clearList();
        // (int)(random * 10000) + 1 yields 1 to 10000, never 0, because 0 marks "no pending
        // request" in onDataLoaded.
        requestId = (int)(Math.random() * 10000) + 1;
        showProgress(true);
        // The list query is started only from the summary callback, whatever its success value, so
        // each round asks for the summary before the list.
        querySummary(true, success -> queryList(true, requestId));
    }

    @Override
    protected void onDataLoaded(boolean isFreeAccount, ArrayList<HashMap<String, String>> data, int limit) {
        // limit carries the request id back; a batch from an older round fails the match and is
        // ignored.
        if (requestId != 0 && requestId == limit) {
            super.onDataLoaded(isFreeAccount, data, limit);
            // Clearing the id makes any further delivery for this round fail the check.
            requestId = 0;
            if (isFreeAccount) {
                // onListLoaded runs only for a non-empty batch when the flag is set.
                if (data.isEmpty()) {
                    return;
                }
                onListLoaded();
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Message code 30 carries the summary as a double array; other codes are ignored.
            case 30:{
                showSummary((double[]) msg.obj);
                break;
            }
        }
    }

    @Override
    protected void onItemClick(View view) {
        // The row's tag is its holder, whose data map supplies the order number and order time
        // passed to TransactionDetails.
        ReportRootKt.ReportAdapterRoot.ReportHolderRoot holder = (ReportRootKt.ReportAdapterRoot.ReportHolderRoot) view.getTag();
        TransactionDetails.start(this, holder.getData().get("orderNo"), holder.getData().get("orderTime"), 1);
    }

    @Override
    protected boolean isStickyHeader() {
        return true;
    }

    /**
     * Each row holds both a group-header layout and a product layout, and bindHolder shows exactly
     * one of them.
     */
    private class PriceChangeAdapter extends ReportRootKt.ReportAdapterRoot {
        public PriceChangeAdapter(ArrayList<HashMap<String, String>> data) {
            super(data, R.layout.pos_report_price_change, null, null);
        }

        @Override
        public ReportHolderRoot createHolder(View view) {
            View lineView = view.findViewById(com.ixsalia.db.R.id.line);
            View weixinView = view.findViewById(R.id.weixin);
            TextView childCountText = view.findViewById(R.id.childCount);
            PriceChangeHolder holder = new PriceChangeHolder(lineView, weixinView, childCountText);
            holder.hearTimeTitleText = view.findViewById(R.id.tv_hear_time);
            holder.hearWeekText = view.findViewById(R.id.tv_hear_week);
            holder.hearSumAmountText = view.findViewById(R.id.tv_hear_sum_amount);
            holder.hearTimeText = view.findViewById(R.id.tv_time);
            holder.priceText = view.findViewById(R.id.tv_product_price);
            holder.productNameText = view.findViewById(com.ixsalia.vip.R.id.tv_product_name);
            holder.hearLayout = view.findViewById(R.id.report_hear);
            holder.productLayout = view.findViewById(R.id.ll_report_product);
            return holder;
        }

        @Override
        public void bindHolder(ReportHolderRoot holder, View convertView, HashMap<String, String> data,
                               int position) {
            // hideLine only needs to be present: without it the divider shows and the row is
            // enabled; with it the divider is hidden and the enabled state is left as it was.
            if (!data.containsKey("hideLine")) {
                ((PriceChangeHolder)holder).lineView.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
            } else {
                ((PriceChangeHolder)holder).lineView.setVisibility(View.GONE);
            }

            // Rows without an isGroup key are product lines; rows with it are group headers.
            if (!data.containsKey("isGroup")) {
                PriceChangeHolder itemHolder = (PriceChangeHolder) holder;
                itemHolder.productLayout.setVisibility(View.VISIBLE);
                itemHolder.hearLayout.setVisibility(View.GONE);
                // Concatenating with an empty string shows a missing value as "null" instead of
                // throwing.
                itemHolder.hearTimeText.setText("" + data.get(PriceChangeReport.TIME_TITLE));
                ThemeHelper.setThemedTextColor(getApplicationContext(), itemHolder.productNameText, com.ixsalia.db.R.color.main_text_color);
                itemHolder.productNameText.setText("" + data.get(PriceChangeReport.PRODUCT_TITLE));
                itemHolder.priceText.setText("" + data.get(PriceChangeReport.AMOUNT_TITLE));
                itemHolder.hearTimeText.setText("" + data.get(PriceChangeReport.TIME_TITLE));
                // The badge shows only when sourceCode is exactly "1".
                itemHolder.weixinView.setVisibility("1".equals(data.get("sourceCode")) ? View.VISIBLE : View.GONE);
                ((PriceChangeHolder) holder).lineView.setTag(data);
            } else {
                PriceChangeHolder itemHolder = (PriceChangeHolder) holder;
                itemHolder.hearLayout.setVisibility(View.VISIBLE);
                // Group headers are made neither enabled nor clickable.
                itemHolder.hearLayout.setEnabled(false);
                itemHolder.hearLayout.setClickable(false);
                itemHolder.productLayout.setVisibility(View.GONE);

                itemHolder.hearTimeTitleText.setText("" + data.get(PriceChangeReport.TIME_TITLE));
                itemHolder.hearWeekText.setText("" + data.get(PriceChangeReport.PRODUCT_TITLE));
                itemHolder.hearSumAmountText.setText("" + data.get(PriceChangeReport.AMOUNT_TITLE));
                // childCount must be present and numeric, since Double.parseDouble throws
                // otherwise; with the preferential setting on, preferentialAmount is inserted as
                // it stands, without formatting.
                if (AppConfig.getInstance().isShowPreferential()) {
                    itemHolder.childCountText.setText(getString(R.string.pos_report_transaction_child_count_discount,
                            NumberFormatter.MoneyFormatter.format( Double.parseDouble(data.get("childCount"))),
                            data.get("preferentialAmount")));
                } else {
                    itemHolder.childCountText.setText(getString(R.string.pos_report_transaction_child_count,
                            NumberFormatter.MoneyFormatter.format( Double.parseDouble(data.get("childCount")))));
                }

            }
        }

        /**
         * Caches the views of both row variants so bindHolder can switch between them without
         * repeated lookups.
         */
        public class PriceChangeHolder extends ReportHolderRoot {

            View lineView;
            View weixinView;
            TextView childCountText;

            public TextView hearTimeTitleText;
            public TextView hearWeekText;
            public TextView hearSumAmountText;

            public TextView hearTimeText;
            public TextView priceText;
            public TextView productNameText;

            public LinearLayout hearLayout;
            public LinearLayout productLayout;

            public PriceChangeHolder(View lineView, View weixinView, TextView childCountText) {
                super();
                this.lineView = lineView;
                this.weixinView = weixinView;
                this.childCountText = childCountText;
            }
        }
    }
}
