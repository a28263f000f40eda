/*
 * Builds the cash summary report for a CashSummaryView: loadData(condition) stores the condition,
 * resets per-load state and checks the time range, then reload() clears the per-load containers
 * and fetches the summary on an IO thread through CashSummaryRepository, handling the reply on the
 * Android main thread. Each payTypeRank entry with a non-zero amount becomes a PayTypeItem, which
 * fillPayDetails fills with consumption and member-charge children while adding each entry's net
 * to payTypeSummaries by order source. Overview figures fill the amount fields, and a three-value
 * summaryData array, chosen by condition type, goes to the view with the rows. A view must be set
 * and loadData(condition) called before reload(); exportReport writes the rows, via toMapList, as
 * a two-column table.
 */
package com.ixsalia.report.models.cashsummaryreport;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.cursor.DatabaseNames;
import com.ixsalia.db.entity.PayType;
import com.ixsalia.diamond.R;
import com.ixsalia.entity.OrderType;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.util.ThreadUtil;
import com.ixsalia.report.models.ExportableReport;
import com.ixsalia.report.models.PayTypeItem;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportListener;
import com.ixsalia.report.models.ReportRow;
import com.ixsalia.report.models.ReportSection;
import com.ixsalia.report.models.ReportTable;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.ApiClient;
import com.ixsalia.util.network.model.LqkResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import app.jaldevia.TrackLogger;
import app.core.pay.OnlinePayTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金流水报表
 */
public class CashSummaryReport extends ReportUtils implements ReportListener, ExportableReport {

    /**
     * Answers summary queries; its fetchSummary runs inside the Observable built by the private
     * loadData, never on the main thread.
     */
    private CashSummaryRepository dataSource;
    /**
     * dispose() clears it, which cancels a fetch whose reply has not been handled yet.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Copied from the condition in loadData(condition) and read only through the getters.
     */
    private long startTime, endTime;
    private CashSummaryView view;
    private ReportCondition condition;
    /**
     * Keyed by order source code. reload() replaces it with an empty map, and fillPayDetails adds
     * each detail entry's net out minus in to it, so it must be non-null before a reply is parsed.
     */
    public HashMap<Integer, OrderSourceSummary> payTypeSummaries;
    /**
     * Only setReportMode edits this list, and it is null after loadData(condition) until reload()
     * runs. The parse loop fills a local list of the same name, not this field. createPayTypeItem
     * reads this field's size for one account's color.
     */
    private ArrayList<PayTypeItem> items;
    /**
     * Rows last given to the view. It is null before the first reply and empty after a failed
     * result or an error.
     */
    private ArrayList<PayTypeItem> resultItems;
    /**
     * Both special items are reset to null by loadData(condition). setReportMode moves them into
     * items at index 0. The parse loop's primaryItem is a local variable, not this field.
     */
    @Nullable
    public PayTypeItem primaryItem;
    @Nullable
    private PayTypeItem secondaryItem;

    /**
     * Colors for top-level rows, cycled by pickPaletteColor, so the seventh index wraps back to
     * the first value.
     */
    public final int[] paletteColors = new int[]{
            -2140854, -22444, -5139752, -10508568,
            -10565014, -5384986};
    /**
     * Thirteen colors for child rows, cycled by pickPieColor.
     */
    public static final int[] PIE_COLORS = new int[]{
            -2140854, -22444, -9843340, -9325331,
            -3566125, -10497569, -12503, -1213011,
            -7085675, -3878029, -12341009, -222653,
            -492420};

    /**
     * Set by setReportMode. exportReport uses summaryData[1] when it is 1 and summaryData[2] for
     * any other value.
     */
    private int reportMode = 1;
    /**
     * When true, loadData(condition) uses user id 0 instead of the configured current user.
     */
    private boolean localOnly = false;
    /**
     * Overview figures from the last successful reply. A failed result or an error leaves the
     * previous values in place. The discount is stored negated.
     */
    private double discountAmount = 0.0;
    private double consumeAmount = 0.0;
    private double chargeAmount = 0.0;
    private double giftAmount = 0.0;
    private double totalOrders = 0.0;
    private double productQty = 0.0;
    private double incomeAmount = 0.0;

