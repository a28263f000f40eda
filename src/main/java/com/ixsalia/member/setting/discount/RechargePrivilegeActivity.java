/*
 * Shows recharge bonus rules in a grid, loaded from MemberDao in pages of 50, followed by one
 * extra tile for adding a rule. reloadData replaces the list starting from page 0. loadNextPage
 * appends the following page when scrolling stops at the end. The activity's items list is the
 * same object the adapter reads, so clearing or appending to it and then calling
 * notifyDataSetChanged updates the grid. Tapping any tile hands its rule, or null for the add
 * tile, to one shared RechargePrivilegeDialog, whose finish callback reloads from the first page.
 */
package com.ixsalia.member.setting.discount;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.db.promotion.entity.PromotionRule;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.textView.IconFontTextView;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.vip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值赠送
 */
public class RechargePrivilegeActivity extends ActivityRoot {

    Context context;
    GridView gridView;
    RechargePrivilegeAdapter adapter;
    /**
     * Shared with the adapter by reference; cleared and set to null in onDestroy.
     */
    private ArrayList<PromotionRule> items;

    /**
     * Set by onScroll when the last visible tile is the last tile in the grid, counting the add
     * tile.
     */
    private boolean atListEnd = false;
    /**
     * Page number passed to queryRechargePrivileges; reloadData resets it to 0 before the first
     * query.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.recharge_privilege_activity);
        context = this;
        setTitleTextViewHideRightView(R.string.create_recharge_discount);
        gridView = (GridView) findViewById(R.id.body);
        gridView.setOnScrollListener(new PageScrollListener());
        items = new ArrayList<>();
        // The adapter constructor also hides the empty view and creates the dialog, so the content
        // view must already be set.
        adapter = new RechargePrivilegeAdapter(items);
        gridView.setAdapter(adapter);
        reloadData();
    }

    private void reloadData() {
        pageIndex = 0;

        MemberDao dao = new MemberDao(context);
        Cursor c = dao.queryRechargePrivileges(pageIndex,50);
        dao.close();
        List<PromotionRule> t = new ArrayList<>();
        // A null cursor leaves the current list and grid unchanged.
        if (c != null) {
            while (c.moveToNext()) {
                PromotionRule p = new PromotionRule();
                // Column 1 is read as the amount, 2 as the rate and 3 as the name; column 0 is not
                // read.
                p.amount = c.getDouble(1);
                p.rate = c.getDouble(2);
                p.name = c.getString(3);
                t.add(p);
            }
            c.close();
            // Clearing before adding makes this a full replace; when the query returns no rows,
            // the grid keeps only the add tile.
            if(items != null) {
                items.clear();
            }
            if (t.size() > 0) {
                if(items != null) {
                    items.addAll(t);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public class PageScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView absListView, int first, int count, int total) {
            // Example: 10 visible tiles starting at index 41 in a grid of 51 gives 41 + 10 == 51,
            // so the end is reached.
            atListEnd = ((first + count) == total);
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int statue) {
            // Waiting for the idle state loads at most one page per scroll gesture instead of
            // loading on every scroll callback.
            if (atListEnd && statue == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                ++pageIndex;

                loadNextPage();
            }
        }
    }

    private void loadNextPage() {
        MemberDao dao = new MemberDao(context);
        Cursor c = dao.queryRechargePrivileges(pageIndex,50);
        dao.close();
        List<PromotionRule> t = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                PromotionRule p = new PromotionRule();
                p.amount = c.getDouble(1);
                p.rate = c.getDouble(2);
                p.name = c.getString(3);
                t.add(p);
            }
            c.close();
            // Rows are appended, unlike in reloadData, so earlier pages stay in the list.
            if (t.size() > 0) {
                items.addAll(t);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private RechargePrivilegeDialog privilegeDialog;

    class RechargePrivilegeAdapter extends BaseAdapter {
        private View emptyView;
        private ArrayList<PromotionRule> items;

        public RechargePrivilegeAdapter(ArrayList<PromotionRule> _items) {
            emptyView = findViewById(R.id.no_data);
            emptyView.setVisibility(View.GONE);
            // Any dialog left from a previous adapter is dismissed before a new one is made; every
            // tile shares this single instance.
            if(privilegeDialog != null) {
                privilegeDialog.dismiss();
                privilegeDialog = null;
            }
            privilegeDialog = new RechargePrivilegeDialog(context);
            privilegeDialog.setCallback(new RechargePrivilegeDialog.Callback() {
                @Override
                public void onFinished() {
                    // After the dialog finishes, the list is rebuilt from page 0, which drops
                    // pages loaded by scrolling.
                    reloadData();
                }
            });

            items = _items;
        }

        @Override
        public int getCount() {
            // One slot past the rules holds the add tile.
            return items.size() + 1;
        }

        @Override
        public PromotionRule getItem(int position) {
            if (position >= items.size() || position < 0) {
                // The add slot, like any out-of-range position, yields null.
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RechargeItemHolder itemHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.vip_list_item_recharge, null);

                IconFontTextView addIcon = (IconFontTextView) convertView.findViewById(R.id.add);
                View attributeView = convertView.findViewById(R.id.attribute_l);
                TextView nameText = (TextView) attributeView.findViewById(R.id.name);
                TextView valueText= (TextView) attributeView.findViewById(R.id.value);
                itemHolder = new RechargeItemHolder(addIcon, attributeView, nameText, valueText);
                convertView.setTag(itemHolder);

                // The listener is attached once per inflated view and finds its rule through the
                // holder tag, so recycled views need no new listener.
                convertView.setOnClickListener(itemClickListener);
            } else {
                itemHolder = (RechargeItemHolder) convertView.getTag();
            }

            final PromotionRule promotionRule = getItem(position);
            // Tagging the attribute view with the current rule, which is null for the add tile, is
            // how the shared click listener learns what a recycled view now shows.
            itemHolder.attributeView.setTag(promotionRule);

            // 最后一项为新增按钮
            if (position == items.size()) {
                itemHolder.addIcon.setVisibility(View.VISIBLE);
                itemHolder.attributeView.setVisibility(View.GONE);
            } else {
                itemHolder.addIcon.setVisibility(View.GONE);
                itemHolder.attributeView.setVisibility(View.VISIBLE);

                // Amount and rate are formatted with grouping and fill the recharge and gift
                // string templates.
                String amount = NumberFormatter.instance.formatObjectGrouped(context, promotionRule.amount, true, false);
                itemHolder.nameText.setText(String.format(context.getResources().getString(R.string.recharge), amount));

                String value = NumberFormatter.instance.formatObjectGrouped(context, promotionRule.rate, true, false);
                itemHolder.valueText.setText(String.format(context.getResources().getString(R.string.gift), value));
            }

            return convertView;
        }

        class RechargeItemHolder {
            IconFontTextView addIcon;
            View attributeView;
            TextView nameText;
            TextView valueText;

            public RechargeItemHolder(IconFontTextView addIcon, View attributeView, TextView nameText, TextView valueText) {
                this.addIcon = addIcon;
                this.attributeView = attributeView;
                this.nameText = nameText;
                this.valueText = valueText;
            }
        }

        View.OnClickListener itemClickListener  = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackViewHelper.trackViewOnClick(view);

                RechargeItemHolder holder = (RechargeItemHolder) view.getTag();
                PromotionRule promotionRule = (PromotionRule) holder.attributeView.getTag();

                // The rule is handed to the dialog even when showing it is skipped below.
                privilegeDialog.setPromotion(promotionRule);

                // The dialog is not shown once the activity is finishing.
                if (context == null || isFinishing()) {
                    return;
                }
                privilegeDialog.show();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from staying attached to the destroyed activity.
        if(privilegeDialog != null) {
            privilegeDialog.dismiss();
            privilegeDialog = null;
        }

        if(items != null) {
            items.clear();
            items = null;
        }
    }

}
