/*
 * Lists customer contact records (phone, name, gender, address, count and amount) in a
 * FormListView under a header row, and opens PhoneChangeActivity for a tapped row. onCreate sets
 * up the custom title, finds the views, registers the load and click listeners, creates the
 * QueryParams and adds the header. loadData runs on every resume and every focus gain: it builds
 * the VipDao query, resets the list, creates the adapter once or reuses it, then hands the query
 * to the list view. When loading finishes, the onAfterLoad callback switches between the progress
 * bar, the list and the empty text. The list view's database is closed again on pause.
 */
package com.ixsalia.takeaway.phone.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.MemberInfo;
import com.ixsalia.member.QueryParams;
import com.ixsalia.takeaway.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.ProgressBarCircularIndeterminate;
import com.ixsalia.ui.listview.FormListAdapter;
import com.ixsalia.ui.listview.FormListView;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.helpers.ParityChecker;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.log.Logger2;

import java.util.Map;

public class PhoneListActivity extends ActivityRoot {
    FormListView listView;
    ProgressBarCircularIndeterminate progressBar;
    private FormListAdapter adapter;
    private TextView emptyText;
    private LinearLayout blankViews;
    private View firstBlankItem;
    private QueryParams memberHelper;

    private FormListView.ResetSqlListener resetSqlAction = new FormListView.ResetSqlListener() {

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android rule is that requestWindowFeature must come before setContentView, and
        // setFeatureInt must come after it, so these three calls only work in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.diamond.R.layout.activity_telephone_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.diamond.R.layout.title_telephone_list);

        initView();

        setListeners();
        // Created before any loadData call, since onResume and focus changes only happen after
        // onCreate returns.
        memberHelper = new QueryParams();
        addHeaderView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the reload in onResume, so each time the screen is visible again the list is
        // queried from scratch.
        listView.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        Logger2.log("setupListViewItem", "setupListViewItem");
        progressBar.setVisibility(View.VISIBLE);
        VipDao vipDao = new VipDao(this);

        String strSql = vipDao.buildQuerySql("sContactMobilePhone");
        // The selection arguments come from the QueryParams built in onCreate and must line up
        // with the placeholders in the SQL that buildQuerySql returns.
        String[] selectionArgs = vipDao.buildSelectionArgs(memberHelper.getParams());
        // Column names passed to setData along with the query; the adapter and click handler read
        // row maps by these same keys.
        String[] arriText = { "sContactMobilePhone", "nSpareField5", "sField2", "sAddress", "sField3",
                "sName", "count", "amount", "sBPartnerTypeName", "sSpareField1", "fAmount" };

        listView.initData();
        // Uses the parity of the current row count: an even count such as 4 hides the first blank
        // filler item, and an odd count such as 3 shows it.
        if (ParityChecker.instance.isEven(listView.getList().size())) {
            firstBlankItem.setVisibility(View.GONE);
        } else {
            firstBlankItem.setVisibility(View.VISIBLE);
        }

        if (null == adapter) {
            // Built only on the first load; later loads keep this adapter and just give it the
            // fresh list.
            adapter = new FormListAdapter(this, listView.getList(), listView) {
                class ViewHolder {
                    TextView phone;
                    TextView name;
                    TextView address;
                    TextView gender;
                    TextView time;
                    TextView amount;
                    View background;
                }

                // Shared by getView and bindView: getView must set it for the current row before
                // it calls bindView.
                private ViewHolder holder;

                private void bindView(int position) {
                    Map<String, String> item = dataList.get(position);
                    holder.phone.setText(item.get("sContactMobilePhone"));
                    holder.name.setText(item.get("sName"));
                    // A blank nSpareField5 is treated as "0"; a value above zero shows female and
                    // zero or below shows male, so "2" gives female and "" gives male. A
                    // non-numeric value makes Integer.valueOf throw NumberFormatException.
                    holder.gender.setText(Integer.valueOf(StringUtils.isBlank(item.get("nSpareField5")) ? "0" : item.get("nSpareField5")) > 0 ? getString(R.string.telephone_gender_female) : getString(R.string.telephone_gender_male));
                    // Joins three columns with spaces; by Java string concatenation a missing key
                    // shows as the text "null".
                    holder.address.setText(item.get("sField2") + " " + item.get("sAddress") + " " + item.get("sField3"));
                    holder.time.setText(item.get("count"));
                    // The raw amount is first turned into a plain number string, then formatted
                    // with the limit 9999 passed to formatLimited.
                    holder.amount.setText(StringUtils.instance.formatLimited(StringUtils.instance.toPlainString2(item.get("amount")), 9999, PhoneListActivity.this));
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // A recycled row already carries its ViewHolder as a tag, so the view is
                    // inflated and looked up only for new rows.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = layoutInflater.inflate(com.ixsalia.diamond.R.layout.pos_telephone_listview_item, null);
                        holder.phone = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_phone);
                        holder.name = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_name);
                        holder.gender = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_gender);
                        holder.address = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_address);
                        holder.time = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_time);
                        holder.amount = (TextView) convertView.findViewById(com.ixsalia.diamond.R.id.tv_telephone_amount);
                        holder.background = convertView.findViewById(R.id.bg);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindView(position);
                    // Striping by position: rows 1, 3, 5 get an activated background and rows 0,
                    // 2, 4 do not.
                    holder.background.setActivated(ParityChecker.instance.isOdd(position));
                    return convertView;
                }
            };
        } else {
            adapter.setList(listView.getList());
        }
        listView.setAdapter(adapter);
        // Starts the load; the rows and the visibility changes arrive later through onAfterLoad.
        listView.setData(this, strSql, selectionArgs, arriText);

        // Only needed to build the query and arguments, so it is closed once setData has them.
        vipDao.close();
    }

    private void setListeners() {
        RootApplication.getPreferenceManager().loadPreference();
        listView.setOnAfterLoadListener(new FormListView.OnAfterLoadListener() {

            @Override
            public void onAfterLoad(int number, int code) {
                // Results with any code other than 0 are ignored, so the progress bar stays
                // visible.
                if (code == 0) {
                    progressBar.setVisibility(View.GONE);
                    Display display = getWindowManager().getDefaultDisplay();
                    int screenHeight = display.getHeight();
                    int screenWidth = display.getWidth();
                    int defaultScreenHeight = screenWidth / screenWidth;
                    Logger2.log("screenHeight", "" + screenWidth);
                    // Shown first so that every non-empty result keeps the blank views; only a
                    // zero count hides them below.
                    blankViews.setVisibility(View.VISIBLE);
                    if (number == 0) {
                        blankViews.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else if (number > 0 && number < 10) {
                        listView.hideFooterView();
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else if (number >= 10 && screenWidth <= 760) {
                        listView.showFooterView();
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else if (number >= 10 && screenWidth > 760) {
                        listView.showFooterView();
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    }
                }
            }
        });
        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrackViewHelper.trackViewOnClick(parent, view, position);
            boolean isNetConnetion = NetworkUtils.isNetworkAvailable(PhoneListActivity.this);
            // With no network, a tap does nothing and gives no feedback.
            if (!isNetConnetion) {
                return;
            }
            // The position counts header rows, so with one header a tap at position 1 maps to list
            // index 0; taps on the header fall outside the range check.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index < listView.getList().size()) {
                Intent intent = new Intent(PhoneListActivity.this, PhoneChangeActivity.class);
                Bundle bundle = new Bundle();
                Map<String, String> map = listView.getList().get(index);
                // Gender is parsed with the same blank-as-zero rule the adapter uses.
                MemberInfo phone = new MemberInfo(
                        Long.valueOf(map.get("_id")),
                        map.get("sName"),
                        map.get("sContactMobilePhone"),
                        Integer.valueOf(StringUtils.isBlank(map.get("nSpareField5")) ? "0" : map.get("nSpareField5")),
                        map.get("sField2"),
                        map.get("sAddress"),
                        map.get("sField3"),
                        map.get("sNumber"),
                        map.get("sBPartnerTypeName"),
                        map.get("sSpareField1"),
						map.get("fAmount"));

                // PhoneChangeActivity must read the record under this same key.
                bundle.putSerializable("TELEPHONE_ENTITY", phone);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void addHeaderView() {
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(com.ixsalia.diamond.R.layout.pos_telephone_listview_item_head, null);
        listView.setHead(headerView);
    }

    private void initView() {
        listView = (FormListView) findViewById(R.id.lv_member);
        emptyText = (TextView) findViewById(com.ixsalia.diamond.R.id.tvNoCustomerData);
        blankViews = (LinearLayout) findViewById(R.id.ll_blank_views);
        firstBlankItem = findViewById(R.id.first_blank_item);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progress);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining focus also triggers a reload, in addition to the reload in onResume.
        if (hasFocus) {
            loadData();
        }
    }
}