    //导出文本时支付表格行名称的列名
    public static final String EXPORT_NAME_TITLE = RootApplication.getInstance2().getString(R.string.pos_report_cashsummary_export_name);
    //导出文本时支付表格行金额的列名
    public static final String EXPORT_AMOUNT_TITLE = RootApplication.getInstance2().getString(R.string.pos_report_cashsummary_export_amount);


    /**
     * Creates the repository and the subscription container only; no fetch starts until
     * loadData(condition) and reload() are called.
     */
    public CashSummaryReport(Context c, boolean localOnly) {
        super(c);

        dataSource = new CashSummaryRepository(context, this, localOnly);
        disposables = new io.reactivex.disposables.CompositeDisposable();

        this.localOnly = localOnly;
    }

    public CashSummaryReport(Context c) {
        this(c, false);
    }

    @NonNull
    public String getTitle() {
        return context.getString(R.string.pos_report_cashsummary);
    }

    protected double[] createEmptyData() {
        return new double[0];
    }

    @Override
    public double[] getSummaryValues() {
        // summaryData is null from loadData(condition) until a reply arrives, so callers get an
        // empty array in that window instead of null.
        return summaryData != null ? summaryData : createEmptyData();
    }


    /**
     * The index is taken modulo the table length, so 15 gives 15 % 13 = 2, the third color. A
     * negative index would be out of bounds.
     */
    public static int pickPieColor(int index) {
        return PIE_COLORS[index % PIE_COLORS.length];
    }


    public void reload() {
        // Fresh containers for each reload keep totals from an earlier reply from being added to
        // again.
        payTypeSummaries = new HashMap<>();
        items = new ArrayList<>();

        loadData();
    }

