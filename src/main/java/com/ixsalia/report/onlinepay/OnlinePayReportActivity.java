/*
 * Shows a paged list of payment orders, filtered by tab, pay type, status, operator and time
 * range, and lets the user open or act on each order. onCreate builds the views, label tables and
 * listeners; onResume rebuilds the date controls, triggers the first load and then sets listLoaded
 * so that later tab clicks reload. Each filter handler writes its choice into the OnlinePayManager
 * presenter. refreshList then passes the presenter's SQL, columns, keys and page size to the
 * FormListView, whose after-load callback switches between the list, the no-data view and the
 * paging footer. Row taps open OnlinePayReportDetailActivity, and the operation cell picks a
 * presenter action from the tab, the status and the row's fields.
 */
package com.ixsalia.report.onlinepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.R;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.TradeRecord;
import com.ixsalia.db.schema.ShopInfoDb;
import com.ixsalia.db.schema.UserDao;
import com.ixsalia.db.cursor.DatabaseNames;
import com.ixsalia.pos.PayTypeSpecific;
import com.ixsalia.entity.ReturnOrderInfoEntity;
import com.ixsalia.main.TimeIntervalSingle;
import com.ixsalia.milestone.PasswordHintPopup;
import com.ixsalia.models.DateRangeModel;
import com.ixsalia.pos.BackupUtil;
import com.ixsalia.pos.hardware.RootUrlParameter;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.DateRangeDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.listview.FormListAdapter;
import com.ixsalia.ui.listview.FormListView;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.ParityChecker;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.numeral.SpanUtil;

import app.pay.config.AppConfig;
import app.stats.LogUploader;
import app.theme.ThemeHelper;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements showToast, showLoading, hideProgress and refresh from OnlinePayView2, and hands
 * itself to OnlinePayManager in onCreate, so the presenter can drive the toast, the spinner and
 * reloads through these methods.
 */
public class OnlinePayReportActivity extends ActivityRoot implements OnlinePayView2 {

    LinearLayout rightLayout;

    Button helpButton;
    Button uploadButton;
    Button detectionButton;
    /**
     * 刷新报表
     */
    public ViewGroup refreshLayout;
    /**
     * 空白占位视图
     */
    public LinearLayout blankViewsLayout;

    /**
     * Created on demand by showLoading and set back to null by hideProgress, so null means no
     * spinner is showing and the next showLoading builds a fresh dialog.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Both popups are built once in initViews, dim the window while shown, and have dismiss
     * listeners that restore full opacity; onDestroy dismisses both.
     */
    PasswordHintPopup payReasonPopup;
    PasswordHintPopup chargeReasonPopup;

    /**
     * 展示类型 0 点餐，1 收款，2 外卖
     */
    private int showType = 0;

    //无数据时的提示
    private View ivNoTransaction;
    private FrameLayout flNoData;

    //支付方式
    SpinnerDialog2 payModeDialog;
    private LinearLayout payModeLayout;
    private TextView payModeText;
    //订单状态
    SpinnerDialog2 orderStatusDialog;
    private LinearLayout orderStatusLayout;
    private TextView orderStatusText;
    /**
     * Label tables filled in setupViews. An index into a table is the position the matching apply
     * method switches on: payTypeNames with applyPayMode, orderStatusNames with applyOrderStatus,
     * payModeNames with applyTakeawayPayType and refundStatusNames with applyRefundStatus.
     */
    private String[] payTypeNames;
    private String[] orderStatusNames;
    private String[] payModeNames;
    private String[] refundStatusNames;


    /**
     * The adapter is created on the first refreshList and reused after that; detectionButton reads
     * its dataList.
     */
    private FormListView listView;
    private FormListAdapter adapter;

    /**
     * Set in initDateViews to the date pattern from DateFormatUtils plus " %H:%M";
     * android.text.format.Time.format uses it for every start and end label.
     */
    protected String timeFormat; //时间格式控制
    // 时间选择
    /**
     * 5 : 自定义时间
     */
    private int timeMode;



    /**
     * applyDateRange overwrites both slots in place and passes this same array to
     * presenter.setDateRange; logTimeRange prints it.
     */
    protected long timeRange[] = new long[]{0, 0}; //报表显示的时间起止

    /**
     * Opens the detail screen for a tapped row. ListView positions count header views, and
     * initViews adds one, so the row index is position minus getHeaderViewsCount(); the bounds
     * check skips the header and anything past the last row, such as the paging footer. Example:
     * with one header, position 0 is ignored and position 3 reads list entry 2.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                                final int position, long id) {
                TrackViewHelper.trackViewOnClick(adapterView, view, position);
                if (position - listView.getHeaderViewsCount() >= 0 && (position - listView.getHeaderViewsCount() + 1) <= listView.getList().size()) {
                    Intent intent = new Intent();
                    intent.setClass(OnlinePayReportActivity.this, OnlinePayReportDetailActivity.class);
                    Bundle bundle = new Bundle();
                    Map<String, String> map = listView.getList().get(position - listView.getHeaderViewsCount());
                    bundle.putString("sOrderNo", map.get("sOrderNo"));
                    bundle.putString("sStatusText", presenter.getStatusText(CommonUtil.parseInt(map.get("nStatus"))));
                    // A parent pay type equal to 10006 gets the pos_paytype_vip label; any other
                    // value, blank included, uses PayTypeSpecific's name for nPayType. getView
                    // applies the same rule, so the list and the detail screen agree.
                    final String nPayParentType = map.get("nPayParentType");
                    bundle.putString("sPayType", !StringUtils.isBlank(nPayParentType) &&
                            nPayParentType.equals(String.valueOf(10006)) ?
                            OnlinePayReportActivity.this.getString(R.string.pos_paytype_vip)
                            : OnlinePayReportActivity.this.getString(PayTypeSpecific.getPayTypeName(CommonUtil.parseInt(map.get("nPayType")))));
                    bundle.putInt("nPayType", CommonUtil.parseInt(map.get("nPayType")));
                    bundle.putInt("nStatus", CommonUtil.parseInt(map.get("nStatus")));
                    bundle.putLong("nDateTime", CommonUtil.parseLong(map.get("nDateTime")));
                    bundle.putString("fAmount", StringUtils.formatLimitedWith(StringUtils.instance.toPlainString2(map.get("fAmount")), 9999, OnlinePayReportActivity.this, "2"));
                    // The operator name is looked up from ShopInfoDb by nUserID on each tap, and
                    // the helper is closed straight after.
                    ShopInfoDb shopInfoDb = new ShopInfoDb(OnlinePayReportActivity.this);
                    String userName = shopInfoDb.getUserName(map.get("nUserID"));
                    shopInfoDb.close();
                    bundle.putString("sUserName", userName);
                    // A non-blank tempType on the row replaces the current tab as the detail
                    // screen's showType.
                    String tempType = map.get("tempType");
                    if (!StringUtils.isBlank(tempType)) {
                        bundle.putString("showType", tempType);
                    } else {
                        bundle.putString("showType", String.valueOf(showType));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
        }
    };

    /**
     * Set once in setupViews; applyDateRange compares labels with it to decide whether to drop the
     * year.
     */
    protected int currentYear;
    private OnlinePayManager presenter;

    @Override
    public void showToast(String message) {
        ToastUtils.instance.showText(message);
    }

    /**
     * Also called from the list's after-load callback and from both backup outcomes, so it has to
     * work when no dialog is showing.
     */
    @Override
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Step order matters. The presenter must exist before setListeners, because initUserSelector,
     * applyUser and updateClearVisibility call it. setupViews must fill payTypeNames before
     * setListeners, because updateClearVisibility reads payTypeNames[0].
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
        // ui_titlebar to become the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(com.ixsalia.vip.R.layout.activity_online_pay_report);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.ui_titlebar);

        CommonUtil.initActivity(this);

