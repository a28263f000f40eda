/*
 * Shows the bonus usage rules for the current rule type in a grid, with a trailing cell for adding
 * a rule, and loads more rows as the user scrolls to the end. Rules come from MemberDao into one
 * shared list that the adapter renders directly. loadRules replaces that list and resets the page,
 * while loadMoreRules appends the current page. One RuleEditDialog, built by the adapter, edits or
 * creates rules and calls loadRules after each change.
 */
package com.ixsalia.member.setting.bonususagerules;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.member.model.MemberDao;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.vip.R;

import java.util.ArrayList;

public class GiftUsageRulesActivity extends ActivityRoot {
  Context context;
  GridView gridView;
  RuleAdapter adapter;
  private RuleEditDialog usageDialog;
  private ArrayList<BonusUsageRule> rules;
  /**
   * loadRules resets this to 0, and each idle scroll at the bottom increments it before
   * loadMoreRules queries that page.
   */
  private int page = 1;
  private boolean isAtBottom;
  /**
   * For branch stores this is the branch id, otherwise the configured rule type; 0 shows plain
   * amounts and any other value shows the give amount as a percentage.
   */
  private int ruleType = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /*初始化UI及对象显示*/
    setContentViewSetCustomTitle(R.layout.gift_usage_rules_activity);
    context = this;
    setTitleTextViewHideRightView(R.string.pos_main_gift_usage_rules);
    if (RootApplication.getDbHelper().isBranchStore()) {
      ruleType = RootApplication.getDbHelper().getBranchId();// 分店
    } else {
      ruleType = AppConfiguration.ShopSettingsHolder().getRuleType();// 充值使用规则类型
    }
    gridView = (GridView) findViewById(R.id.body);
    gridView.setOnScrollListener(new ScrollLoadListener());
    rules = new ArrayList<BonusUsageRule>();
    // The adapter holds this same list, so later clear and addAll calls change what it shows once
    // notifyDataSetChanged runs.
    adapter = new RuleAdapter(rules, ruleType);

    gridView.setAdapter(adapter);

    loadRules();
  }

  @Override
  protected void onDestroy() {
    // The dialog is dismissed, and the rule list is cleared and dropped, when the activity is
    // destroyed.
    super.onDestroy();
    if (usageDialog != null) {
      usageDialog.dismiss();
      usageDialog = null;
    }
    if (rules != null) {
      rules.clear();
      rules = null;
    }
  }

  private void loadRules() {
    page = 0;
    MemberDao dao = new MemberDao(context);
    // Each row yields column 0 and column 1 as doubles and column 2 as a long for one
    // BonusUsageRule.
    Cursor cursor = dao.queryRules(page, 50, ruleType);
    dao.close();
    ArrayList<BonusUsageRule> rules = new ArrayList<BonusUsageRule>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        rules.add(new BonusUsageRule(cursor.getDouble(0), cursor.getDouble(1), cursor.getLong(2)));
      }
      cursor.close();
      // Old rows are cleared only when the query returned a cursor, so a null cursor leaves the
      // current list on screen.
      if (this.rules != null) {
        this.rules.clear();
      }
      if (rules.size() > 0) {
        if (this.rules != null) {
          this.rules.addAll(rules);
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  private void loadMoreRules() {
    MemberDao dao = new MemberDao(context);
    Cursor cursor = dao.queryRules(page, 50, ruleType);
    dao.close();
    ArrayList<BonusUsageRule> rules = new ArrayList<BonusUsageRule>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        rules.add(new BonusUsageRule(cursor.getDouble(0), cursor.getDouble(1), cursor.getLong(2)));
      }
      cursor.close();
      if (rules.size() > 0) {
        // New rows are appended, so the grid grows by one page per load.
        this.rules.addAll(rules);
      }
      adapter.notifyDataSetChanged();
    }
  }


  class RuleAdapter extends BaseAdapter {

    private View noDataView;
    private ArrayList<BonusUsageRule> items;

    public RuleAdapter(ArrayList<BonusUsageRule> rules, int type) {
      // Building the adapter also hides the no-data view and replaces any existing edit dialog
      // with one whose listener reloads the first page.
      noDataView = GiftUsageRulesActivity.this.findViewById(R.id.no_data);
      noDataView.setVisibility(View.GONE);
      if (usageDialog != null) {
        usageDialog.dismiss();
        usageDialog = null;
      }
      usageDialog = new RuleEditDialog(context, type);
      usageDialog.setListener(() -> loadRules());
      items = rules;
    }

    @Override
    public int getCount() {
      // One extra position after the rules holds the add cell, so with no rules the count is 1.
      return items.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.vip_list_item_recharge, null);
        View add = convertView.findViewById(R.id.add);
        View attribute = convertView.findViewById(R.id.attribute_l);
        TextView nameView = (TextView) attribute.findViewById(R.id.name);
        TextView valueView = (TextView) attribute.findViewById(R.id.value);
        holder = new ViewHolder(add, attribute, nameView, valueView);
        convertView.setTag(holder);
        convertView.setOnClickListener(itemClickListener);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      BonusUsageRule item = getItem(position);
      // At the add position the item is null, and the click listener passes that null to setRule
      // so the dialog opens in create mode.
      holder.contentView.setTag(item);
      if (position == items.size()) {
        holder.addView.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.GONE);
      } else {
        holder.addView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        String rechargeAmount = NumberFormatter.instance.formatObjectGrouped(context, item.rechargeAmount, true, false);
        String giveAmount = NumberFormatter.instance.formatObjectGrouped(context, item.giveAmount, true, false);
        // Example: for a give amount formatted as 5, type 0 shows 5 and any other type shows 5%.
        if (ruleType == 0) {
          holder.nameView.setText(String.format(context.getResources().getString(R.string.consumption_unit), rechargeAmount));
          holder.valueView.setText(String.format(context.getResources().getString(R.string.available_unit), giveAmount));
        } else {
          holder.nameView.setText(String.format(context.getResources().getString(R.string.consumption_unit), rechargeAmount));
          holder.valueView.setText(String.format(context.getResources().getString(R.string.available_ratio_unit), giveAmount + (ruleType == 0 ? "" : "%")));
        }
      }
      return convertView;
    }

    @Override
    public BonusUsageRule getItem(int position) {
      // Out-of-range positions, including the add cell, return null instead of throwing.
      if (position < items.size() && position >= 0) {
        return items.get(position);
      } else {
        return null;
      }
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackViewHelper.trackViewOnClick(v);
        ViewHolder holder = (ViewHolder) v.getTag();
        BonusUsageRule rule = (BonusUsageRule) holder.contentView.getTag();
        usageDialog.setRule(rule);
        // The dialog is shown only while the activity is not finishing.
        if (context != null && !isFinishing()) {
          usageDialog.show();
        }
      }
    };

    class ViewHolder {
      View addView;
      View contentView;
      TextView nameView;
      TextView valueView;

      public ViewHolder(View addView, View contentView,
                        TextView nameView, TextView valueView) {
        super();
        this.addView = addView;
        this.contentView = contentView;
        this.nameView = nameView;
        this.valueView = valueView;
      }
    }
  }

  public class ScrollLoadListener implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
      // True when the last visible row is the last item, for example 8 rows visible from position
      // 12 out of 20.
      isAtBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Loading waits until scrolling stops at the bottom, so one fling adds one page.
      if (isAtBottom && scrollState == SCROLL_STATE_IDLE) {
        ++page;
        loadMoreRules();
      }
    }
  }
}