    /**
     * The blocking fetch runs on an IO thread and the parsing runs on the main thread, where the
     * view can be touched. The subscription is kept so dispose() can cancel it.
     */
    private void loadData() {
        disposables.add(
                Observable.create((ObservableOnSubscribe<LqkResponse>) emitter -> {
                    // condition comes from the last loadData(condition) call. The fetcher reports
                    // failures as an unsuccessful response rather than an error signal.
                    emitter.onNext(dataSource.fetchSummary(condition));
                    emitter.onComplete();
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                .subscribe((io.reactivex.functions.Consumer<LqkResponse>) response -> {
                    if (response.isResult()) {
                        // The message holds the JSON body that the API copied from the reply's
                        // info field.
                        JSONObject jsonObject = new JSONObject(response.getMessage());

                        JSONArray array = jsonObject.getJSONArray("payTypeRank");
                        int length = array.length();

                        // Order counts are summed before the zero-amount filter, so skipped pay
                        // types still count toward the total.
                        double totalOrderCount = 0.0;

                        ArrayList<PayTypeItem> items = new ArrayList<>();
                        for (int i = 0; i < length; i ++) {
                            JSONObject entity = array.getJSONObject(i);

                            //金额为0的收款方式直接过滤掉
                            double amount = parseAmount(entity.getString("amt"));
                            totalOrderCount += parseAmount(entity.getString("orderCount"));
                            if (amount == 0.0) {
                                continue;
                            }
                            // Parses the already-parsed amount again through its string form,
                            // keeping it at the formatter's precision.
                            amount = parseAmount("" + amount);
                            long accountId = StringUtils.toLong(entity.getString("accountId"));
                            // The color index is the position in the JSON array, not in the
                            // filtered list, so skipped rows still advance the palette. For
                            // example, if entry 1 is skipped, entry 2 still gets the third color.
                            PayTypeItem primaryItem = createPayTypeItem(accountId, entity.getString("accountName"), amount, pickPaletteColor(i));

                            // fillPayDetails catches its own exceptions, so an item with a
                            // malformed detail string is still added, with whatever was filled
                            // before the failure.
                            fillPayDetails(primaryItem, entity.getString("detail"), accountId, amount);

                            items.add(primaryItem);
                        }

                        JSONObject memberOverview = jsonObject.getJSONObject("memberOverview");
                        JSONObject saleOverview = jsonObject.getJSONObject("saleOverview");
                        // Stored negated so the discount reads as a deduction.
                        discountAmount = -parseAmount(saleOverview.getString("discountAmt"));
                        consumeAmount = parseAmount(memberOverview.getString("consumeAmount"));
                        chargeAmount = parseAmount(memberOverview.getString("chargeAmount"));
                        giftAmount = parseAmount(memberOverview.getString("giftAmount"));
                        // The value is parsed but not stored. A missing key still throws, and
                        // RxJava then routes the reply to the error handler below.
                        parseAmount(memberOverview.getString("cardConsumeAmt"));
                        totalOrders = parseAmount(saleOverview.getString("totalOrders"));
                        productQty = parseAmount(saleOverview.getString("productQty"));

                        // Type 2 yields order count, 0 and charge amount. Type 1 yields product
                        // quantity, total orders and income. Any other type yields product
                        // quantity, sale income and turnover, in that order.
                        if (condition.getType() == 2) {
                            incomeAmount = parseAmount(memberOverview.getString("chargeAmount"));
                            summaryData = new double[]{totalOrderCount, 0, incomeAmount};
                        } else if (condition.getType() == 1) {
                            incomeAmount = parseAmount(saleOverview.getString("incomeAmt"));
                            summaryData = new double[]{productQty, totalOrders, incomeAmount};
                        } else {
                            productQty = parseAmount(saleOverview.getString("productQty"));
                            double amount = parseAmount(saleOverview.getString("incomeAmt"));
                            incomeAmount = parseAmount(jsonObject.getString("turnover"));
                            summaryData = new double[]{productQty, amount, incomeAmount};
                        }

                        // Rows are published only after all parsing succeeds, so a parse failure
                        // leaves the previous rows until the error handler replaces them.
                        resultItems = items;
                        view.showData(resultItems, summaryData, this);
                    } else {
                        // The view gets a null summary, while summaryData still holds three zeros,
                        // so getSummaryValues and exportReport keep working.
                        summaryData = new double[]{0, 0, 0};
                        resultItems = new ArrayList<>();
                        view.showData(resultItems, null, this);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    TrackLogger.INSTANCE.logThrowable(throwable);

                    // On error the state is reset the same way as on a failed response; the
                    // empty data is shown last, so the view doesn't stay loading.
                    summaryData = new double[] {0, 0, 0};
                    resultItems = new ArrayList<>();
                    view.showLoading();
                    view.showData(resultItems, null, this);
                })
        );
    }

    public ArrayList<PayTypeItem> getResultItems() {
        return resultItems;
    }

    public double getChargeAmount() {
        return chargeAmount;
    }

    public double getConsumeAmount() {
        return consumeAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getGiftAmount() {
        return giftAmount;
    }

    /**
     * Builds the fixed order-source filter: an "all" entry with id -1 and an empty tag, then
     * sources 0, 1 and 14 with tags from getPayTypeTag. Every entry has a zero amount.
     */
    public List<OrderType> getFilterItems() {
        List<OrderType> items = new ArrayList<>();
        items.add(new OrderSourceSummary(-1L, context.getString(com.ixsalia.util.R.string.pos_report_transaction_user_all),
                "", false, 0.0));
        Pair<String, Boolean> pair = getPayTypeTag(0);
        items.add(new OrderSourceSummary(0L, context.getString(R.string.in_store_cash_register),pair.first, pair.second, 0.0));
        Pair<String, Boolean> pair1 = getPayTypeTag(1);
        items.add(new OrderSourceSummary(1L, context.getString(R.string.micro_store_orders),pair1.first, pair1.second, 0.0));
        Pair<String, Boolean> pair2 = getPayTypeTag(14);
        items.add(new OrderSourceSummary(14L, context.getString(R.string.scan_code_to_order),pair2.first, pair2.second, 0.0));
        return items;
    }

    public double getProductQty() {
        return productQty;
    }

    /**
     * Posts shop credentials to the raw consumption endpoint and turns its data array into rows,
     * using the reply's calculate_time as the section id. Returns null on an unsuccessful reply or
     * any exception, so callers must check for null.
     */
    public ReportSection fetchRawMaterialReport() {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("shop_id", RootApplication.getDbHelper().getShopId());
            jObject.put("user_name", RootApplication.getDbHelper().getUserName());
            jObject.put("password", RootApplication.getDbHelper().getPassword());
            jObject.put("version", "1");
            ArrayList<ReportRow> rows=new ArrayList<>();
            ReportSection section = new ReportSection();
            LqkResponse response = ApiClient.INSTANCE.postEncryptedResponse(jObject.toString(), ServerUrls.INSTANCE.rawConsumptionReport(), 1);
            // 日志中不记录密码
            JSONObject loggedRequest = new JSONObject(jObject.toString());
            loggedRequest.remove("password");
            TrackLogger.INSTANCE.trackInfoLog("getRawMaterialConsumption","request:" + loggedRequest.toString() + " ; response:" + response.toString());
            if (response.isSuccess()) {
                JSONObject object = new JSONObject(response.getMessage());
                long datetime=object.getLong("calculate_time");
                // The value is cast directly, so a data value that is not an array throws and the
                // method returns null.
                JSONArray array=(JSONArray)object.get("data");
                for (int i=0;i<array.length();i++) {
                    JSONObject items= array.getJSONObject(i);
                    ReportRow row=new ReportRow();
                    row.setRawMaterialId(items.getInt("raw_material_id"));
                    row.setRawMaterialName(items.getString("raw_material_name"));
                    row.setDayConsumption(items.getDouble("day_consumption"));
                    row.setMonthConsumption(items.getDouble("month_consumption"));
                    row.setStockQuantityOfUnit(items.getDouble("stock_quantity_of_unit"));
                    row.setStockUnitName(items.getString("stock_unit_name"));
                    row.setStockQuantityOfPurchaseUnit(items.getDouble("stock_quantity_of_purchase_unit"));
                    row.setPurchaseUnitName(items.getString("purchase_unit_name"));
                    rows.add(row);
                }
                section.setRows(rows);
                section.setId(datetime);
                return section;
            } else {
                CommonUtil.printLog(response.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public double getTotalOrders() {
        return totalOrders;
    }

    public double getIncomeAmount() {
        return incomeAmount;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * True when either special item is set; loadData(condition) clears both.
     */
    public boolean hasSpecialItem() {
        return primaryItem != null || secondaryItem != null;
    }


    /**
     * Stores the condition and resets per-load state, then checks the range, but does not fetch,
     * so reload() must follow. startTime and endTime keep the new values even when a check returns
     * early.
     */
    @Override
    public void loadData(ReportCondition condition) {
        this.condition = condition;

        // currentUserId and summaryData are inherited fields.
        currentUserId = localOnly ? 0 : AppConfiguration.getInstance().getCurrentUserId();
        summaryData = null;

        primaryItem = null;
        secondaryItem = null;
        this.items = null;
        startTime = condition.getStartTime();
        endTime = condition.getEndTime();
        // A zero start means no range has been chosen, so the range checks are skipped.
        if ((startTime == 0)) {
            return;
        }

        //检查时间参数是否合法：开始时间大于结束时间是不合法的
        if (startTime > endTime) {
            // An inverted range only shows a warning. The condition stays stored, so a later
            // reload() still queries with it.
            ThreadUtil.runOnMainThread(() -> ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.shift_time_error));
            return;
        }

        // This check applies only to a positive user id. It shows the same message as the
        // inverted-range case, and the method still returns normally.
        if (!DatabaseNames.exists(startTime, endTime) && condition.getUserId() > 0) {
            //假如本地db文件缺失，会出现该Toast
            ThreadUtil.runOnMainThread(() -> ToastUtils.INSTANCE.showResource(com.ixsalia.db.R.string.shift_time_error));
        }
    }


    /**
     * Turns each row into a map keyed by the export column titles, in row order, which is the
     * content shape exportReport passes to the table.
     */
    public ArrayList<HashMap<String, String>> toMapList(ArrayList<PayTypeItem> items) {
        ArrayList<HashMap<String, String>> maps = new ArrayList<>();
        for (PayTypeItem item: items) {
            HashMap<String, String> map = new HashMap<>();
            map.put(EXPORT_NAME_TITLE, item.name);
            map.put(EXPORT_AMOUNT_TITLE, item.amountText);
            maps.add(map);
        }

        return maps;
    }


    /**
     * Mode 1 removes secondaryItem and puts primaryItem first; mode 2 does the reverse; any other
     * value only records the mode. The indexOf checks stop an item from being inserted twice. This
     * changes the items field, not resultItems, and needs reload() to have run first.
     */
    public void setReportMode(int shiftType) {
        this.reportMode = shiftType;
        if (reportMode == 1) {
            if (secondaryItem != null && items.indexOf(secondaryItem) != -1) {
                items.remove(secondaryItem);
            }

            if (primaryItem != null && items.indexOf(primaryItem) == -1) {
                items.add(0, primaryItem);
            }
        } else if (reportMode == 2) {
            if (primaryItem != null && items.indexOf(primaryItem) != -1) {
                items.remove(primaryItem);
            }

            if (secondaryItem != null && items.indexOf(secondaryItem) == -1) {
                items.add(0, secondaryItem);
            }
        }
    }

    /**
     * Wraps like pickPieColor over six entries, so index 8 gives 8 % 6 = 2, the third color.
     */
    public int pickPaletteColor(int index) {
        return paletteColors[index % paletteColors.length];
    }


    /**
     * Codes 0, 7, 15 and 17 give dineIn; 1 gives onlineShopOrder; 2, 3 and 14 give scanOrder. Any
     * other code gives an empty tag and false.
     */
    public Pair<String, Boolean> getPayTypeTag(int orderSource) {
        String orderSourceTag = "";

        boolean orderSourceState = true;
        switch (orderSource) {
            case 0:
                orderSourceTag = "dineIn";
                break;
            case 7:
            case 17:
                orderSourceTag = "dineIn";
                break;
            case 14:// 扫码点餐
                orderSourceTag = "scanOrder";
                break;
            case 15:
                orderSourceTag = "dineIn";
                break;
            case 1:
                orderSourceTag = "onlineShopOrder";
                break;
            case 2:
            case 3:
                orderSourceTag = "scanOrder";
                break;
            default:
                orderSourceState = false;
        }
        return Pair.create(orderSourceTag, orderSourceState);
    }

    /**
     * Rounds through a string: parses the text, formats the number with NumberFormatter, then
     * parses the formatted text back, so stored amounts carry the formatter's precision.
     */
    public double parseAmount(String amount) {
        amount = NumberFormatter.INSTANCE.formatDouble(StringUtils.toDouble(amount));
        return StringUtils.toDouble(amount);
    }





    /**
     * For each orderTypeRank entry, books out as sales and in as returns under field names chosen
     * by account. Unless the type is 2, it also adds a consumption child with sale and return
     * children. It then adds the entry's net to payTypeSummaries. The vipCharge and vipReturn
     * blocks add charge children unless the type is 1. Any exception is logged and ends the
     * filling, keeping what was added so far.
     */
    public void fillPayDetails(PayTypeItem item, String detailString, long accountId, double amount) {
        try {
            boolean isHasOnlinePay = false;
            // The online split is shown only when the id's decimal form is not 13 digits long and
            // OnlinePayTypes accepts the id narrowed to int.
            if (("" + item.id).length() != 13 && OnlinePayTypes.isOnlinePay((int) item.id)) {
                isHasOnlinePay = true;
            }

            JSONObject detailObject = new JSONObject(detailString);

            JSONArray array = detailObject.getJSONArray("orderTypeRank");
            int length = array.length();

            for (int i = 0; i < length; i ++) {
                JSONObject entity = array.getJSONObject(i);

                int orderSource = StringUtils.toInt(entity.getString("orderType"));
                double out = parseAmount(entity.getString("out"));
                double in = parseAmount(entity.getString("in"));

                if (out != 0) {
                    // Accounts 10006, 10008, 10007, 10010 and 10011 each book sales to their own
                    // field; every other account books them as cash sales.
                    if (accountId == 10006L) {
                        //会员卡
                        item.addAmount("fSaleMemberAmount", out);
                    } else if (accountId == 10008L) {
                        //点评券
                        item.addAmount("fSpareField2", out);
                    } else if (accountId == 10007L) {
                        item.addAmount("fSpareField1", out);
                    } else if (accountId == 10010L) {
                        item.addAmount("fSpareField3", out);
                    } else if (accountId == 10011L) {
                        item.addAmount("fSpareField4", out);
                    } else {
                        item.addAmount("fSaleCashAmount", out);
                    }
                }
                //退货
                if (in != 0) {
                    // Only account 10006 books returns separately; every other account books them
                    // as cash returns.
                    if (item.getAccountId() == 10006L) {
                        //会员卡
                        item.addAmount("fSaleReturnMemberAmount", in);
                    } else {
                        item.addAmount("fSaleReturnCashAmount", in);
                    }
                }

                // The child's amount is out minus in, recomputed from the raw strings. For
                // example, out 30 and in 5 give a child of 25, with a sale child of 30 and a
                // return child of -5.
                if (condition.getType() != 2) {
                    PayTypeItem premium = item.addChild(context.getString(com.ixsalia.db.R.string.consumption),
                            entity.getString("payTypeName"), parseAmount("" + (parseAmount(entity.getString("out")) - parseAmount(entity.getString("in")))),
                            pickPieColor(i));

                    if (out != 0) {
                        premium.addChild(null, context.getString(R.string.pos_report_cashsummary_sale), out, 0);
                    }
                    if (in != 0) {
                        premium.addChild(null, context.getString(R.string.pos_report_cashsummary_cash_amount_return), -in, 0);
                    }
                    // paySale is read from the whole detail object, so every consumption child of
                    // this item gets the same mark and online figures.
                    if (isHasOnlinePay) {
                        JSONObject jsonObject = detailObject.getJSONObject("paySale");
                        premium.markAmount = parseAmount(jsonObject.getString("mark"));
                        premium.onlineAmount = parseAmount(jsonObject.getString("online"));
                    }

                    // Running totals over all entries of this pay type; they are skipped for type
                    // 2, like the children.
                    item.saleAmount += out;
                    item.returnAmount += in;
                }
                // Keyed by order source, so entries from different pay types add into one summary,
                // and each sum is rounded again. For example, nets of 25 and 10 for source 0 give
                // 35. The first entry seen sets the summary's name.
                if (payTypeSummaries.containsKey(orderSource)) {
                    OrderSourceSummary orderSourceSummary = payTypeSummaries.get(orderSource);
                    orderSourceSummary.setOrderSourceSumAmount(parseAmount("" + (
                            orderSourceSummary.getOrderSourceSumAmount() + out - in)));
                } else {
                    Pair<String, Boolean> pair = getPayTypeTag(orderSource);
                    payTypeSummaries.put(orderSource,
                            new OrderSourceSummary(orderSource, entity.getString("payTypeName"), pair.first, pair.second,
                                    parseAmount(""+ (out - in))));
                }
            }

            // getJSONObject throws when vipCharge is missing, which ends the filling even for type
            // 1, where the value is never used.
            JSONObject vipCharge = detailObject.getJSONObject("vipCharge");
            if (condition.getType() != 1) {
                // The net charge is in minus out; for example, 100 and 20 give 80.
                double in = parseAmount(vipCharge.getString("in")) - StringUtils.toDouble(vipCharge.getString("out"));
                if (in != 0) {
                    if (isHasOnlinePay) {
                        JSONObject jsonObject = detailObject.getJSONObject("payVip");
                        double mark = parseAmount(jsonObject.getString("mark"));
                        double online = parseAmount(jsonObject.getString("online"));
                        item.addChild(context.getString(com.ixsalia.db.R.string.charge), context.getString(R.string.pos_vip_charge_title),
                                in, pickPieColor(0), mark, online);
                    } else {
                        item.addChild(context.getString(com.ixsalia.db.R.string.charge), context.getString(R.string.pos_vip_charge_title),
                                in, pickPieColor(0));
                    }
                    item.setAmount(amount);

                    item.addAmount("fBPartnerChargeReceived", in);
                    if (condition.getType() != 2) {
                        item.chargeAmount = in;
                    }
                }
            }
            JSONObject vipReturn = detailObject.getJSONObject("vipReturn");
            if (condition.getType() != 1) {
                // Unlike vipCharge, in and out are added here, so 30 and 10 give 40. The sum is
                // booked under the same received field as charges.
                double in = parseAmount(vipReturn.getString("in")) + StringUtils.toDouble(vipReturn.getString("out"));
                if (in != 0) {
                    if (isHasOnlinePay) {
                        JSONObject jsonObject = detailObject.getJSONObject("payVip");
                        double mark = parseAmount(jsonObject.getString("mark"));
                        double online = parseAmount(jsonObject.getString("online"));
                        item.addChild(context.getString(R.string.pos_member_card_return_type), context.getString(com.ixsalia.db.R.string.pos_member_return_print_title),
                                in, pickPieColor(0), mark, online);
                    } else {
                        item.addChild(context.getString(R.string.pos_member_card_return_type), context.getString(com.ixsalia.db.R.string.pos_member_return_print_title),
                                in, pickPieColor(0));
                    }
                    item.setAmount(amount);

                    item.addAmount("fBPartnerChargeReceived", in);
                    // Like chargeAmount above, this is recorded only when the type is not 2.
                    if (condition.getType() != 2) {
                        item.memberReturnAmount = in;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TrackLogger.INSTANCE.logThrowable(e);
        }
    }

    @NonNull
    private PayTypeItem createPayTypeItem(Long accountId, String accountName, Double amount, int primaryColor) {
        PayTypeItem primaryItem;
        if (accountId == 10001L) {
            primaryItem = new PayTypeItem(accountId, context.getString(R.string.pos_report_cashsummary_cash), amount, com.ixsalia.db.R.string.iconfont_USD, primaryColor);
        } else if (accountId == 10012L) {
            //余额支付
            primaryItem = new PayTypeItem(accountId, context.getString(R.string.pos_report_cashsummary_wallet), amount, com.ixsalia.db.R.string.iconfont_wallet, primaryColor);
        } else if (accountId == 10006L) {
            primaryItem = new PayTypeItem(accountId, context.getString(R.string.pos_report_cashsummary_vip), amount, com.ixsalia.db.R.string.iconfont_member, primaryColor);
        } else if (accountId == 10009L) {
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_report_cashsummary_wechat), amount, com.ixsalia.db.R.string.iconfont_weChatn, -10565014);
        } else if (accountId == 10007L) {
            primaryItem = new PayTypeItem(accountId, context.getString(R.string.pos_report_cashsummary_alipay), amount, com.ixsalia.db.R.string.iconfont_alipay, -10508568);
        } else if (accountId == 10011L) {
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_paytype_other_coupon_dzdp), amount, com.ixsalia.db.R.string.iconfont_public_comment,
                    primaryColor);
        } else if (accountId == 10008L) {
            //点评
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_paytype_other_coupon_dp), amount, com.ixsalia.db.R.string.iconfont_label,
                    primaryColor);
        } else if (accountId == 10010L) {
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_paytype_other_coupon_mt), amount, com.ixsalia.db.R.string.iconfont_meituan,
                    primaryColor
            );
        } else if (accountId == 10014L) {
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_paytype_group_amount), amount, com.ixsalia.db.R.string.iconfont_group_buy,
                    primaryColor
            );
        } else if (accountId == 10038L) {
            //抖音优惠券
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.vip.R.string.pos_paytype_douyin_coupon), amount, com.ixsalia.db.R.string.icon_dou_yin,
                    pickPaletteColor(items.size())
            );
        } else if (accountId == 10022L){
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.util.R.string.pos_sweep_code_payment), amount, com.ixsalia.db.R.string.iconfont_sweep_code, -10565014);
        } else if (accountId == 10023L){
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_pay_union), amount, com.ixsalia.db.R.string.iconfont_bank_card, -10508568);
        } else if (accountId == 10031L){
            // 数字人民币
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.db.R.string.pos_pay_ecny), amount, com.ixsalia.db.R.string.iconfont_e_cny, primaryColor);
        } else if (accountId == 10029L){
            // 农行乐天城
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.util.R.string.pos_paytype_letiancheng), amount, com.ixsalia.db.R.string.iconfont_nong_hang, primaryColor);
        } else if (accountId == 10030L){
            primaryItem = new PayTypeItem(accountId, context.getString(com.ixsalia.vip.R.string.pos_paytype_other_wan_yue), amount, com.ixsalia.db.R.string.iconfont_wan_yue, primaryColor);
        } else {
            primaryItem = new PayTypeItem(accountId, accountName, amount, com.ixsalia.db.R.string.iconfont_ellipsis, primaryColor);
        }
        return primaryItem;
    }


    /**
     * Writes a header with the time range and printing user, the rows, a total over the amount
     * column, and a footer with summaryData[0] and the mode's amount. Returns exportTable's
     * message, or the exception's message if anything fails, for instance when summaryData is
     * still null before any reply.
     */
    @Override
    @Nullable
    public String exportReport(ArrayList<HashMap<String, String>> content, long startTime, long endTime, long lShiftID, long[] userIds, PayType payType, String printUser, String printTime) {
        String message;
        try {
            ArrayList<ReportTable.KeyValuePair> headerPairs = new ArrayList<>();
            double amount;
            String type = "";
            if (reportMode == 1) {
                amount = summaryData[1];
                type = context.getString(R.string.pos_turnover);
            } else {
                amount = summaryData[2];
                type = context.getString(com.ixsalia.db.R.string.pos_report_cashsummary_head_amount);
            }
            // The file name is the report title and the mode label joined by an underscore.
            prepareExportFile(startTime, endTime, context.getString(R.string.pos_report_cashsummary) + "_" + type);
            headerPairs.add(new ReportTable.KeyValuePair(context.getString(com.ixsalia.db.R.string.pos_report_export_screen_time), formatTimeRange(startTime, endTime)));
            headerPairs.add(new ReportTable.KeyValuePair(context.getString(com.ixsalia.db.R.string.pos_report_export_screen_user), printUser));
            ArrayList<ReportTable.KeyValuePair> footerPairs = new ArrayList<>();
            footerPairs.add(new ReportTable.KeyValuePair(context.getString(R.string.pos_report_cashsummary_head_qty), "" + summaryData[0]));
            footerPairs.add(new ReportTable.KeyValuePair(type, "" + amount));


            String[] headers = {EXPORT_NAME_TITLE, EXPORT_AMOUNT_TITLE};
            String [] totals = {EXPORT_AMOUNT_TITLE};
            ReportTable reportTable = new ReportTable(context
                    .getString(R.string.pos_report_cashsummary)
                    , context.getString(R.string.pos_report_cashsummary)
                    , headerPairs
                    , footerPairs
                    , content
                    , null
                    , headers
                    , totals);
            message = exportTable(reportTable);
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();

        }
        return message;
    }

    /**
     * Must be set before a reply arrives, since both subscribe callbacks call the view.
     */
    public void setView(CashSummaryView view) {
            this.view = view;
    }

    @Override
    public PrintContent.Builder buildPrintContent(long startTime, long endTime, ArrayList<HashMap<String, String>> data) {
        return null;
    }

    @Override
    @Deprecated
    public ArrayList<HashMap<String, String>> getReportData() {
        return null;
    }


    /**
     * Clearing disposes the pending fetch but leaves the container usable, so reload() can
     * subscribe again afterwards.
     */
    public void dispose() {
        disposables.clear();
    }

}
