/*
 * Shows a report of queued sync records that are still waiting for upload, filtered by record
 * type, user and time range. onCreate builds the views and listeners. onResume rebuilds the date
 * filter and then loads data. Each filter change writes shared fields (selectedStatusIndex,
 * selectedUserId, timeRangeParams) and calls reloadData. loadData turns those fields into a query
 * through OrderMessageDao and hands the SQL to FormListView. The after-load listener then switches
 * between the list and the no-data layouts and closes the progress dialog, so initDateFilter must
 * run before the first load to fill timeRangeParams.
 */
package com.ixsalia.report.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.SqlQuery;
import com.ixsalia.db.schema.UserDao;
import com.ixsalia.db.bpartnercharge.OrderMessageDao;
import com.ixsalia.db.cursor.DatabaseNames;
import com.ixsalia.db.util.ThreadDbPoolManager;
import com.ixsalia.diamond.R;
import com.ixsalia.models.DateRangeModel;
import com.ixsalia.pos.hardware.RootUrlParameter;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.DateRangeDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.listview.FormListAdapter;
import com.ixsalia.ui.listview.FormListView;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.ParityChecker;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.date.DateFormatUtils;

import app.theme.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Status picks from SyncQueueDialogListener reach setOrderStatus through the
 * OnStatusSelectedListener callback onStatusSelected.
 */
public class OnlineSyncQueueReportActivity extends ActivityRoot implements OnStatusSelectedListener {

	/**
	 * Labels for the type filter. Index 0 means all types. The chosen index is sent to the query,
	 * and each row's nSpareFiled2 value is used as an index into this array to label the row.
	 */
	private String[] orderStatusNames;
	private FormListAdapter adapter;

	/**
	 * fastStartTimes, fastEndTimes, fastStartLabels, fastEndLabels and fastSelectLabels are
	 * parallel arrays of four presets (today, yesterday, one week, this month), all read with the
	 * same index.
	 */
	private long[] fastStartTimes;
	private long[] fastEndTimes;
	private String[] fastStartLabels;
	private String[] fastEndLabels;
	private String[] fastSelectLabels;
	private TextView dateFastText;
	private View dateFastLayout;
	/**
	 * Start and end of the active range in epoch milliseconds, written only by setTimeRange.
	 */
	protected long[] selectedTimeRange = new long[] { 0, 0 };

	private SpinnerDialog2 fastDateDialog;
	private SpinnerDialog2 timeRangeDialog;
	private String[] dateRangeNames;
	/**
	 * One entry per shift from DateRangeModel. Each entry holds [start, end] in milliseconds, with
	 * labels at the same index in dateRangeLabels.
	 */
	private long[][] dateRangeTimes;
	private String[][] dateRangeLabels;
	protected int currentYear;
	private DateRangeDialog dateDialog;
	private TextView startTimeText;
	private TextView endTimeText;
	private View[] dateViews;
	private View[] filterViews;
	private View shiftView;
	/**
	 * True when the current time is before the configured business start, meaning today's business
	 * day has not begun yet. initDateFilter then defaults to the yesterday preset.
	 */
	private boolean startsFromNow;
	protected String timeFormat;
	private int timeSelectMode;
	
	public ViewGroup refreshLayout;
	private FormListView listView;
	private LinearLayout payModeLayout;

	private LinearLayout orderStatusLayout;
	private TextView orderStatusText;

    private FrameLayout noDataLayout;
	public LinearLayout blankLayout;
	private LinearLayout clearLayout;
	private LinearLayout userLayout;
	private SpinnerDialog2 userDialog;
	private long[] userIds;
	private String[] userNames;
	private TextView userText;

	private LoadingDialog progressDialog = null;
	SpinnerDialog2 orderStatusDialog;
	/**
	 * "0" stands for all users and matches userIds[0]. It is kept as a string because it goes
	 * straight into buildQuery.
	 */
	private String selectedUserId = "0";
	private int selectedStatusIndex = 0;
	private View noDataImage;
	private TextView retryButton;
	private View firstBlankItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before setupViews and setListeners, because both of them use the
		// views it looks up.
		setContentViewSetCustomTitle(com.ixsalia.vip.R.layout.activity_online_pay_report);