        presenter = new OnlinePayManager(this, this);
        initViews();
        setupViews();
        setListeners();
    }

    /**
     * Finds views, builds the two explanation popups and the list header, and on first launch
     * schedules the pay explanation. The early return near the end ends the method once the
     * first-show flag is cleared, so any step that must always run has to go before it.
     */
    private void initViews() {
        Spanned spanned = getStyledText(com.ixsalia.diamond.R.string.pay_reason);
        // The pay popup also shows a contact image; the charge popup built below has no image and
        // gets different size arguments.
        payReasonPopup = new PasswordHintPopup(this, spanned, 410, 550, R.drawable.wallpaper_background_dialog);
        payReasonPopup.getImageView()
                .setVisibility(View.VISIBLE);
        payReasonPopup.getImageView()
                .setBackgroundDrawable(getResources().getDrawable(com.ixsalia.vip.R.drawable.contact_customer_service_pay));
        payReasonPopup.setAnimationStyle(R.style.PopupAnimation);
        // Showing a popup sets window alpha to 0.7; this listener sets it back to 1 on any
        // dismissal, including the one in onDestroy.
        payReasonPopup.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
        });

        spanned = getStyledText(com.ixsalia.diamond.R.string.pay_charge_reason);
        chargeReasonPopup = new PasswordHintPopup(this, spanned, 220, 550, R.drawable.wallpaper_background_dialog);
        chargeReasonPopup.setAnimationStyle(R.style.PopupAnimation);
        chargeReasonPopup.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);
        });

        ((TextView) findViewById(R.id.ui_titlebar_txt)).setText(com.ixsalia.diamond.R.string.pos_report_onlinepay_title);
        helpButton = findViewById(R.id.ui_titlebar_help_btn2);
        helpButton.setVisibility(View.VISIBLE);
        uploadButton = findViewById(R.id.ui_titlebar_help_btn3);
        uploadButton.setText(com.ixsalia.diamond.R.string.one_click_upload);
        uploadButton.setVisibility(View.VISIBLE);
        detectionButton = findViewById(R.id.ui_titlebar_help_btn);
        rightLayout = findViewById(R.id.layout_right);
        rightLayout.setVisibility(View.VISIBLE);
        refreshLayout = (ViewGroup)findViewById(com.ixsalia.diamond.R.id.llRefresh);
        blankViewsLayout = (LinearLayout)findViewById(com.ixsalia.diamond.R.id.ll_blank_views);

        ((TextView) findViewById(R.id.tv_report_lab)).setText(com.ixsalia.diamond.R.string.payment_type);
        findViewById(R.id.select_product).setVisibility(View.GONE);

        listView = findViewById(com.ixsalia.diamond.R.id.lvReport);
        listView.setIsTransaction(true);
        listView.setNeedCopyParams(false);

        ivNoTransaction = findViewById(R.id.pos_report_nodata_image_l);
        flNoData = findViewById(com.ixsalia.diamond.R.id.no_data);


        payModeLayout = findViewById(R.id.pay_mode_l);
        payModeText = findViewById(R.id.pay_mode);


        orderStatusLayout = findViewById(R.id.order_status_mode_l);
        orderStatusText = findViewById(R.id.order_status_mode);
        orderStatusLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.select_pay_sales).setVisibility(View.GONE);  //隐藏勾选框
        ((TextView)(findViewById(R.id.tv_select_able))).setText(getString(com.ixsalia.diamond.R.string.pos_member_report_type));

        findViewById(R.id.select_pay_sales).setVisibility(View.GONE);  //隐藏勾选框
        ((TextView)(findViewById(R.id.tv_second_type))).setText(R.string.pos_member_report_child_type);

        selectUserLayout = findViewById(R.id.select_user);
        userText = findViewById(R.id.user);

        clearLayout = findViewById(R.id.clear);

        // refreshList toggles this view's visibility from the parity of the row count.
        firstBlankItem = findViewById(com.ixsalia.diamond.R.id.first_blank_item);
        // This header becomes the ListView's header view, which is why itemClickListener subtracts
        // getHeaderViewsCount().
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(OnlinePayReportActivity.this).inflate(
                com.ixsalia.vip.R.layout.item_onlinepay_report_header, null);
        // 处理“时间”的文字
        TextView tvDate = (TextView) headerLayout.findViewById(com.ixsalia.eleme.R.id.tvDate);
        tvDate.setText(com.ixsalia.diamond.R.string.report_time_title);
        tvDate = (TextView) headerLayout.findViewById(com.ixsalia.vip.R.id.tvOrderNo);
        tvDate.setText(com.ixsalia.diamond.R.string.report_orderno_title);
        // 处理支付类型的文字
        tvDate = (TextView) headerLayout.findViewById(com.ixsalia.vip.R.id.tvPayType);
        tvDate.setText(com.ixsalia.diamond.R.string.report_paytype_title);
        // 处理帐単状态的文字
        tvDate = (TextView) headerLayout.findViewById(com.ixsalia.vip.R.id.tvStatus);
        tvDate.setText(com.ixsalia.diamond.R.string.report_status_title);
        // 处理金额的文字
        tvDate = (TextView) headerLayout.findViewById(com.ixsalia.eleme.R.id.tvAmount);
        tvDate.setText(com.ixsalia.diamond.R.string.report_transaction_amount_title);
        // 处理“操作”的文字
        tvDate = (TextView) headerLayout.findViewById(com.ixsalia.vip.R.id.tvOperation);
        tvDate.setText(com.ixsalia.diamond.R.string.report_operation_title);
        listView.addHeaderView(headerLayout);



        // 首次进入时显示支付说明
        RootApplication.getInstance2();
        // The pay explanation appears automatically only while the stored first-show flag is set.
        // The flag is cleared before the popup is posted, so the popup shows at most once.
        if (!RootApplication.getDbHelper().isFirstShowPayReason()) {
            return;
        }
        RootApplication.getInstance2();
        RootApplication.getDbHelper().setFirstShowPayReason(false);
        // Posting defers showAsDropDown until after the current layout pass, when helpButton is
        // attached and can act as the anchor.
        helpButton.post(() -> showPayReasonPopup());

    }

    /**
     * Returns false here. If it returned true, ShowTypeClickListener would still switch showType
     * and reset filters, but would skip marking the tab and refreshing.
     */
    protected boolean isSelectionLocked() {
        return false;
    }

    /**
     * One listener per tab. v is the full tab array shared by every listener, so a click can
     * deselect the sibling tabs.
     */
    class ShowTypeClickListener implements View.OnClickListener {
        private View v[];
        private int type;

        public ShowTypeClickListener(int type, View[] v) {
            this.type = type;
            this.v = v;
        }

        @Override
        public void onClick(View clickedView) {
            TrackViewHelper.trackViewOnClick(clickedView);
            // reset is true only when the tab actually changes. Clicking the current tab again,
            // including the default-tab click from setupShowTypes while showType is still 0, keeps
            // the filters.
            boolean reset = showType != type;
            showType = type;
            if (reset) {
                // 判断是否首次用收款
                if (showType == StringUtils.toInt("1")) {
                    RootApplication.getInstance2();
                    if (RootApplication.getDbHelper().isFirstShowChargeReason()) {
                        RootApplication.getInstance2();
                        RootApplication.getDbHelper().setFirstShowChargeReason(false);
                        helpButton.post(() -> showChargeReasonPopup());
                    }
                }

                // resetFilters also discards both filter dialogs, so they are rebuilt with the
                // label tables of the new tab.
                resetFilters();
            }
            if(isSelectionLocked()) return;
            for (View view : v) {
                view.setSelected(view == clickedView);
            }
            // listLoaded becomes true only at the end of onResume, after initDateViews has set a
            // range. The default-tab click made during onCreate therefore selects the tab without
            // running a query.
            if (listLoaded){
                presenter.setSearchText(String.valueOf(showType));
                refresh();
            }
        }
    }

    /**
     * 日期的監听器
     */
    class DateClickListener implements View.OnClickListener {
        /**
         * The start or end time label for this listener's row; the shared dialog is anchored to
         * it.
         */
        private TextView textView;

        public DateClickListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            // One DateRangeDialog serves both the start and end rows and is created on the first
            // click. Its callbacks tell the two sides apart by comparing the passed TextView with
            // startTimeText and endTimeText.
            if (dateRangeDialog == null) {
                dateRangeDialog = new DateRangeDialog(OnlinePayReportActivity.this,
                        timeFormat);
                dateRangeDialog
                        .setCallback(new DateRangeDialog.DateRangeCallback() {

                            @Override
                            public void onRangeSet(TextView textView, String timeShow,
                                             long time) {
                                long start, end;
                                String startTimeShow, endTimeShow;
                                Time t = new Time();
                                // Only the edited side comes from the dialog. The other bound is
                                // read back from the Long tag that applyDateRange stored on its
                                // label and is reformatted with timeFormat, because the visible
                                // label may have lost its year.
                                if (textView == startTimeText) {
                                    start = time;
                                    startTimeShow = timeShow;
                                    end = (Long) endTimeText.getTag();
                                    t.set(end);
                                    endTimeShow = t.format(timeFormat);
                                } else if (textView == endTimeText) {
                                    end = time;
                                    endTimeShow = timeShow;
                                    start = (Long) startTimeText.getTag();
                                    t.set(start);
                                    startTimeShow = t.format(timeFormat);
                                } else {
                                    return;
                                }
                                // timeMode 5 marks a custom range. updateSelected(timeViews)
                                // selects both time rows and deselects the quick-date and range
                                // rows; the range is then applied, logged and reloaded.
                                timeMode = 5;
                                updateSelected(timeViews);
                                applyDateRange(start, end, startTimeShow,
                                        endTimeShow);
                                logTimeRange();
                                refresh();
                            }

                            // Returning true refuses the pick. The same tag lookup supplies the
                            // unchanged bound. An end before the start is refused with a toast, as
                            // is any pair whose year and month DatabaseNames.isWithinMonths does
                            // not accept for a span of 3. A TextView that matches neither label
                            // returns false and is accepted.
                            @Override
                            public boolean rejectRange(TextView textView, String timeshow,
                                             long time) {
                                long start, end;
                                if (textView == startTimeText) {
                                    start = time;
                                    end = (Long) endTimeText.getTag();
                                } else if (textView == endTimeText) {
                                    end = time;
                                    start = (Long) startTimeText.getTag();
                                } else {
                                    return false;
                                }
                                if (end < start) {
                                    ToastUtils.instance.showResource(OnlinePayReportActivity.this,
                                            R.string.pos_report_time_custom_error);
                                    return true;
                                } else if (!DatabaseNames.isWithinMonths(DatabaseNames.getYear(start),
                                        DatabaseNames.getMonth(start), DatabaseNames.getYear(end),
                                        DatabaseNames.getMonth(end), 3)) {
                                    ToastUtils.instance.showResource(OnlinePayReportActivity.this,
                                            R.string.select_time_error);
                                    return true;
                                }
                                return false;
                            }
                        });
            }
            dateRangeDialog.showAt(textView);
        }
    }


    /**
     * Parallel arrays from DateRangeModel.getDateRanges: dialog names, [start, end] millis pairs
     * and [start, end] labels. All three share the dialog position that selectRange receives.
     */
    private String[] rangeNames;
    private long[][] rangeBounds;
    private String[][] rangeLabels;
    private SpinnerDialog2 rangeDialog;
    private View dateShiftView;

    /** 自定义日期选择对话框 */
    private DateRangeDialog dateRangeDialog;
    private View fastDateLayout; //日期段控件的视图快捷
    private TextView fastDateText;
    /**
     * timeViews holds the start and end rows. filterViews lists every date control whose selected
     * state updateSelected rewrites; dateShiftView is left out when initDateViews gets validRange
     * false.
     */
    private View[] timeViews;
    private View[] filterViews;
    private TextView startTimeText;
    private TextView endTimeText;
    private String[] fastDateNames;
    /** 快捷选择时间：开始时间 */
    private long[] fastDateStarts;
    /** 快捷选择时间：结束时间 */
    private long[] fastDateEnds;
    /** 快捷选择时间：开始时间文本 */
    private String[] fastDateStartLabels;
    /** 快捷选择时间：结束时间文本 */
    private String[] fastDateEndLabels;
    /** 日期段的快捷选择列表 */
    private SpinnerDialog2 fastDateDialog;
    /** 当前时间是否在天点之前 */
    private boolean beforeDayStart;


    /**
     * The two clear calls empty the order-number sets that buildOrderEntity adds to, so entries
     * recorded on this screen are removed when it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        payReasonPopup.dismiss();
        chargeReasonPopup.dismiss();
        TimeIntervalSingle.INSTANCE.clearIgnoreSettlementOrderNo();
        TimeIntervalSingle.INSTANCE.clearIgnoreTakeOrderNo();
    }

    /**
     * Reads an HTML string resource and replaces every literal color="red" attribute with the hex
     * of the themed caveat_text_color. Html.fromHtml then parses the result, so highlighted words
     * follow the theme.
     */
    private Spanned getStyledText(int id) {
        return Html.fromHtml(
                getString(id).replace("color=\"red\"", "color=\"" + com.ixsalia.util.HexColor.fromColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.caveat_text_color)) + "\""));
    }

    /**
     * Dims the window to 0.7 alpha and shows the popup below helpButton, moved 260dp to the left;
     * the dismiss listener set in initViews removes the dimming.
     */
    private void showPayReasonPopup() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        payReasonPopup.showAsDropDown(helpButton, -DisplayUtil.instance.dpToPx(OnlinePayReportActivity.this, 260.0F), 0);
    }

    private void showChargeReasonPopup() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        chargeReasonPopup.showAsDropDown(helpButton, -DisplayUtil.instance.dpToPx(OnlinePayReportActivity.this, 260.0F), 0);
    }

    /**
     * 设置支付方式button的点击事件
     *
     * @param position
     */
    private void applyPayMode(int position) {

        // Pay filter for tabs other than takeaway. It does nothing until a tap on payModeLayout
        // has built payModeDialog, and resetFilters clears that dialog again. Position 0 restores
        // the presenter's own full id and type lists. Positions 1 to 12 each set a single pay id
        // with type 0, except position 10, which sets id 0 with parent type 10006, the value rows
        // use for the VIP label.
        if (payModeDialog == null) {
            return;
        }
        switch (position) {
            case 0:
                presenter.setSelectedIds(presenter.getSelectedIds());
                presenter.setSelectedTypes(presenter.getTypeIds());
                break;
            case 1:
                presenter.setSelectedIds(new Integer[]{8});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 2:
                presenter.setSelectedIds(new Integer[]{5});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 3:
                presenter.setSelectedIds(new Integer[]{0});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 4:
                presenter.setSelectedIds(new Integer[]{1});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 5:
                presenter.setSelectedIds(new Integer[]{9});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 6:
                presenter.setSelectedIds(new Integer[]{10});
                presenter.setSelectedTypes(new Integer[]{0});

                break;
            case 7:
                presenter.setSelectedIds(new Integer[]{11});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 8:
                presenter.setSelectedIds(new Integer[]{14});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 9:
                presenter.setSelectedIds(new Integer[]{15});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 10:
                presenter.setSelectedIds(new Integer[]{0});
                presenter.setSelectedTypes(new Integer[]{10006});
                break;
            case 11:
                presenter.setSelectedIds(new Integer[]{18});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            case 12:
                presenter.setSelectedIds(new Integer[]{19});
                presenter.setSelectedTypes(new Integer[]{0});
                break;
            default:
                break;
        }
        // position must be a valid payTypeNames index, 0 to 12, because the label comes from that
        // table; the dialog index is then synced and the list reloaded.
        payModeText.setText(payTypeNames[position]);
        payModeDialog.setSelectedIndex(position);
        refresh();
        updateClearVisibility();
    }

    /**
     * 设置订单状态的点击事件
     *
     * @param position
     */
    private void applyOrderStatus(int position) {
        // Uses the same dialog guard as applyPayMode. Position 0 restores presenter.getStatusIds()
        // through setPayIds, and other positions set a single status value through setPayIds. The
        // label is orderStatusNames[position], so position must index that table.
        if (orderStatusDialog == null) {
            return;
        }
        switch (position) {
            case 0:
                presenter.setPayIds(presenter.getStatusIds());
                break;
            case 1:
                presenter.setPayIds(new Integer[]{1});
                break;
            case 2:
                presenter.setPayIds(new Integer[]{-1});
                break;
            case 3:
                presenter.setPayIds(new Integer[]{0});
                break;
            case 4:
                presenter.setPayIds(new Integer[]{-2});
                break;
            case 5:
                presenter.setPayIds(new Integer[]{-4});
                break;
            case 6:
                presenter.setPayIds(new Integer[]{-6});
                break;
            case 7:
                presenter.setPayIds(new Integer[]{7});
                break;

            case 8:
                presenter.setPayIds(new Integer[]{-9});
                break;
            case 9:
                presenter.setPayIds(new Integer[]{8});
                break;

            case 10:
                presenter.setPayIds(new Integer[]{-10});
            default:
                break;
        }
        orderStatusText.setText(orderStatusNames[position]);
        orderStatusDialog.setSelectedIndex(position);
        refresh();
        updateClearVisibility();
    }

    private void applyRefundStatus(int position) {
        // Takeaway counterpart of applyOrderStatus. It shares orderStatusDialog and
        // orderStatusText but writes through setStatusIds. Position 0 restores
        // presenter.getPayIds(), and positions 1 to 5 set the single values 2 to 6; labels come
        // from refundStatusNames.
        if (orderStatusDialog == null) {
            return;
        }
        switch (position) {
            case 0:
                presenter.setStatusIds(presenter.getPayIds());
                break;
            case 1:
                presenter.setStatusIds(new Integer[]{2});
                break;
            case 2:
                presenter.setStatusIds(new Integer[]{3});
                break;
            case 3:
                presenter.setStatusIds(new Integer[]{4});
                break;
            case 4:
                presenter.setStatusIds(new Integer[]{5});
                break;
            case 5:
                presenter.setStatusIds(new Integer[]{6});
                break;
            default:
                break;
        }
        orderStatusText.setText(refundStatusNames[position]);
        orderStatusDialog.setSelectedIndex(position);
        refresh();
        updateClearVisibility();
    }

    /**
     * The clear control is hidden only when presenter.getDateRange() returns "0" and the pay label
     * still reads payTypeNames[0]. payModeNames[0] uses the same pay_type_all string, so the
     * takeaway "all" choice also counts as the default. Order status and user are not checked.
     */
    private void updateClearVisibility() {
        if ("0".equals(presenter.getDateRange())
            && payTypeNames[0].equals(payModeText.getText().toString().trim())) {
            clearLayout.setVisibility(View.GONE);
        } else {
            clearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复成默认值
     */
    private void clearFilters() {
        // Resets pay and status with the handler pair for the current tab. Each handler returns
        // early while its dialog is null, and otherwise refreshes itself, before the final refresh
        // here. The user filter is reset only when isAuthorized() is false, because an authorized
        // user stays fixed to their own id.
        if (showType == StringUtils.toInt("2")) {
            applyTakeawayPayType(0);
            applyRefundStatus(0);
        } else {
            applyPayMode(0);
            applyOrderStatus(0);
        }
        if (!isAuthorized()) {
            applyUser(0);
        }
        refresh();
    }

    /**
     * Parallel arrays built in initUserSelector: index 0 is the "all users" entry with id 0, and
     * index i+1 holds the i-th user returned by UserDao.
     */
    private String userNames[];// 用户名
    private long userIds[];
    private SpinnerDialog2 userDialog;
    private TextView userText;
    private LinearLayout selectUserLayout;
    private LinearLayout clearLayout;
    /**
     * Returns the index of the db helper's current user id when isAuthorized() is true, and 0
     * ("all") otherwise; an id missing from userIds also gives 0. Each call creates and releases
     * its own AuthChecker.
     */
    private int findUserIndex() {
        if (!isAuthorized()) {
            return 0;
        }
        final long currentUserId = CommonUtil.parseLong(RootApplication.getDbHelper().getUserId());
        for (int i = 0; i < userIds.length; i++) {
            if (userIds[i] == currentUserId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 初始化用户选择器
     */
    private void initUserSelector() {
        selectUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                userDialog.show();
            }
        });

        // userCount is one more than the number of user rows so that slot 0 can hold the "all"
        // entry. Long.parseLong throws NumberFormatException on a missing or non-numeric id.
        final UserDao userDao = new UserDao(this);
        ArrayList<HashMap<String, String>> users = userDao.getUsers();
        final int userCount = users.size() + 1;
        userIds = new long[userCount];
        userIds[0] = 0;
        userNames = new String[userCount];
        userNames[0] = getString(com.ixsalia.util.R.string.pos_report_transaction_user_all);

        String[] userNamesText = new String[userCount];
        userNamesText[0] = getString(com.ixsalia.util.R.string.pos_report_transaction_user_all);
        for (int i = 1; i < userCount; i++) {
            HashMap<String, String> user = users.get(i - 1);
            userIds[i] = Long.parseLong(user.get("id"));
            String phone = user.get("phone");
            String nickname = user.get("name");
            // userNames holds the short name shown on the filter label, while userNamesText is
            // what the picker lists. The picker shows the phone alone when the nickname is blank
            // or equals the phone, and otherwise phone, two spaces, nickname. Example: nickname
            // "Ann" with phone "555" lists as "555  Ann" and labels as "Ann".
            if (nickname == null || nickname.length() == 0) {
                nickname = phone;
                userNames[i] = nickname;
                userNamesText[i] = nickname;
            } else if (nickname.equals(phone)) {
                userNames[i] = nickname;
                userNamesText[i] = phone;
            } else {
                userNames[i] = nickname;
                userNamesText[i] = phone + "  " + nickname;
            }
        }
        userDao.close();

        // userDialog must exist before the applyUser call below, because applyUser returns early
        // while it is null.
        userDialog = new SpinnerDialog2<>(this, userNamesText, new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onConfirm(boolean isPositive) {
                DialogCallbacks.dispatchResult(this, isPositive);
            }

            @Override
            public void onItemSelected(int position) {
                applyUser(position);
                refresh();
            }
        });

        applyUser(findUserIndex());
        // An authorized user cannot open the picker: the layout stops taking clicks and its text
        // switches to the enable_text_color theme color.
        if (isAuthorized()){
            selectUserLayout.setClickable(false);
            ThemeHelper.setThemedTextColor(getApplicationContext(), userText, R.color.enable_text_color);
        }
    }

    /**
     * 显示用户
     *
     * @param position
     */
    private void applyUser(int position) {
        // Does nothing until initUserSelector has built userDialog. Otherwise it syncs the dialog
        // index and label and passes the user id as text to presenter.setFilterText, with "0"
        // meaning all users. It does not refresh, so callers that need a reload call refresh
        // themselves.
        if (userDialog == null) {
            return;
        }
        userDialog.setSelectedIndex(position);
        userText.setText(userNames[position]);
        presenter.setFilterText(String.valueOf(this.userIds[position]));
        updateClearVisibility();
    }

    /**
     * 设置外卖支付类型
     */
    private void applyTakeawayPayType(int position) {
        // Pay filter for the takeaway tab, labelled from payModeNames and guarded by the same
        // dialog check. Position 0 restores presenter.getFilterIds(). Position 1 sets ids {6, 4,
        // 16} when AppConfig.isWepayEnabled() is true and {6} otherwise, and position 2 sets {4}.
        if (payModeDialog == null) {
            return;
        }
        switch (position) {
            case 0:
                presenter.setSelectedIds(presenter.getFilterIds());
                break;
            case 1:
                boolean isEnableWepay = AppConfig.getInstance().isWepayEnabled();
                if (isEnableWepay) {
                    presenter.setSelectedIds(new Integer[]{6, 4, 16});
                } else {
                    presenter.setSelectedIds(new Integer[]{6});
                }
                break;
            case 2:
                presenter.setSelectedIds(new Integer[]{4});
                break;
            default:
                break;
        }
        payModeText.setText(payModeNames[position]);
        payModeDialog.setSelectedIndex(position);
        refresh();
        updateClearVisibility();
    }

    /**
     * Creates an AuthChecker on every call and releases it in finally, so the release also runs if
     * checkAuth throws.
     */
    private boolean isAuthorized() {
        AuthChecker authChecker = new AuthChecker(this);
        try {
            return authChecker.checkAuth();
        } finally {
            authChecker.release();
        }
    }

    /**
     * 恢复成默认值
     */
    private void resetFilters() {
        // Called on a tab change. It sets the pay and status filters for the new tab directly on
        // the presenter, without calling the apply methods, so nothing reloads here;
        // ShowTypeClickListener refreshes afterwards once listLoaded is true.
        if (showType == StringUtils.toInt("2")) {
            presenter.setSelectedIds(presenter.getFilterIds());
            payModeText.setText(payModeNames[0]);

            presenter.setStatusIds(presenter.getPayIds());
            orderStatusText.setText(refundStatusNames[0]);
        } else {
            //初始化赋值
            presenter.setSelectedIds(presenter.getSelectedIds());
            payModeText.setText(payTypeNames[0]);

            presenter.setPayIds(presenter.getStatusIds());
            orderStatusText.setText(orderStatusNames[0]);
        }

        // Nulling both dialogs makes the next tap on each layout rebuild it from the label table
        // that matches the new showType, with index 0 selected.
        if (payModeDialog != null) {
            payModeDialog = null;
        }
        if (orderStatusDialog != null) {
            orderStatusDialog = null;
        }

        // The user filter returns to the default index from findUserIndex, the same way
        // initUserSelector sets it.
        final int index = findUserIndex();
        userText.setText(userNames[index]);
        presenter.setFilterText(String.valueOf(this.userIds[index]));

        if (userDialog != null) {
            userDialog.setSelectedIndex(index);
        }
        updateClearVisibility();
    }

    /**
     * Fills the four label tables. A label's position is the position its apply method switches
     * on, so inserting or reordering labels changes which filter value is sent.
     */
    private void setupViews() {
        Time now = new Time();
        now.setToNow();
        currentYear = now.year;
        payTypeNames = new String[] {
                    getString(R.string.pay_type_all),
                    getString(com.ixsalia.vip.R.string.pay_wechat_qrcode),
                    getString(com.ixsalia.vip.R.string.pay_wechat_barcode),
                    getString(com.ixsalia.vip.R.string.pay_alipay_qrcode),
                    getString(com.ixsalia.vip.R.string.pay_alipay_barcode),
                    getString(com.ixsalia.util.R.string.pos_sweep_code_payment),
                    getString(com.ixsalia.vip.R.string.pay_union_qrcode),
                    getString(com.ixsalia.util.R.string.pay_union_barcode),
                    getString(com.ixsalia.vip.R.string.pay_letiancheng_qrcode),
                    getString(com.ixsalia.util.R.string.pay_letiancheng_barcode),
                    getString(R.string.pos_paytype_vip),
                    getString(com.ixsalia.vip.R.string.pay_ecny_qrcode),
                    getString(com.ixsalia.util.R.string.pay_ecny_barcode)
            };

        orderStatusNames = new String[] {
                    getString(R.string.pay_type_all),
                    getString(R.string.pay_status_success),
                    getString(R.string.pay_status_fail),
                    getString(R.string.pay_status_pending_title),
                    getString(R.string.pay_status_timeout_title),
                    getString(R.string.pay_status_other_error_title),
                    getString(R.string.pos_alipay_TRADE_CLOSED),
                    getString(com.ixsalia.diamond.R.string.pos_takeaway_settle_success),
                    getString(com.ixsalia.diamond.R.string.pos_takeaway_settle_fail)
            };

        // When this boolean resource is true, the takeaway pay table has only two entries, so the
        // dialog built from it offers positions 0 and 1.
        if (getResources().getBoolean(R.bool.pos_switch_letiancheng)) {
            payModeNames = new String[] {
                    getString(R.string.pay_type_all),
                    getString(com.ixsalia.vip.R.string.pay_wechat_network)
            };
        } else {
            payModeNames = new String[] {
                    getString(R.string.pay_type_all),
                    getString(com.ixsalia.vip.R.string.pay_wechat_network),
                    getString(com.ixsalia.vip.R.string.pos_paytype_online_alipay)
            };
        }
        refundStatusNames = new String[] {
                    getString(R.string.pay_type_all),
                    getString(com.ixsalia.diamond.R.string.request_a_rejection),
                    getString(com.ixsalia.diamond.R.string.request_a_refund),
                    getString(com.ixsalia.diamond.R.string.query_refund),
                    getString(com.ixsalia.diamond.R.string.refund_successfully),
                    getString(com.ixsalia.diamond.R.string.rejected_successfully)
            };


        // Both filter labels start on the "all" entry, matching the presenter's initial filters.
        payModeText.setText(payTypeNames[0]);
        orderStatusText.setText(orderStatusNames[0]);
    }

    /**
     * 选择支付方式
     */
    public void onPayModeSelected(final int position) {
        // Routes a pay-mode pick: showType 2 uses the takeaway table and handler, and any other
        // type uses the general ones, matching the table the dialog was built from.
        if (showType == StringUtils.toInt("2")) {
            applyTakeawayPayType(position);
        } else {
            applyPayMode(position);
        }
    }

    /**
     * 选择订单状态
     */
    public void onOrderStatusSelected(final int position) {

        // Routes a status pick the same way: refund statuses on the takeaway tab, order statuses
        // elsewhere.
        if (showType == StringUtils.toInt("2")) {
            applyRefundStatus(position);
        } else {
            applyOrderStatus(position);
        }
    }

    private void setListeners() {
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                refresh();
            }
        });

        // initUserSelector runs here, after the presenter exists, because it ends by pushing the
        // default user into the presenter.
        initUserSelector();

        // The no-transaction image stays only when the show_all_mobile_version resource is true.
        if (!getActivity().getResources().getBoolean(R.bool.show_all_mobile_version)) {
            ivNoTransaction.setVisibility(View.GONE);
        }
        // 查询完成的事件
        listView.setOnAfterLoadListener((count, resultCode) -> {
            hideProgress();
            if (resultCode == 0) {
                if (count == 0) {
                    flNoData.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    listView.hideFooterView(); //最后隐藏分页尾巴
                    listView.setVisibility(View.GONE);
                    blankViewsLayout.setVisibility(View.GONE);

                } else if (count > 0 && count < 10) {
                    listView.hideFooterView(); //最后隐藏分页尾巴
                    blankViewsLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    flNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);

                } else if (count >= 10) {
                    listView.showFooterView(); //显示分页尾巴
                    listView.setVisibility(View.VISIBLE);
                    blankViewsLayout.setVisibility(View.GONE);
                    flNoData.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }

            }

        });


        listView.setOnItemClickListener(itemClickListener);

        // The pay-mode dialog is built lazily from the table for the current tab, with
        // OtherPayLayout as its listener and index 0 selected. It is kept until resetFilters
        // clears it.
        payModeLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (payModeDialog == null) {
                payModeDialog = new SpinnerDialog2<>(
                        OnlinePayReportActivity.this, showType == StringUtils.toInt("2") ? payModeNames : payTypeNames, new OtherPayLayout(OnlinePayReportActivity.this));
                payModeDialog.setSelectedIndex(0);
            }
            payModeDialog.show();
        });

        // The status dialog follows the same lazy pattern, using refundStatusNames on the takeaway
        // tab, orderStatusNames elsewhere, and PaySettingView as its listener.
        orderStatusLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (orderStatusDialog == null) {
                orderStatusDialog = new SpinnerDialog2<>(
                        OnlinePayReportActivity.this,
                        showType == StringUtils.toInt("2") ? refundStatusNames : orderStatusNames,
                        new PaySettingView(OnlinePayReportActivity.this));
                orderStatusDialog.setSelectedIndex(0);
            }
            orderStatusDialog.show();

        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                clearFilters();
            }
        });
        // Three tabs with types 0, 1 and 2, default 0. setupShowTypes clicks the default tab right
        // away, which leaves the filters alone and does not load because listLoaded is still
        // false.
        setupShowTypes(new String[] {getString(com.ixsalia.diamond.R.string.pos_order_source_eat), getString(R.string.charge), getString(com.ixsalia.diamond.R.string.takeway)}
                ,new int[] { StringUtils.toInt("0"),StringUtils.toInt("1"),StringUtils.toInt("2")},StringUtils.toInt("0"));

        helpButton.setText(com.ixsalia.diamond.R.string.titlebar_help);
        // Help shows the charge explanation on tab type 1 and the pay explanation on every other
        // tab.
        helpButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (showType == StringUtils.toInt("1")){
                showChargeReasonPopup();
            } else {
                showPayReasonPopup();
            }

        });

        uploadButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showLoading();
            // performBackup runs on the io scheduler and its result is handled on the main thread.
            // Success and failure toasts use the result's message when it is not blank and a fixed
            // resource string otherwise; a thrown error falls back to the failure string the same
            // way.
            Single.fromCallable(() -> BackupUtil.instance.performBackup())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        hideProgress();
                        if (result.isSuccess()) {
                            ToastUtils.instance
                                    .showText(StringUtils.isBlank(result.getMessage())
                                            ? RootApplication.getAppContext().getString(com.ixsalia.diamond.R.string.pos_backup_send_suc) : result.getMessage());
                        } else {
                            ToastUtils.instance
                                    .showText(StringUtils.isBlank(result.getMessage())
                                            ? RootApplication.getAppContext().getString(com.ixsalia.diamond.R.string.pos_backup_send_fail) : result.getMessage());
                        }
                    }, e -> {
                        hideProgress();
                        ToastUtils.instance.showText(StringUtils.isBlank(e.getMessage())
                                ? RootApplication.getAppContext().getString(com.ixsalia.diamond.R.string.pos_backup_send_fail) : e.getMessage());
                    });
        });

        detectionButton.setText(com.ixsalia.diamond.R.string.one_click_detection);
        detectionButton.setVisibility(View.VISIBLE);
        detectionButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Passes the rows the adapter currently holds, together with the tab type, to
            // presenter.checkOrders. The adapter is first created by the refresh in onResume.
            List<Map<String, String>> list = adapter.dataList;
            presenter.checkOrders(list, showType);
        });

    }

    /**
     * Runs on every return to the screen. After presenter.release(), the date controls and quick
     * ranges are rebuilt from the current time, so "today" moves forward, and the list reloads.
     * listLoaded is set last, so tab clicks can refresh only from here on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.release();
        initDateViews(0, true);
        refresh();
        listLoaded=true;
    }

    @Override
    public void refresh() {
        refreshList();
    }

    protected void hideHint(View showTypeL) {
        showTypeL.findViewById(R.id.ivReport_hint).setVisibility(View.GONE);
    }


    /**
     * Fills the tab TextViews in show_type_group and, when more than three names are given, in
     * show_type_group2 too. Unused slots are hidden in the first group but left visible in the
     * second. Each used slot gets a ShowTypeClickListener that shares the full view array. The
     * slot whose type equals typeDefault is passed to performClick, and a null names array hides
     * the whole tab row.
     */
    protected void setupShowTypes(final String showTypeNames[], int showTypes[],int typeDefault) {
        final View showTypeL = findViewById(R.id.show_type_l);
        if (showTypeNames == null) {
            showTypeL.setVisibility(View.GONE);
        } else {
            hideHint(showTypeL);
            ViewGroup group1 = (ViewGroup) findViewById(R.id.show_type_group);
            ViewGroup group2 = (ViewGroup) findViewById(R.id.show_type_group2);
            final View showTypeNameViews[];
            // Example: with five names, indexes below group1.getChildCount() take group1's
            // children and the rest take group2's child at i - group1.getChildCount().
            if (showTypeNames.length > 3) {
                showTypeNameViews = new View[group1.getChildCount() + group2.getChildCount()];
                group2.setVisibility(View.VISIBLE);
            } else {
                group2.setVisibility(View.GONE);
                showTypeNameViews = new View[group1.getChildCount()];
            }
            TextView selectedShowType = null;
            for (int i = 0; i < showTypeNameViews.length; i++) {
                TextView showTypeNameView;
                ViewGroup showTypeNameGroup;
                if (i < group1.getChildCount()) {
                    showTypeNameView = (TextView) group1.getChildAt(i);
                    showTypeNameGroup = group1;
                } else {
                    showTypeNameView = (TextView) group2.getChildAt(i - group1
                            .getChildCount());
                    showTypeNameGroup = group2;
                }
                showTypeNameViews[i] = showTypeNameView;
                if (i >= showTypeNames.length) {
                    if (showTypeNameGroup == group1) {
                        showTypeNameView.setVisibility(View.GONE);
                    } else {
                        showTypeNameView.setVisibility(View.VISIBLE);
                    }
                    continue;
                }
                showTypeNameView.setText(showTypeNames[i]);
                showTypeNameView.setOnClickListener(new ShowTypeClickListener(showTypes[i], showTypeNameViews));
                if (showTypes[i] == typeDefault) {
                    selectedShowType = showTypeNameView;
                }
            }
            if (selectedShowType != null) {
                performClick(selectedShowType);
            }
        }
    }

    /**
     * 默认快捷时间段
     *
     * @param fastDateDefault 默认快捷时间段，如果默认时间段不可用，则取0
     * @param validRange      是否有效日期段显示
     */
    protected void initDateViews(int fastDateDefault, boolean validRange) {
        // Called from every onResume. Each start, end and quick-range label below is formatted
        // with this pattern.
        timeFormat = DateFormatUtils.getDatePattern(Time.class) + " %H:%M"; // 时间格式

        View dateViews = findViewById(R.id.date_l);

        fastDateLayout = dateViews.findViewById(R.id.date_fast_l);
        fastDateText = (TextView) fastDateLayout.findViewById(R.id.date_fast);
        View timeStartLayout = dateViews.findViewById(R.id.time_start_l);
        startTimeText = (TextView) timeStartLayout.findViewById(R.id.time_start);
        // Each time row gets its own DateClickListener bound to its label, so the shared dialog
        // knows which bound is being edited.
        timeStartLayout.setOnClickListener(new OnlinePayReportActivity.DateClickListener(startTimeText));
        View timeEndLayout = dateViews.findViewById(R.id.time_end_l);
        endTimeText = (TextView) timeEndLayout.findViewById(R.id.time_end);
        timeEndLayout.setOnClickListener(new OnlinePayReportActivity.DateClickListener(endTimeText));

        timeViews = new View[]{timeStartLayout, timeEndLayout};
        dateShiftView = dateViews.findViewById(R.id.date_shift);
        // 日期时间段
        if (validRange) {
            // With validRange, the range-shift row joins filterViews and gets its own dialog built
            // from DateRangeModel; the model is closed right after it is read.
            filterViews = new View[]{fastDateLayout,
                    dateShiftView, timeStartLayout,
                    timeEndLayout};
            DateRangeModel model = new DateRangeModel(this);
            Object dateLabels[] = model.getDateRanges(timeFormat);
            model.close();
            // getDateRanges returns an Object[] holding names, [start, end] millis pairs and
            // [start, end] labels, cast here in that order.
            rangeNames = (String[]) dateLabels[0];
            rangeBounds = (long[][]) dateLabels[1];
            rangeLabels = (String[][]) dateLabels[2];
            rangeDialog = new SpinnerDialog2<>(this, rangeNames, new SpinnerDialog2.SpinnerDialogListener() {
                        @Override
                        public void onItemSelected(int position) {
                            selectRange(position, true);
                        }

                        @Override
                        public void onConfirm(boolean isPositive) {
                            DialogCallbacks.dispatchResult(this, isPositive);
                        }
                    });
            rangeDialog.setWidthRatio(0.35);
            dateShiftView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackViewHelper.trackViewOnClick(v);
                            // When the range row is not the selected control, index -1 keeps the
                            // dialog from showing an old pick as current.
                            if (!v.isSelected()) {
                                rangeDialog.setSelectedIndex(-1);
                            }
                            rangeDialog.show();
                        }
                    });
        } else {
            // Without validRange the shift row is hidden and the quick-date row gets the
            // pos_round_fifth_state_item_background drawable.
            dateShiftView.setVisibility(View.GONE);
            filterViews = new View[]{fastDateLayout, timeStartLayout,
                    timeEndLayout};
            ThemeHelper.setThemedBackground(
                    getApplicationContext(),
                    fastDateLayout,
                    R.drawable.pos_round_fifth_state_item_background);
        }
        // initFastDates must run first, because the dialog below is built from fastDateNames and
        // the default check reads fastDateStarts and beforeDayStart.
        initFastDates();// 初始化快捷日期段

        fastDateDialog = new SpinnerDialog2<>(
                this,
                this.fastDateNames,
                new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onConfirm(boolean isPositive) {
                        DialogCallbacks.dispatchResult(this, isPositive);
                    }

                    @Override
                    public void onItemSelected(int position) {
                        fastDateDialog.setSelectedIndex(position);
                        bindFastDate(fastDateLayout, position);
                        refresh();
                    }
                });
        fastDateLayout.setOnClickListener(new OnlinePayReportActivity.FastDateClickListener());
        if (fastDateDefault == 0 && beforeDayStart) {
            fastDateDefault = 1;// 如果是在天点之前，默认选择昨天
        }
        // fastDateStarts always holds 4 entries, so a default of 4 or more is out of range. It
        // falls back to index 0 and, after today is bound, selectRange(0, false) replaces it with
        // the first DateRangeModel range, which reads the rangeDialog and rangeBounds built in the
        // validRange branch.
        boolean hasFastDate = fastDateDefault < fastDateStarts.length;
        if (!hasFastDate) {
            fastDateDefault = 0;// 如果指定的快捷时间段无效，则取0
        }
        fastDateDialog.setSelectedIndex(fastDateDefault);
        // bindFastDate applies the range without reloading; onResume calls refresh after this
        // returns.
        bindFastDate(fastDateLayout, fastDateDefault);
        if (!hasFastDate) {
            selectRange(0, false); // 如果是无效，则取0
        }
    }

    /**
     * 初始化快捷日期段
     */
    public void initFastDates() {
        // Builds four quick ranges (today, yesterday, a week and this month) around a business day
        // whose bounds come from AppConfiguration's day-to-day time. The string is split on '-'
        // and ':' into start hour tp, start minute ti, end hour fp and end minute fi; without
        // exactly four parts the defaults 0:00 to 23:59 stay. Example: "06:00-05:59" gives tp=6,
        // ti=0, fp=5, fi=59.
        String dayToDayTime = AppConfiguration.getInstance().getDayToDayTime();
        int tp = 0;
        int fp = 23;
        int fi = 59;
        int ti = 0;
        if (!StringUtils.isBlank(dayToDayTime) && dayToDayTime.contains("-")) {
            String dayToDayTimeIndex[] = dayToDayTime.replace("-", ":")
                    .split(":");
            if (dayToDayTimeIndex.length == 4) {
                tp = StringUtils.toInt(dayToDayTimeIndex[0]);
                ti = StringUtils.toInt(dayToDayTimeIndex[1]);
                fp = StringUtils.toInt(dayToDayTimeIndex[2]);
                fi = StringUtils.toInt(dayToDayTimeIndex[3]);
                Time t = new Time();
                t.setToNow();
                int currentPeriod = t.hour;
                // 当前时间是否在营业日开始之前
                this.beforeDayStart = currentPeriod < tp || (currentPeriod == tp && t.minute < ti);
            }
        }

        this.fastDateNames = new String[4];
        this.fastDateStarts = new long[4];
        this.fastDateEnds = new long[4];
        this.fastDateStartLabels = new String[4];
        this.fastDateEndLabels = new String[4];
        Time t = new Time();
        int dateNum = 0;
        this.fastDateNames[dateNum] = getString(R.string.pos_report_fastSelect_today);
        t.setToNow();
        // Time.set(second, minute, hour, monthDay, month, year) with zeros gives today's local
        // midnight, and normalize(false) returns it in millis.
        t.set(0, 0, 0, t.monthDay, t.month, t.year);
        long now = t.normalize(false);
        // 营业日的结束时间
        long dayEnd = (DateFormatUtils.isSameDayRange(tp, ti,
                fp, fi) ? now : (now + 86400000L)) + fp
                * 60 * 60 * 1000 + fi * 60 * 1000;
        now = dayEnd;
        // Today's end is never earlier than the current time, so the range always reaches the
        // present even after the configured end has passed.
        if (now < System.currentTimeMillis()) {
            now = System.currentTimeMillis();
        }
        this.fastDateEnds[dateNum] = now;
        t.set(now);
        this.fastDateEndLabels[dateNum] = t.format(timeFormat);
        t.setToNow();
        // This places today's start at tp:ti on today's date; from here on, now holds that start
        // instead of the end.
        t.set(0, ti, tp, t.monthDay, t.month, t.year);
        now = t.normalize(false);
        this.fastDateStarts[dateNum] = now;
        this.fastDateStartLabels[dateNum] = t.format(timeFormat);
        dateNum++;
        this.fastDateNames[dateNum] = getString(R.string.pos_report_fastSelect_yesterday);
        // Before the business day starts, yesterday's business day is still running, so its end is
        // the current time; otherwise it ends one day before today's end. Either way it starts
        // exactly one day before today's start.
        t.set(this.beforeDayStart ? System.currentTimeMillis()
                : (dayEnd - 86400000L));
        this.fastDateEnds[dateNum] = t.normalize(false);
        this.fastDateEndLabels[dateNum] = t.format(timeFormat);
        t.set(now - 86400000L);
        this.fastDateStarts[dateNum] = t.normalize(false);
        this.fastDateStartLabels[dateNum] = t.format(timeFormat);
        dateNum++;
        t.set(0, 0, 0, t.monthDay, t.month, t.year); // 下面将改变日期，先规范化
        this.fastDateNames[dateNum] = getString(R.string.pos_report_fastSelect_oneWeek);
        this.fastDateEnds[dateNum] = this.fastDateEnds[0];
        this.fastDateEndLabels[dateNum] = this.fastDateEndLabels[0];
        // t holds yesterday's start, reset above to that day's midnight, so going back five days
        // gives midnight six days before today. The week range therefore runs from there to
        // today's end; normalize handles a day-of-month below 1.
        t.monthDay -= 5;
        this.fastDateStarts[dateNum] = t.normalize(false);
        this.fastDateStartLabels[dateNum] = t.format(timeFormat);
        dateNum++;
        this.fastDateNames[dateNum] = getString(R.string.pos_report_fastSelect_thisMonth);
        this.fastDateEnds[dateNum] = this.fastDateEnds[0];
        this.fastDateEndLabels[dateNum] = this.fastDateEndLabels[0];
        // The month range starts at midnight on day 1 of the month that contains today's start and
        // shares today's end.
        t.set(now);
        t.set(0, 0, 0, t.monthDay, t.month, t.year); // 下面将改变日期，先规范化
        t.monthDay = 1;
        this.fastDateStarts[dateNum] = t.normalize(false);
        this.fastDateStartLabels[dateNum] = t.format(timeFormat);
    }

    /**
     * 固定时间段
     *
     * @param fastDate
     * @param dateNums
     */
    private void bindFastDate(View fastDate, int dateNums) {
        // Shows the quick range's name, makes the quick-date row the only selected control, and
        // applies its stored millis and labels. It does not reload: the dialog callback refreshes
        // itself, and initDateViews relies on onResume.
        this.fastDateText.setText(this.fastDateNames[dateNums]);
        updateSelected(fastDate);
        applyDateRange(this.fastDateStarts[dateNums], this.fastDateEnds[dateNums],
                this.fastDateStartLabels[dateNums], this.fastDateEndLabels[dateNums]);
    }

    /**
     *
     * @param index
     * @param refresh
     */
    private void selectRange(int index, boolean refresh) {
        // Applies entry index of the DateRangeModel ranges and makes the shift row the only
        // selected control. refresh is false for the fallback in initDateViews, because onResume
        // reloads afterwards.
        this.rangeDialog.setSelectedIndex(index);
        updateSelected(dateShiftView);
        long times[] = rangeBounds[index];
        String dates[] = rangeLabels[index];
        applyDateRange(times[0], times[1], dates[0], dates[1]);
        if (refresh) {
            refresh();
        }
    }

    /**
     * 设置selected属性，设置了的selected属性的选中view，没设置的非选中view
     *
     * @param selecteds selected属性的view数组
     * @see View#isSelected()
     */
    private void updateSelected(View... selecteds) {
        // Each filterViews entry ends up selected exactly when it appears in the arguments, so
        // passing one view deselects every other date control.
        for (int i = 0; i < filterViews.length; i++) {
            filterViews[i]
                    .setSelected(CommonUtil.contains(filterViews[i], selecteds));
        }
    }

    private void applyDateRange(long start, long end, String startLabel,
                                String endLabel) {
        // The shared timeRange array is filled in place and handed to the presenter. The raw
        // millis also go into the labels' tags, which DateClickListener reads back for the bound
        // that is not being edited.
        timeRange[0] = start;
        timeRange[1] = end;
        presenter.setDateRange(timeRange);

        // When both labels begin with currentYear, substring(5) drops the four-digit year and the
        // character after it, giving shorter text for a same-year range; a range across years
        // keeps both years.
        if (startLabel.startsWith(currentYear + "")
                && endLabel.startsWith(currentYear + "")) {
            startLabel = startLabel.substring(5);
            endLabel = endLabel.substring(5);
        }
        startTimeText.setText(startLabel);
        endTimeText.setText(endLabel);
        startTimeText.setTag(start);
        endTimeText.setTag(end);
        logTimeRange();
    }

    /**
     * 固定时间段
     */
    class FastDateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            // When a custom or shift range is active, index -1 leaves no quick range marked in the
            // dialog.
            if (!fastDateLayout.isSelected()) {
                fastDateDialog.setSelectedIndex(-1);
            }
            fastDateDialog.show();
        }
    }

    /**
     * 打印选择的时间
     */
    private void logTimeRange() {
        // Runs only when RootUrlParameter.debugVersion is true, and logs each bound as raw millis
        // plus a millisecond-precision date.
        if (RootUrlParameter.debugVersion) {
            SimpleDateFormat f = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS");
            CommonUtil.log((Object) ("选择的开始日期是：" + timeRange[0] + ","
                    + f.format(new Date(timeRange[0]))));
            CommonUtil.log((Object) ("选择的结束日期是：" + timeRange[1] + ","
                    + f.format(new Date(timeRange[1]))));
        }
    }

    private View firstBlankItem;
    private void refreshList() {
        // Shows the spinner, which the after-load callback hides again, and resets the list with
        // initData. One adapter is reused across refreshes and its data swapped with updateList.
        // setData then receives the presenter's SQL, column names, field keys and page size, so
        // every filter must be on the presenter before refresh is called.
        showLoading();
        final String[] fieldArray = presenter.getReportData().keys.split(",");
        listView.initData();
        // firstBlankItem is hidden for an odd row count and shown for an even one, counted right
        // after initData.
        if (ParityChecker.instance.isOdd(listView.getList().size())) {
            firstBlankItem.setVisibility(View.GONE);
        } else {
            firstBlankItem.setVisibility(View.VISIBLE);
        }


        if (adapter == null) {
            adapter = new FormListAdapter(OnlinePayReportActivity.this,
                    listView.getList(), listView) {

                class ViewHolder {
                    TextView orderNoText; //单号
                    TextView payTypeText;  //支付方式
                    TextView statusText;  //状态
                    TextView amountText; //金额
                    TextView operationText;//操作
                    TextView dateText; //时间
                    View background;
                }

                // A single holder field is shared across calls. Each getView reassigns it, either
                // to a new holder or to the recycled view's tag, so it always belongs to the row
                // being bound.
                ViewHolder holder;

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final View view;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        LayoutInflater mInflater= (LayoutInflater) OnlinePayReportActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = mInflater.inflate(com.ixsalia.vip.R.layout.item_onlinepay_report,null);

                        holder.orderNoText = view.findViewById(com.ixsalia.vip.R.id.tvOrderNo);
                        holder.payTypeText = view.findViewById(com.ixsalia.vip.R.id.tvPayType);
                        holder.statusText = view.findViewById(com.ixsalia.vip.R.id.tvStatus);
                        holder.amountText = view.findViewById(com.ixsalia.eleme.R.id.tvAmount);
                        holder.operationText = view.findViewById(com.ixsalia.vip.R.id.tvOperation);
                        holder.dateText = view.findViewById(com.ixsalia.eleme.R.id.tvDate);
                        holder.background = view.findViewById(com.ixsalia.eleme.R.id.bg);
                        view.setTag(holder);

                    } else {
                        view = convertView;
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // The operation listener is set on every bind, replacing the one left by the
                    // row this view showed before, and it captures this call's position.
                    holder.operationText.setOnClickListener(postprocessor -> {
                        TrackViewHelper.trackViewOnClick(postprocessor);
                        onOrderClicked(adapter.dataList.get(position));
                    });

                    final Map<String, String> data = dataList
                            .get(position);
                    // All text colors come from presenter.getStatusTextColor for the row's status,
                    // except the status cell, which uses getStatusColor.
                    final int status = CommonUtil.parseInt(data
                            .get("nStatus")); //订单状态
                    holder.orderNoText.setText(data.get("sOrderNo") + ""); //显示订单号
                    holder.orderNoText.setTextColor(presenter.getStatusTextColor(status));

                    holder.amountText.setText(StringUtils.formatLimitedWith(StringUtils.instance.toPlainString2(data
                                    .get("fAmount") + ""), 9999,
                            OnlinePayReportActivity.this, "2"));//显示金额
                    holder.amountText.setTextColor(presenter.getStatusTextColor(status));

                    // 非终态且本机发起的订单可查询
                    if (opensDetailOnly(status, data)) {
                        // This label has to match onOrderClicked, which opens only the detail for
                        // the same rows; both decide through opensDetailOnly.
                        holder.operationText.setText(R.string.operation_detail); //显示操作
                    } else {
                        holder.operationText.setText(R.string.operation_check);
                    }
                    // Same 10006 parent-type rule as itemClickListener, so the label here matches
                    // the detail screen.
                    String nPayParentType = data.get("nPayParentType");
                    if (!StringUtils.isBlank(nPayParentType) &&
                            nPayParentType.equals(String.valueOf(10006))) {
                        holder.payTypeText.setText(R.string.pos_paytype_vip);
                    } else {
                        holder.payTypeText.setText(PayTypeSpecific.getPayTypeName(CommonUtil.parseInt(data.get("nPayType")))); //显示支付类型
                    }

                    holder.payTypeText.setTextColor(presenter.getStatusTextColor(status));

                    holder.statusText.setText(presenter.getStatusText(status)); //显示状态
                    holder.statusText.setTextColor(presenter.getStatusColor(status));

                    holder.dateText.setText(DateFormatUtils.formatDateTime(data.get("nDateTime") + "", OnlinePayReportActivity.this));//显示时间
                    holder.dateText.setTextColor(presenter.getStatusTextColor(status));

                    // Even positions set the background to activated, giving alternating rows. The
                    // last row gets pos_down_fourth_state_item_background and every other row
                    // pos_updown_fourth_state_item_background.
                    final boolean even = ParityChecker.instance.isEven(position);
                    holder.background.setActivated(even);

                    if (position == getCount() - 1) {
                        ThemeHelper.setThemedBackground(
                                getApplicationContext(),
                                holder.background,
                                R.drawable.pos_down_fourth_state_item_background);
                    } else {
                        ThemeHelper.setThemedBackground(
                                getApplicationContext(),
                                holder.background,
                                R.drawable.pos_updown_fourth_state_item_background);
                    }
                    return view;
                }
            };

        } else {
            adapter.updateList(listView.getList());
        }
        listView.setAdapter(adapter);
        // Starts the query. The page size comes from the presenter's settings, and the after-load
        // listener set in setListeners receives the outcome.
        listView.setData(this, presenter.getReportData().sql,
                presenter.getReportData().columns.split(","),
                fieldArray, presenter.settings.getPageSize());

    }

    /**
     * Picks the action for a row's operation cell. On the takeaway tab, status 6 opens the detail
     * and any other status builds a record for presenter.settleTakeOrder. Rows with tempType "3"
     * open the detail at status 7 and otherwise start presenter.queryPayStatusAsync. All other
     * rows are handled in the final branch.
     */
    private void onOrderClicked(Map<String, String> item) {
        if (showType == StringUtils.toInt("2")) {
            if (CommonUtil.parseInt(item.get("nStatus")) != 6) {
                TradeRecord takeOrderEntity = buildOrderEntity(item);
                presenter.settleTakeOrder(takeOrderEntity);
            } else {
                openDetailActivity(item);
            }
        } else if (item.containsKey("tempType") && item.get("tempType").equals("3")) {
            if (CommonUtil.parseInt(item.get("nStatus")) != 7 ) {
                TradeRecord verifyEntity = buildOrderEntity(item);
                presenter.queryPayStatusAsync(verifyEntity);
            } else {
                openDetailActivity(item);
            }
        } else {
            final int status = CommonUtil.parseInt(item.get("nStatus"));
            // The rows labelled as detail in getView only open their detail, so tapping such a row
            // never starts a query.
            if (opensDetailOnly(status, item)) {
                openDetailActivity(item);
            } else {
                if (status == 4 || status == -8) {
                    //退货
                    if ("5".equals(item.get("tempType"))) {
                        // Cancel and refund receive the status, order number and time in a
                        // ReturnOrderInfoEntity rather than a TradeRecord, so they bypass
                        // buildOrderEntity and its ignore lists.
                        int status1 = status;
                        String orderNo = item.get("sOrderNo");
                        long dateTime = StringUtils.toLong(item.get("nDateTime"));
                        presenter.cancelSettlement(new ReturnOrderInfoEntity(status1, orderNo, dateTime));
                    } else {
                        int status1 = status;
                        String orderNo = item.get("sOrderNo");
                        long dateTime = StringUtils.toLong(item.get("nDateTime"));
                        presenter.refundOnlineOrder(new ReturnOrderInfoEntity(status1, orderNo, dateTime));
                    }
                } else {
                        TradeRecord statusEntity = buildOrderEntity(item);
                        presenter.startStatusQuery(statusEntity);
                    }
                }
            }
    }


    /**
     * Rows in status 1, 5, 8 or -11, and rows another device started, can only show their detail;
     * getView labels them so and onOrderClicked opens the detail for them.
     */
    private static boolean opensDetailOnly(int status, Map<String, String> row) {
        // A row whose sSpareField1 is missing never equals the device id, so it counts as started
        // on another device.
        return status == 1 || status == 5 || status == 8 || status == -11
                || !LogUploader.getDeviceId().equals(row.get("sSpareField1"));
    }

    /**
     * Unlike itemClickListener, always labels the pay type by nPayType and sends the current tab
     * as showType. On tab type 1 it adds isReceive, true when nSpareField2 parses to 1.
     */
    private void openDetailActivity(Map<String, String> map) {
        Intent intent = new Intent();
        intent.setClass(this, OnlinePayReportDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sOrderNo", map.get("sOrderNo"));
        bundle.putString("sStatusText", presenter.getStatusText(CommonUtil.parseInt(map.get("nStatus"))));
        bundle.putString("sPayType", getString(PayTypeSpecific.getPayTypeName(CommonUtil.parseInt(map.get("nPayType")))));
        bundle.putInt("nStatus", CommonUtil.parseInt(map.get("nStatus")));
        bundle.putLong("nDateTime", CommonUtil.parseLong(map.get("nDateTime")));
        bundle.putString("fAmount", StringUtils.formatLimitedWith(StringUtils.instance.toPlainString2(map.get("fAmount")), 9999, this, "2"));

        ShopInfoDb shopInfoDb = new ShopInfoDb(this);
        String userName = shopInfoDb.getUserName(map.get("nUserID"));
        shopInfoDb.close();

        bundle.putString("sUserName", userName);
        bundle.putString("showType", String.valueOf(showType));
        if(showType == StringUtils.toInt("1")){
            //收款
            bundle.putBoolean("isReceive", StringUtils.toInt(map.get("nSpareField2")) == 1);
        }
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Packs a row into a TradeRecord: the order number as title, the amount string as remark,
     * nDateTime as update time and nPayType as create time. Before that, tab type 0 adds the order
     * number to the settlement ignore list, and any type other than 0, 1 and 4 adds it to the
     * take-order list; onDestroy clears both.
     */
    private TradeRecord buildOrderEntity(Map<String, String> item) {
        final TradeRecord.Builder builder;
        String sOrderNo = item.get("sOrderNo");
        if (showType == StringUtils.toInt("0")) {
            TimeIntervalSingle.INSTANCE.addIgnoreSettlementOrderNo(sOrderNo);
            builder = new TradeRecord.Builder<>();
        } else if (showType == StringUtils.toInt("1")) {
            builder = new TradeRecord.Builder<>();
        } else if (showType == StringUtils.toInt("4")){
            builder = new TradeRecord.Builder<>();
        } else {
            TimeIntervalSingle.INSTANCE.addIgnoreTakeOrderNo(sOrderNo);
            builder = new TradeRecord.Builder<>();
        }

        builder.setTitle(sOrderNo);
        builder.setRemark(item.get("fAmount"));
        builder.setUpdateTime(CommonUtil.parseLong(item.get("nDateTime")));
        builder.setCreateTime((long) CommonUtil.parseInt(item.get("nPayType")));

        return builder.build();
    }

    @Override
    public void showLoading() {
        // Reuses the current dialog or creates one after hideProgress has nulled it.
        // setCancelable(false) stops the user from closing it, so only hideProgress does.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }


    /**
     * False until the first onResume finishes; ShowTypeClickListener reloads only when it is true.
     */
    boolean listLoaded=false;
}