		setTitleTextView(R.string.unuploaded_data_log);
        // The title's right-hand action opens the retry log screen.
        setTitleTextViewRightSetting(getText(R.string.retry_log), false, view -> {
            TrackViewHelper.trackViewOnClick(view);
            startActivity(new Intent(OnlineSyncQueueReportActivity.this, RetryLogActivity.class));
        });

		initViews();

		setupViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The date filter is rebuilt on every resume so the presets follow the current clock. It
		// also resets to preset 0, or to yesterday before business start, which replaces any
		// custom range chosen earlier.
		initDateFilter(0, true);
		reloadData();
	}

	private void initViews() {
        retryButton = findViewById(com.ixsalia.db.R.id.title_right_text);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(R.string.retry_record);
		// 设置 查询类型右边的显示 小票等
		findViewById(com.ixsalia.db.R.id.show_type_l).setVisibility(View.GONE);

		// 刷新
		refreshLayout = findViewById(R.id.llRefresh);
		blankLayout = findViewById(R.id.ll_blank_views);

		// 修改"品种"为"支付方式"
		((TextView) findViewById(com.ixsalia.db.R.id.tv_report_lab)).setText(R.string.payment_type);
		// 隐藏搜索
		findViewById(com.ixsalia.db.R.id.select_product).setVisibility(View.GONE);
		//ListView
		listView = findViewById(R.id.lvReport);
		listView.setIsTransaction(true);
		listView.setNeedCopyParams(false);

        noDataImage = findViewById(com.ixsalia.db.R.id.pos_report_nodata_image_l);

		noDataLayout = findViewById(R.id.no_data);
		//支付方式栏
		payModeLayout = findViewById(com.ixsalia.db.R.id.pay_mode_l);
		payModeLayout.setVisibility(View.GONE);
		final TextView payModeText = findViewById(com.ixsalia.db.R.id.pay_mode);
		// 上传状态栏
		orderStatusLayout = findViewById(com.ixsalia.db.R.id.order_status_mode_l);
		orderStatusText = findViewById(com.ixsalia.db.R.id.order_status_mode);
		orderStatusLayout.setVisibility(View.VISIBLE);
		// 隐藏 拆分栏
		findViewById(com.ixsalia.db.R.id.select_pay_sales).setVisibility(View.GONE);
		// 品种栏
		((TextView) findViewById(com.ixsalia.db.R.id.tv_select_able)).setText(getString(R.string.pos_member_report_type));
		// 隐藏 新品种栏
		findViewById(com.ixsalia.db.R.id.select_pay_sales).setVisibility(View.GONE);
		((TextView) findViewById(com.ixsalia.db.R.id.tv_second_type)).setText(com.ixsalia.db.R.string.pos_member_report_child_type);
		// 操作员栏
		userLayout = findViewById(com.ixsalia.db.R.id.select_user);
		userText = findViewById(com.ixsalia.db.R.id.user);
		clearLayout = findViewById(com.ixsalia.db.R.id.clear);

		firstBlankItem = findViewById(R.id.first_blank_item);

		// 初始化同步队列报表表头
		LinearLayout sync_queue_report_header_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_sync_queue_report_header, null);
		((TextView) sync_queue_report_header_layout.findViewById(com.ixsalia.eleme.R.id.tvDate)).setText(R.string.report_time_title);
		((TextView) sync_queue_report_header_layout.findViewById(R.id.tvNotes)).setText(R.string.back_daily_income);
		((TextView) sync_queue_report_header_layout.findViewById(R.id.tvType)).setText(R.string.pos_member_report_type);
		((TextView) sync_queue_report_header_layout.findViewById(R.id.tvUploadState)).setText(R.string.tv_stock_inventory_check_status);
		listView.addHeaderView(sync_queue_report_header_layout);
	}

	private void setupViews() {
		// currentYear lets setTimeRange drop the year from labels that fall in this year.
		Time now = new Time();
		now.setToNow();
		currentYear = now.year;

		// 状态栏
		orderStatusNames = new String[]{
				getString(com.ixsalia.db.R.string.pos_selection_all),
				getString(R.string.retry_log_sub_type_order),
				getString(com.ixsalia.db.R.string.main_setting_title),
				getString(R.string.pos_shift_start_title),
				getString(R.string.mainmenu_user_change_pwd),
				getString(R.string.retry_log_sub_type_pending_order),
				getString(R.string.retry_log_sub_type_cashflow),
				getString(R.string.pos_main_setting_staff_permission_title),
				getString(R.string.retry_log_sub_type_account),
				getString(R.string.retry_log_sub_type_promotion),
		};
		orderStatusText.setText(orderStatusNames[0]);
	}

	public void onStatusSelected(int index) {
		setOrderStatus(index);
	}

	/**
	 * 生成快速选择的时间段（今天、昨天、一周、本月），营业时间取自配置，未配置时为 00:00 到 23:59。
	 */
	public void initFastDates() {
		startsFromNow = false;
		String businessDate = AppConfiguration.getInstance().getBusinessHours();
		int startHour = 0;
		int startMinute = 0;
		int endHour = 23;
		int endMinute = 59;
		if (!StringUtils.isBlank(businessDate) && businessDate.contains("-")) {
			String[] parts = businessDate.replace("-", ":").split(":");
			if (parts.length == 4) {
				startHour = StringUtils.toInt(parts[0]);
				startMinute = StringUtils.toInt(parts[1]);
				endHour = StringUtils.toInt(parts[2]);
				endMinute = StringUtils.toInt(parts[3]);
				Time nowTime = new Time();
				nowTime.setToNow();
				if (nowTime.hour < startHour || (nowTime.hour == startHour && nowTime.minute < startMinute)) {
					startsFromNow = true;
				}
			}
		}

		fastSelectLabels = new String[4];
		fastStartTimes = new long[4];
		fastEndTimes = new long[4];
		fastStartLabels = new String[4];
		fastEndLabels = new String[4];

		Time time = new Time();
		// 默认的最终日期是今天
		fastSelectLabels[0] = getString(com.ixsalia.db.R.string.pos_report_fastSelect_today);
		time.setToNow();
		// Truncates to local midnight of today. normalize returns it as epoch milliseconds.
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		long timestamp = time.normalize(false);
		// 营业结束时间跨过午夜时，结束时间落在第二天
		long end = endMinute * 60 * 1000 + (!DateFormatUtils.isEndAfterStart(startHour, startMinute, endHour, endMinute) ? timestamp + 86400000L : timestamp) + endHour * 60 * 60 * 1000;
		long todayEnd;
		// If today's business end has already passed, the range is stretched to now. With
		// 09:00-18:00 at 20:00, todayEnd is 20:00, so records made after closing still appear.
		if (end < System.currentTimeMillis()) {
			todayEnd = System.currentTimeMillis();
		} else {
			todayEnd = end;
		}
		fastEndTimes[0] = todayEnd;
		time.set(todayEnd);
		fastEndLabels[0] = time.format(this.timeFormat);
		time.setToNow();
		// Today's start is the business start time on today's date, not midnight.
		time.set(0, startMinute, startHour, time.monthDay, time.month, time.year);
		timestamp = time.normalize(false);
		fastStartTimes[0] = timestamp;
		fastStartLabels[0] = time.format(this.timeFormat);

		// 封装昨天的最终日期
		fastSelectLabels[1] = getString(com.ixsalia.db.R.string.pos_report_fastSelect_yesterday);
		// Before business start, the business day still in progress began yesterday, so the
		// yesterday preset ends at now. Otherwise it ends exactly one day before end. This uses
		// end, not the possibly stretched todayEnd.
		time.set(startsFromNow ? System.currentTimeMillis() : (end - 86400000L));
		timestamp = time.normalize(false);
		fastEndTimes[1] = timestamp;
		fastEndLabels[1] = time.format(this.timeFormat);

		// 封装昨天的起始日期
		time.set(fastStartTimes[0] - 86400000L);
		long yesterdayStartTs = time.normalize(false);
		fastStartTimes[1] = yesterdayStartTs;
		fastStartLabels[1] = time.format(this.timeFormat);

		// 一周时间段的选择内容
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		fastSelectLabels[2] = getString(com.ixsalia.db.R.string.pos_report_fastSelect_oneWeek);
		fastEndTimes[2] = fastEndTimes[0];
		fastEndLabels[2] = fastEndLabels[0];
		time.monthDay -= 5;
		timestamp = time.normalize(false);
		fastStartTimes[2] = timestamp;
		fastStartLabels[2] = time.format(this.timeFormat);

		// 当月时间段的选择内容
		fastSelectLabels[3] = getString(com.ixsalia.db.R.string.pos_report_fastSelect_thisMonth);
		fastEndTimes[3] = fastEndTimes[0];
		fastEndLabels[3] = fastEndLabels[0];
		// The month preset starts at midnight on day 1 of the month that contains today's business
		// start.
		time.set(fastStartTimes[0]);
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		time.monthDay = 1;
		timestamp = time.normalize(false);
		fastStartTimes[3] = timestamp;
		fastStartLabels[3] = time.format(this.timeFormat);
	}

	private void setListeners() {
		refreshLayout.setOnClickListener(view -> {TrackViewHelper.trackViewOnClick(view);
			reloadData();
		});

		// setupUserFilter must run here so that userDialog exists before any call to setUser.
		setupUserFilter();
		// 支持非全版本产品则隐藏该字段
		if(!getActivity().getResources().getBoolean(com.ixsalia.db.R.bool.show_all_mobile_version)){
			noDataImage.setVisibility(android.view.View.GONE);
		}

		//加载完数据后监听
		listView.setOnAfterLoadListener((listSize, checkbox_l) -> {
            hideProgress();
            if (checkbox_l == 0) {
                if (listSize == 0) {
					// 显示无数据布局
					noDataLayout.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
					// 隐藏listView的lvFooter
					listView.hideFooterView();
					listView.setVisibility(View.GONE);
					blankLayout.setVisibility(View.GONE);
                } else if (listSize > 0 && listSize < 10) {
					// 隐藏listView的lvFooter
					listView.hideFooterView();
					blankLayout.setVisibility(View.GONE);
					// 显示listView
					listView.setVisibility(View.VISIBLE);
					// 隐藏无数据布局
					noDataLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
                } else if (listSize >= 10) {
					// 显示listView的lvFooter
					listView.showFooterView();
                    // 显示listView
                    listView.setVisibility(View.VISIBLE);
                    blankLayout.setVisibility(View.GONE);
                    // 隐藏无数据布局
                    noDataLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

        });
		listView.setOnItemClickListener(itemClickListener);
		//status
		orderStatusLayout.setOnClickListener(view -> {
				TrackViewHelper.trackViewOnClick(view);
				if (orderStatusDialog == null) {
					orderStatusDialog = new SpinnerDialog2<>(this, orderStatusNames,
							new SyncQueueDialogListener(this));
					orderStatusDialog.setSelectedIndex(0);
				}
				orderStatusDialog.show();
			});

		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
				resetFilters();
			}
		});
		// This tap only resets the last id on the shared ThreadDbPoolManager and does not reload
		// the list.
		retryButton.setOnClickListener(view -> {
            TrackViewHelper.trackViewOnClick(view);
            ThreadDbPoolManager.getSharedInstance().resetLastId();
		});
	}

	/**
	 * index is a slot in userNames and userIds, where slot 0 is all users. A non-zero slot marks
	 * the text as selected to highlight the active filter.
	 */
	private void setUser(int index) {
		if (userDialog == null) {
			return;
		}

		userDialog.setSelectedIndex(index);
		userText.setText(userNames[index]);
		selectedUserId = String.valueOf(userIds[index]);
		userText.setSelected(index > 0);
		updateClearVisibility();
	}

	/**
	 * The index is stored before reloadData so that loadData sees the new status.
	 */
	private void setOrderStatus(int index) {
		if (orderStatusDialog == null) {
			return;
		}

		selectedStatusIndex = index;
		orderStatusText.setText(orderStatusNames[index]);
		orderStatusDialog.setSelectedIndex(index);
		reloadData();
		updateClearVisibility();
	}

	private void updateClearVisibility() {
		// A filter counts as active when a real user id is chosen or when the shown status label
		// is not the all label. Either case shows the clear button.
		boolean hasFilter = !"0".equals(selectedUserId)
				|| !orderStatusNames[0].equals(orderStatusText.getText().toString().trim());
		clearLayout.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
	}

	/**
	 * reloadData is called again after setOrderStatus because setOrderStatus returns early when
	 * the status dialog has never been opened, and the user reset alone does not reload.
	 */
	private void resetFilters() {
		setOrderStatus(0);
		setUser(0);
		reloadData();
	}

	/**
	 * Builds arrays one longer than the user list, with slot 0 for all users (id 0), so user k
	 * sits at slot k+1. Every user map needs a numeric "id", or Long.parseLong throws. The dialog
	 * shows the phone when the name is empty or equal to the phone, and "phone  name" otherwise.
	 * The filter text shows the name, or the phone when there is no name.
	 */
	private void setupUserFilter() {
		// 操作员
		userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
				userDialog.show();

			}
		});
		UserDao userDao = new UserDao(this);
		ArrayList<HashMap<String, String>> users = userDao.getUserList();
		int length = users.size();
		userIds = new long[length + 1];
		userIds[0] = 0;
		userNames = new String[length + 1];
		userNames[0] = getString(com.ixsalia.util.R.string.pos_report_transaction_user_all);
		String[] userTexts = new String[length + 1];
		userTexts[0] = getString(com.ixsalia.util.R.string.pos_report_transaction_user_all);
		for (int index = 1; index < length + 1; index++) {
			HashMap<String, String> user = users.get(index - 1);
			userIds[index] = Long.parseLong(user.get("id"));
			String phone = user.get("phone");
			String name = user.get("name");
			if (name == null || name.length() == 0) {
				userNames[index] = phone;
				userTexts[index] = phone;
			} else {
				userNames[index] = name;
				if (name.equals(phone)) {
					userTexts[index] = phone;
				} else {
					userTexts[index] = phone + "  " + name;
				}
			}

		}
		userDao.close();
		userDialog = new SpinnerDialog2<>(this, userTexts,
                new SpinnerDialog2.SpinnerDialogListener() {

                    @Override
                    public void onItemSelected(int mSelectedIndex) {
                        setUser(mSelectedIndex);
                        reloadData();
                    }
                });
		// Called after userDialog is assigned, because setUser does nothing while the dialog is
		// null.
		setUser(0);
	}

	/**
	 * Forwards the chosen index to the activity's onStatusSelected.
	 */
	private class SyncQueueDialogListener implements SpinnerDialog2.SpinnerDialogListener {
    OnlineSyncQueueReportActivity registrationActivity;

    SyncQueueDialogListener(OnlineSyncQueueReportActivity onlineSyncQueueReportActivity) {
        registrationActivity = onlineSyncQueueReportActivity;
    }

        @Override
        public void onItemSelected(int mSelectedIndex) {
            registrationActivity.onStatusSelected(mSelectedIndex);
        }
	}

	/**
	 * 查询待上传的同步队列
	 */
	private void loadData() throws Exception {
		// Each call shows the progress dialog. hideProgress runs from the after-load listener, and
		// nothing else closes it.
		showProgress();
		OrderMessageDao queryDAO = new OrderMessageDao(RootApplication.getInstance2());

		// The status index is sent as a string. timeRangeParams stays null until setTimeRange has
		// run once.
		SqlQuery sqlQuery = queryDAO.buildQuery(
                "" + selectedStatusIndex,
                selectedUserId,
				timeRangeParams
        );

		queryDAO.close();

		// sqlQuery.args and sqlQuery.columns are comma-separated lists and are split before being
		// passed to setData.
		String typeParams[] = sqlQuery.args.split(",");

		listView.initData();

		// 控制首个空白项是否显示
		if (ParityChecker.instance.isOdd(listView.getList().size())) {
			firstBlankItem.setVisibility(android.view.View.GONE);
		} else {
			firstBlankItem.setVisibility(android.view.View.VISIBLE);
		}

		// The adapter is created once and reused. Later loads only swap in the list view's current
		// list.
		if (adapter == null) {
			adapter = new FormListAdapter(this, listView.getList(), listView) {

				private ViewHolder holder;

				// Uses whichever holder getView set just before, so it must be called after holder
				// is assigned. nSpareFiled2 must parse to an index from 0 to 9, or the label
				// lookup throws.
				private void bindRow(int position) {
					Map<String, String> map = dataList.get(position);
					holder.notesView.setText(map.get("sSpareField1"));
					holder.typeView.setText(orderStatusNames[StringUtils.toInt(map.get("nSpareFiled2"))]);
					holder.uploadStateView.setText("等待上传");
					holder.dateView.setText(DateFormatUtils.formatTimestamp("" + map.get("nDateTime"), RootApplication.getInstance2()));
				}

				@Override
				public View getView(int position, android.view.View convertView, ViewGroup parent) {
					// A new row view gets a holder saved in its tag. A reused view gets its holder
					// back from the tag.
					if (convertView == null) {
						holder = new ViewHolder();
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = inflater.inflate(R.layout.item_sync_queue_report, null);

						holder.notesView = convertView.findViewById(R.id.tvNotes);
						holder.typeView = convertView.findViewById(R.id.tvType);
						holder.uploadStateView = convertView.findViewById(R.id.tvUploadState);
						holder.dateView = convertView.findViewById(com.ixsalia.eleme.R.id.tvDate);
						holder.rowBackground = convertView.findViewById(com.ixsalia.eleme.R.id.bg);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					bindRow(position);
					// Even positions are activated to give alternating stripes. The last row uses
					// a different drawable from all the rows above it.
					holder.rowBackground.setActivated(ParityChecker.instance.isEven(position));
					if (position == getCount() - 1) {
						ThemeHelper.setThemedBackground(getApplicationContext(), holder.rowBackground, com.ixsalia.db.R.drawable.pos_down_fourth_state_item_background);
					} else {
						ThemeHelper.setThemedBackground(getApplicationContext(), holder.rowBackground, com.ixsalia.db.R.drawable.pos_updown_fourth_state_item_background);
					}
					return convertView;
				}

				class ViewHolder {
                    TextView notesView;
					TextView typeView;
					TextView uploadStateView;
					TextView dateView;

					View rowBackground;
				}
			};
		} else {
			adapter.setList(listView.getList());
		}
		listView.setAdapter(adapter);
		// Hands the SQL, column names, argument lists and time range to the list view.
		listView.setData(this, sqlQuery.sql,
				sqlQuery.columns.split(","),
                typeParams,
				timeRangeParams);
	}

	public void reloadData() {
		// Any exception from building or loading the query is discarded, so callers never see a
		// failure.
		try {
			loadData();
		} catch (Exception ignored) {}
	}

	protected void initDateFilter(int fastTimeIndex, boolean showShift) {
		// The date part follows DateFormatUtils' pattern for Time, followed by strftime-style hour
		// and minute fields.
		timeFormat = DateFormatUtils.getDatePattern(Time.class) + " %H:%M";

		View dateLayout = findViewById(com.ixsalia.db.R.id.date_l);
		dateFastLayout = dateLayout.findViewById(com.ixsalia.db.R.id.date_fast_l);
		dateFastText = dateFastLayout.findViewById(com.ixsalia.db.R.id.date_fast);
		View startTimeLayout = dateLayout.findViewById(com.ixsalia.db.R.id.time_start_l);
		startTimeText = startTimeLayout.findViewById(com.ixsalia.db.R.id.time_start);
		startTimeLayout.setOnClickListener(new DateRangeClickListener(startTimeText));
		View endTimeLayout = dateLayout.findViewById(com.ixsalia.db.R.id.time_end_l);
		endTimeText = endTimeLayout.findViewById(com.ixsalia.db.R.id.time_end);
		endTimeLayout.setOnClickListener(new DateRangeClickListener(endTimeText));
		dateViews = new View[]{startTimeLayout, endTimeLayout};
		shiftView = dateLayout.findViewById(com.ixsalia.db.R.id.date_shift);
		// With shifts, the shift ranges are loaded and the shift button joins the filter views.
		// Without them, the shift button is hidden and the fast-select layout gets a standalone
		// background.
		if (showShift) {
			filterViews = new View[]{dateFastLayout, shiftView, startTimeLayout, endTimeLayout};
			DateRangeModel dateRangeModel = new DateRangeModel(this);
			Object[] dateRange = dateRangeModel.getShiftRanges(this.timeFormat);
			dateRangeModel.close();
			dateRangeNames = (String[]) dateRange[0];
			dateRangeTimes = (long[][]) dateRange[1];
			dateRangeLabels = (String[][]) dateRange[2];
			timeRangeDialog = new SpinnerDialog2<>(this, dateRangeNames, new SpinnerDialog2.SpinnerDialogListener() {

                @Override
				public void onItemSelected(int position) {
					selectDateRange(position, true);
				}
			});
			timeRangeDialog.setWidthRatio(0.35);
			shiftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
					// When the shift filter is not the active one, the dialog opens with nothing
					// highlighted.
					if (!v.isSelected()) {
						timeRangeDialog.setSelectedIndex(-1);
					}
					timeRangeDialog.show();
				}
			});
		} else {
			shiftView.setVisibility(View.GONE);
			filterViews = new View[]{dateFastLayout, startTimeLayout, endTimeLayout};
			dateFastLayout.setBackgroundResource(com.ixsalia.db.R.drawable.pos_report_filter_time_fast_background);
		}

		initFastDates();

		fastDateDialog = new SpinnerDialog2<>(this, fastSelectLabels, new SpinnerDialog2.SpinnerDialogListener() {

            @Override
            public void onItemSelected(int mSelectedIndex) {
                fastDateDialog.setSelectedIndex(mSelectedIndex);
                updateFastDate(dateFastLayout, mSelectedIndex);
                reloadData();
            }
		});
		dateFastLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {TrackViewHelper.trackViewOnClick(v);
				if (!dateFastLayout.isSelected()) {
					fastDateDialog.setSelectedIndex(-1);
				}
				fastDateDialog.show();
			}
		});
		// A request for today before business start becomes yesterday. An index beyond the four
		// presets applies preset 0 first and is then replaced by shift range 0 without a reload,
		// which needs shift ranges to be loaded. For example, passing 4 ends on the first shift.
		if (fastTimeIndex == 0 && startsFromNow) {
			fastTimeIndex = 1;
		}
		boolean isFast = fastTimeIndex < fastStartTimes.length;
		if (!isFast) {
			fastTimeIndex = 0;
		}
		fastDateDialog.setSelectedIndex(fastTimeIndex);
		updateFastDate(dateFastLayout, fastTimeIndex);
		if (!isFast) {
			selectDateRange(0, false);
		}
	}

    public void showProgress(){
        // An existing dialog is reused. The dialog cannot be cancelled, so it stays open until
        // hideProgress runs.
        if(progressDialog==null){
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
            // The reference is dropped, so the next showProgress creates a new dialog.
            progressDialog =null;
        }
    }

	/**
	 * Start and end in decimal milliseconds. It is passed both to buildQuery and to setData.
	 */
	String[] timeRangeParams = null;

	private void updateFastDate(View fastSelectView, int fastSelectIndex) {
		dateFastText.setText(fastSelectLabels[fastSelectIndex]);
		// Marks only the fast-select layout as selected before the preset range is applied.
		updateFilterSelection(fastSelectView);
		setTimeRange(fastStartTimes[fastSelectIndex], fastEndTimes[fastSelectIndex], fastStartLabels[fastSelectIndex], fastEndLabels[fastSelectIndex]);
	}

	/**
	 * The tags store the raw milliseconds. The date dialog callbacks read the unchanged end from
	 * them, so they must be set before any custom range is picked. When both labels begin with the
	 * current year, the first five characters (year and separator) are removed for display.
	 */
	private void setTimeRange(long startTime, long endTime, String startTimeLabel, String endTimeLabel) {
		selectedTimeRange[0] = startTime;
		selectedTimeRange[1] = endTime;
		timeRangeParams = new String[]{String.valueOf(selectedTimeRange[0]), String.valueOf(selectedTimeRange[1])};
		if (startTimeLabel.startsWith("" + currentYear) && endTimeLabel.startsWith("" + currentYear)) {
			startTimeText.setText(startTimeLabel.substring(5));
			endTimeText.setText(endTimeLabel.substring(5));
		} else {
			startTimeText.setText(startTimeLabel);
			endTimeText.setText(endTimeLabel);
		}
		startTimeText.setTag(startTime);
		endTimeText.setTag(endTime);
		logTimeRange();
	}

	/**
	 * rangeIndex indexes dateRangeTimes and dateRangeLabels. reload is false while the filter is
	 * being set up, so that the caller controls the first load.
	 */
	private void selectDateRange(int rangeIndex, boolean reload) {
		timeRangeDialog.setSelectedIndex(rangeIndex);
		updateFilterSelection(shiftView);

		long[] range = dateRangeTimes[rangeIndex];
		String[] labels = dateRangeLabels[rangeIndex];
		setTimeRange(range[0], range[1], labels[0], labels[1]);
		if (reload){
			reloadData();
		}
	}

	/**
	 * Each filter view is selected only if CommonUtil.contains reports it among curViews, and
	 * deselected otherwise.
	 */
	private void updateFilterSelection(View... curViews) {
		for (int index = 0; index < filterViews.length; index++) {
			filterViews[index].setSelected(com.ixsalia.util.CommonUtil.contains(filterViews[index], curViews));
		}
	}

	/**
	 * All instances share one lazily created DateRangeDialog. The callback works out which end
	 * changed by comparing the TextView it receives with startTimeText and endTimeText.
	 */
	class DateRangeClickListener implements android.view.View.OnClickListener {

		private TextView target;

		public DateRangeClickListener(TextView target) {
			this.target = target;
		}

		@Override
		public void onClick(android.view.View v) {TrackViewHelper.trackViewOnClick(v);
			if (dateDialog == null) {
				dateDialog = new DateRangeDialog(OnlineSyncQueueReportActivity.this, timeFormat);
				dateDialog.setCallback(new DateRangeDialog.DateRangeCallback() {
					@Override
					public boolean rejectRange(TextView timeText, String timeTextString, long timeTextTime) {
						long start, end;
						if (timeText == startTimeText) {
							start = timeTextTime;
							end = (Long) endTimeText.getTag();
						} else if (timeText == endTimeText) {
							start = (Long) startTimeText.getTag();
							end = timeTextTime;
						} else {
							return false;
						}

						if (end < start) {
							ToastUtils.INSTANCE.showResource(OnlineSyncQueueReportActivity.this, com.ixsalia.db.R.string.pos_report_time_custom_error);
							return true;
						}
						if (!DatabaseNames.isWithinMonths(DatabaseNames.getYear(start), DatabaseNames.getMonth(start),
								DatabaseNames.getYear(end), DatabaseNames.getMonth(end), 3)) {
							ToastUtils.INSTANCE.showResource(OnlineSyncQueueReportActivity.this, com.ixsalia.db.R.string.select_time_error);
							return true;
						}
						return false;
					}

					@Override
					public void onRangeSet(TextView timeText, String timeTextString, long timeTextTime) {
						long start, end;
						String startText, endText;
						Time startTime = new Time();
						if (timeText == startTimeText) {
							start = timeTextTime;
							end = (Long) endTimeText.getTag();
							startText = timeTextString;
							startTime.set(end);
							endText = startTime.format(timeFormat);
						} else if (timeText == endTimeText) {
							start = (Long) startTimeText.getTag();
							end = timeTextTime;
							startTime.set(start);
							startText = startTime.format(timeFormat);
							endText = timeTextString;
						} else {
							return;
						}

						timeSelectMode = 5;
						updateFilterSelection(dateViews);
						setTimeRange(start, end, startText, endText);
						logTimeRange();
						reloadData();
					}
				});
			}
			dateDialog.showAt(target);
		}
	}

	private void logTimeRange() {
		// Writes the range to the debug log only when debugVersion is set.
		if (RootUrlParameter.debugVersion) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
			com.ixsalia.util.CommonUtil.debugLog((Object) ("选择的开始日期是："  + selectedTimeRange[0] + "," + format.format(new Date(selectedTimeRange[0]))));
			com.ixsalia.util.CommonUtil.debugLog((Object) ("选择的结束日期是："  + selectedTimeRange[1] + "," + format.format(new Date(selectedTimeRange[1]))));
		}
	}

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrackViewHelper.trackViewOnClick(parent, view, position);
            if (position - listView.getHeaderViewsCount() >= 0 && position - listView.getHeaderViewsCount() + 1 > listView.getList().size()) {
            }
        }
    };
}
