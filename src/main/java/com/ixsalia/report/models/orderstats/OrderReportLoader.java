/*
 * Fetches order statistics from the server and turns them into report rows and totals. Each public
 * method copies filter values from ReportOptions into a parameter map, adding values from
 * ReportCondition for the summary calls. It encodes the map with NetworkClient, requests one
 * ServerUrls endpoint and parses the JSON reply. loadReport builds a header row per date, each
 * followed by that date's order rows, and writes the date's totals back into the header. It reads
 * and writes cachedPageKey and summaryValues on the shared TransactionReport helper, so successive
 * calls with one helper affect each other.
 */
package com.ixsalia.report.models.orderstats;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;

import com.ixsalia.basic.LQKVersion;
import com.ixsalia.basic.RootApplication;
import com.ixsalia.diamond.R;
import com.ixsalia.network.NetworkClient;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.report.models.ProductInfoParser;
import com.ixsalia.report.models.ReportCondition;
import com.ixsalia.report.models.ReportOptions;
import com.ixsalia.report.models.ReportUtils;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.JsonUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.logger.LogEvent;
import com.ixsalia.util.logger.LogReporter;
import com.ixsalia.util.network.model.LqkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OrderReportLoader implements ReportDataSource {

	private Context context;
	/**
	 * Shared with the caller. loadReport reads and updates helper.cachedPageKey and, in advanced
	 * mode, replaces helper.summaryValues; it also uses the helper for labels and number
	 * formatting.
	 */
	private TransactionReport helper;

	public OrderReportLoader(Context context, TransactionReport helper){
		this.context = context;
		this.helper = helper;
	}

	/**
	 * Returns "" for any value StringUtils.isEmpty accepts, otherwise the value unchanged, so
	 * blank fields render as empty cells.
	 */
	private String emptyIfBlank(String value) {
		return StringUtils.isEmpty(value) ? "" : value;
	}

	/**
	 * This loader keeps no filter state, so the call has no effect.
	 */
	@Override
	public void setFilter(String event) {
	}
	
	/**
	 * Returns null when the server reports error 400004 with a non-empty message. Other request
	 * failures show a toast and return an empty list. An exception part-way through keeps the rows
	 * already added.
	 */
	@Override
	public ArrayList<HashMap<String, String>> loadReport(ReportOptions options,
			ReportCondition filters) {
		String tOrderNo;
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		// 当前日期栏目的合计
		double amounts = 0;
		double dayProfit = 0;
		double preferential = 0;
		double paid;
		Time time = new Time();
		String orderDate;
				
		HashMap<String, String> transaction;
		// 当前日期栏目
		HashMap<String, String> dateItem = null;
		// Number of orders counted into the current date header; written to its childCount.
		int currentRow = 0;
		// Running totals across all orders of this call, used only in advanced mode to fill
		// helper.summaryValues.
		double totalProfit = 0;
		double totalAmount = 0;

		HashMap<String, Object> params = new HashMap<>();
		params.put("start", options.startTime);
		params.put("end", options.endTime);
		params.put("employeeID", options.userId);
		params.put("orderNewSource", options.orderId);
		params.put("orderSourceTag", options.remark);
		params.put("billNo", options.targetText);
		params.put("tableIDs", StringUtils.isEmpty(options.customCode)?"":options.customCode);
		// Advanced mode sends the pay, guide and product filters and uses the full order report
		// endpoint. Otherwise only the orderNo search text is added and the transactions endpoint
		// is used.
		if(options.useAdvanceFilter){
			params.put("paySales", options.operatorId);
			params.put("payModeID", options.payTypeId);
			// Payment type 10013 also sends the child account id; other types omit it.
			if (10013 == options.payTypeId) {
				params.put("nChildAccountID", options.accountId);
			}
			params.put("guideUserID", options.productGuiderId);//导购 ID
			///post 传， 字段是“type”值是“1”
			params.put("type", 1);
			// A null product id list sends an empty string instead of a joined list.
			params.put("productIDs", (options.productIds == null)?"":StringUtils.join(options.productIds, ","));
		}else {
			params.put("orderNo", options.searchCondition);
		}
		NetworkClient client = new NetworkClient();
		try {
			String requestUrl = client.encode(params);
			LqkResponse res = client.request(requestUrl, options.useAdvanceFilter  ? ServerUrls.instance.orderDataAllReport() : ServerUrls.instance.transactionsReport(), 1);
			if (!res.isSuccess()) {
				// Error code 400004 with a message is the only failure that returns null and shows
				// no toast, so callers can tell it apart from an empty result.
				if (res.getErrorCode()==400004 && !StringUtils.isEmpty(res.getMessage())) {
					return null;
				}
				ToastUtils.instance.showText(res.getMessage());
				return data;
			}
			// An empty body counts as no data: a toast shows the body and no rows are returned.
			if (StringUtils.isEmpty(res.getMessage())){
				ToastUtils.instance.showText(res.getMessage());
				return data;
			}
			
			// Parsed into one string map per order; a reply that does not parse yields null and no
			// rows.
			ArrayList<Map<String,String>> vOrders = JsonUtils.parseJsonArray(res.getMessage());
			if (vOrders == null) {
				ToastUtils.instance.showText(res.getMessage());
				return data;
			}
			
			for (Iterator<Map<String, String>> iterator = vOrders.iterator(); iterator
					.hasNext();) {
				Map<String, String> tOrder = iterator.next();
				transaction = new HashMap<String, String>();
				
				tOrderNo = tOrder.get("sOrderNo");
				transaction.put("orderNo", tOrderNo);

				String tProductNames = tOrder.get("productNames");
				// qty, productNames and productTransacTypes are parallel lists split on
				// helper.MULTI_SPLIT and read by the same index i below. Blank names become an
				// array of nulls of qty's length, so each item still shows its quantity with an
				// empty name.
				String[] tQty = tOrder.get("qty").split(helper.MULTI_SPLIT);
				String[] tNames;
				if (TextUtils.isEmpty(tProductNames)) {
					tNames = new String[ tQty.length];
				} else {
					tNames = tProductNames.split(helper.MULTI_SPLIT);
				}
				
				String[] productTransactionTypes = tOrder.get("productTransacTypes").split(helper.MULTI_SPLIT);//当前商品中的所有类型
				String productTransactionType=null,sell_returns="100015";//当前商品的具体类型
				// 商品名称和数量的摘要，以 / 分隔
				StringBuilder batchbackGoods = new StringBuilder();
				// Counts the items appended, so a "/" goes only between entries and never before
				// the first.
				int batchbackGoodsCount = 0;
				// If the types or names hold fewer entries than qty, the index error lands in the
				// catch below, which reports the raw strings. Items appended before it stay in the
				// summary, and the order row is still built.
				try{
					for (int i = 0; i < tQty.length; i++) {
						if( "100001".equals(productTransactionTypes[i]) || "100066".equals(productTransactionTypes[i])||sell_returns.equals(productTransactionTypes[i])||"100047".equals(productTransactionTypes[i])) {//只添加销售的商品和退货的的商品
							// productTransactionType stays null when no item has an accepted type,
							// and then the order's profit and rounding keep their sign.
							productTransactionType=null==productTransactionType?productTransactionTypes[i]:productTransactionType;//把第一个匹配的类型作为该订单的类型
							// Items whose quantity contains a minus sign are left out of the
							// summary, though their type still counts. For example, quantities [2,
							// -1] with accepted types list only the first item.
							if (!tQty[i].contains("-")) {
								if (batchbackGoodsCount>0) {
									batchbackGoods.append("/");
								}
								batchbackGoodsCount += 1;
								batchbackGoods.append(emptyIfBlank(tNames[i])).append(helper.formatRate(tQty[i]));
							}
						}
					}
				}catch (Exception e){
					try{
						// Reporting has its own try, so a failure while logging cannot abort the
						// loop.
						LogReporter.reportStatus(new LogEvent(TransactionReport.class.getName(), "getData",
								"0", "交易明报表异常版本" + LQKVersion.getVersionName()
								+ "\r\n【手机号】：" + RootApplication.getDbHelper().getPhoneNumber()
								+ "<br/>【订单号】：" + transaction.get("orderNo")
								+ "<br/> 【商品名字字符串】" + tProductNames
								+ "<br/> 【商品数量字符串】" + tOrder.get("qty") + "<br/>"), LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.CRASH);
					}catch (Exception e2){
						e2.printStackTrace();
					}
				}
				transaction.put(TransactionReport.PRODUCT_LABEL_PLACEHOLDER, batchbackGoods.toString());

				String profitStr = tOrder.get("profit");
				paid = StringUtils.toDouble(tOrder.get("amounts"));
				double preferentialAmount = StringUtils.toDouble(tOrder.get("preferentialAmount"));
				double profitDouble = StringUtils.toDouble(profitStr);
				// For an order whose type is the sell_returns value, profit is negated: 12.5
				// becomes -12.5 in the row and in every total below. The paid amount keeps its
				// sign.
				if ("100015".equals(productTransactionType)){
					profitDouble *= (-1);
				}
				transaction.put(TransactionReport.EXPORT_AMOUNT_LABEL, helper.formatAmount(paid));
				transaction.put(TransactionReport.EXPORT_PROFIT_LABEL, helper.formatAmount(profitDouble));
				// Only advanced mode adds to the totals that become helper.summaryValues.
				if(options.useAdvanceFilter){
					totalProfit += profitDouble;
					totalAmount += paid;
				}

				// load date label sum
				long seconds = CommonUtil.parseTimeMillis(tOrder.get("dateTime"));//毫秒
				time.set(seconds);//取交易时间
				// The formatted text is split on a space, so the ReportUtils format must contain
				// one. Index 0 is the date key used for grouping and index 1 goes to the time
				// column.
				String[] tDateTime = time.format(ReportUtils.getTimeFormat()).split(" ");
				orderDate = tDateTime[0];//日期
				
				// The raw milliseconds are stored as text next to the formatted time column.
				transaction.put("orderTime", ""+seconds);
				transaction.put(TransactionReport.EXPORT_TIME_LABEL, tDateTime[1]);
				
				// The numeric source code picks both the source label in advanced mode and the
				// table label built after it.
				int source = CommonUtil.parseOrderSource(tOrder.get("source"));
				transaction.put("sourceCode", ""+source);

				// Stays 0 outside advanced mode and when the reply has no foodPoint key.
				double foodPoint = 0;
				if (options.useAdvanceFilter){
					// load pay labels
					String tAccounts = tOrder.get("accountIDs");
					String tAccountAmounts = tOrder.get("accountAmounts");
					if (tOrder.containsKey("foodPoint")) {
						foodPoint = StringUtils.toDouble(tOrder.get("foodPoint"));
					}
					double taxPaid = StringUtils.toDouble(tOrder.get("tax"));
					double rounding = StringUtils.toDouble(tOrder.get("amountRounding"));
					// Rounding takes the same sign flip as profit for the sell_returns type.
					if ("100015".equals(productTransactionType)){
						rounding *= (-1);
					}
					transaction.put(TransactionReport.EXPORT_POINTS_LABEL, helper.formatAmount(foodPoint));
					// Account ids and amounts are paired by index up to the shorter list.
					// helper.getPayLabel maps each id to its column, so when two ids share one
					// label the later amount is kept.
					if (tAccounts != null && tAccountAmounts != null) {
						String[] payTypes = tAccounts.split(helper.MULTI_SPLIT);
						String[] payAmounts = tAccountAmounts.split(helper.MULTI_SPLIT);
						for (int i = 0; i < payTypes.length && i < payAmounts.length; i++) {
							transaction.put(helper.getPayLabel(payTypes[i]), helper.formatAmount(payAmounts[i]));
						}
					}
					String tAccountCustomIDs = tOrder.get("accountCustomIDs");
					String tAccountCustomNames = tOrder.get("accountCustomNames");
					// Only ids exactly 13 characters long set the custom payment name, taken from
					// the names list at the same index. With several such ids, the last one wins.
					if (tAccountCustomIDs != null && !tAccountCustomIDs.isEmpty()
							&& tAccountCustomNames != null && !tAccountCustomNames.isEmpty()) {
						String[] tAccountCustomIDsArray = tAccountCustomIDs.split(helper.MULTI_SPLIT);
						String[] tAccountCustomNamesArray = tAccountCustomNames.split(helper.MULTI_SPLIT);
						for (int i = 0; i < tAccountCustomIDsArray.length; i++) {
							if(tAccountCustomIDsArray[i].toString().length() == 13){
								transaction.put(TransactionReport.EXPORT_PAY_CUSTOM_NAME_LABEL, tAccountCustomNamesArray[i]);
							}
						}
					}
					transaction.put(TransactionReport.EXPORT_VIP_BALANCE_LABEL, emptyIfBlank(tOrder.get("bpartnerNewAmount")));
					transaction.put(TransactionReport.EXPORT_VIP_NAME_LABEL, emptyIfBlank(tOrder.get("bpartnerNumber")));
					transaction.put(TransactionReport.EXPORT_USER_LABEL, tOrder.get("userPhone"));
					transaction.put(TransactionReport.PRODUCT_SERVICE_CHARGE_LABEL, helper.formatAmount(tOrder.get("serviceCharge")));
					transaction.put(TransactionReport.EXPORT_BILL_LABEL, tOrder.get("billNumber"));
					transaction.put(TransactionReport.EXPORT_TABLE_NUM_LABEL, tOrder.get("tableNum"));
					// The tax-exclusive amount is paid minus tax, rounding and food points, e.g.
					// 100 - 6 - 0.4 - 2 = 91.6.
					transaction.put(TransactionReport.EXPORT_TAX_PRODUCT_LABEL, helper.formatAmount(paid - taxPaid - rounding - foodPoint));
					transaction.put(TransactionReport.EXPORT_TAX_LABEL, helper.formatAmount(taxPaid));
					
					// 优惠显示为负数
					double v = foodPoint  +  rounding  + StringUtils.toDouble(tOrder.get("discount"));
					// For example, food points 2, rounding 0.4 and discount 5 give -7.4. A zero
					// sum is written as is, so it never shows as -0.0.
					if (v==0){
						transaction.put(TransactionReport.EXPORT_DISCOUNT_LABEL, helper.formatAmount(v));
					}else {
						transaction.put(TransactionReport.EXPORT_DISCOUNT_LABEL, helper.formatAmount(-v));
					}
					transaction.put(TransactionReport.EXPORT_ROUNDING_LABEL, helper.formatAmount(rounding));
					
					// Source codes with no branch here, such as 2 or 4, leave the source column
					// unset.
					if (source == 0) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.eatLabel);
					} else if (source == 1) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.weixinLabel);
					} else if (source == 3) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.koubeiLabel);
					} else if (source == 5 || source == 6) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.telephoneLabel);
					} else if (source == 7 || source == 14 || source == 17) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.opentableLabel);
					} else if (source == 8) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.carOrderLabel); //车载点餐
					} else if (source == 9) {
						transaction.put(TransactionReport.EXPORT_SOURCE_LABEL, helper.othersLabel); //其他
					}
					transaction.put(TransactionReport.SHOPPING_GUIDER_LABEL, emptyIfBlank(tOrder.get("guiderName")));
				}

				// The table label is built in both modes, with its prefix string chosen by source.
				// It stays empty when no table value applies.
				String tableNum = "";
				// load tablet number label
				if (source == 1) {
					tableNum = StringUtils.isEmpty(tOrder
							.get("nPhysicalInventoryID")) ? context
							.getString(R.string.wei_order_manage) : context
							.getString(R.string.wei_order_manage)
							+ " "
							+ tOrder.get("nPhysicalInventoryID");
				} else if (source == 2 || source == 3) {
					String orderRemark =  tOrder.get("sHeaderText");
					// For sources 2 and 3 the table comes from parsing the order's header text,
					// with the literal shown stripped from the parsed value.
					String table = new ProductInfoParser().parse(orderRemark);
					if (!StringUtils.isEmpty(table)) {
						tableNum = context.getString(R.string.pos_dc_tableno) + " " +  table.replace("桌号", "");
					}
				} else if (source == 7 || source == 14 || source == 17) {
					// sSpareField3 is appended without a check, so a missing value appears as the
					// text null.
					tableNum = context.getString(com.ixsalia.db.R.string.pos_table) + " "
							+ tOrder.get("sSpareField3");
				} else {
					if (!StringUtils.isEmpty(tOrder
							.get("nPhysicalInventoryID"))) {
						tableNum = context.getString(R.string.tablet_no) + " "
								+ tOrder.get("nPhysicalInventoryID");
					}
				}
				transaction.put(TransactionReport.EXPORT_TABLE_NUMBER_LABEL, tableNum);

				//日期头
				HashMap<String, String> currentDateItem;
				// Grouping expects orders sorted by date. The first order of a new date adds a
				// header row and closes the previous header; later orders of the same date add to
				// the running sums. For example, dates D1, D1, D2 give header D1, two orders,
				// header D2, one order, and header D1 holds the first two orders' sums with
				// childCount 2.
				if (orderDate.equals(helper.cachedPageKey)) {
					// dateItem is null when this call's first orders share the date cached by an
					// earlier call. Those rows get no header and are left out of every sum.
					if (dateItem != null) {
						amounts += paid;
						dayProfit += profitDouble;
						preferential += preferentialAmount;
						currentRow++;
					}
					currentDateItem = dateItem;
				} else {
					currentDateItem = new HashMap<>();
					time.set(seconds);
					currentDateItem.put(TransactionReport.EXPORT_DATE_LABEL, orderDate);
					currentDateItem.put(TransactionReport.EXPORT_TIME_LABEL, helper.getDateLabel(orderDate));
					currentDateItem.put(TransactionReport.PRODUCT_LABEL_PLACEHOLDER, helper.weekdayLabel(time.weekDay));
					ReportUtils.fillDefaults(currentDateItem);
					// Both the header and the first order under it are flagged hideLine.
					currentDateItem.put("hideLine", "true");
					
					data.add(currentDateItem);
					transaction.put("hideLine", "true");
					// Stored on the helper, so a later call that continues the same date adds no
					// second header.
					helper.cachedPageKey = orderDate;
					
					//将上一个日期的合计显示在其日期栏目上
					if (dateItem != null){
						// The previous header gets its totals only now, once a different date
						// shows that its group is complete.
						dateItem.put(TransactionReport.EXPORT_AMOUNT_LABEL, helper.formatAmount(amounts));
						dateItem.put(TransactionReport.EXPORT_PROFIT_LABEL, helper.formatAmount(dayProfit));
						dateItem.put("preferentialAmount", helper.formatAmount(preferential));
						dateItem.put("childCount",""+currentRow);
					}
					// The sums restart from this order, which is the first row of the new date.
					amounts = paid;
					preferential = preferentialAmount;
					dayProfit = profitDouble;
					currentRow = 1;
				}
				
				data.add(transaction);
				dateItem = currentDateItem;
			}

			//将最后一个日期的合计显示在其日期栏目上
			if(dateItem!=null){
				// With the helper's favourable filter on and advanced mode off, the last header
				// takes the helper's daily totals for the cached date instead of this call's own
				// sums.
				if (helper.useFavourableFilter() && !options.useAdvanceFilter){
					String[] amount_number_goodCount = helper.getDailyTotals(helper.cachedPageKey);
					dateItem.put(TransactionReport.EXPORT_AMOUNT_LABEL, amount_number_goodCount[0]);
					dateItem.put("childCount",amount_number_goodCount[1]);
					dateItem.put("preferentialAmount", amount_number_goodCount[2]);
					dateItem.put(TransactionReport.EXPORT_PROFIT_LABEL, amount_number_goodCount[2]);
				}else {
					dateItem.put(TransactionReport.EXPORT_AMOUNT_LABEL, helper.formatAmount(amounts));
					dateItem.put(TransactionReport.EXPORT_PROFIT_LABEL, helper.formatAmount(dayProfit));
					dateItem.put("preferentialAmount",helper.formatAmount(preferential));
					dateItem.put("childCount",""+currentRow);
				}
			}
			if(options.useAdvanceFilter){
				// Holds order count, amount and profit. The count covers every order in the reply.
				// The amounts pass through the shared NumberFormatter and back to double, which
				// rounds them to its format.
				helper.summaryValues = new double[3];
				helper.summaryValues[0] = vOrders.size(); //订单数

				String str= ""+totalAmount;//发生额
				helper.summaryValues[1] = StringUtils.toDouble(NumberFormatter.instance.formatDouble(Double.parseDouble(str)));

				str = ""+totalProfit;//毛利
				helper.summaryValues[2] = StringUtils.toDouble(NumberFormatter.instance.formatDouble(Double.parseDouble(str)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Fetches the one-day summary for the page given by pageIndex and pageSize, taking the pay,
	 * guide and product filters from ReportCondition. Returns amount, count and profit as strings.
	 * A failed request or unparsable reply gives three "0" strings.
	 */
	@Override
	public String[] getSummary(String filterText, ReportOptions order, ReportCondition filters) {
		String profit;
		String  amount = "0";
		String  pCount = "0";

		HashMap<String, Object> params = new HashMap<>();
		params.put("start", order.startTime);
		params.put("end", order.endTime);
		params.put("employeeID", order.userId);
		params.put("page", order.pageIndex);
		params.put("limit", order.pageSize);
		params.put("orderNewSource", order.orderId);
		params.put("orderSourceTag", order.remark);
		params.put("tableIDs", StringUtils.isEmpty(order.customCode)?"":order.customCode);
		params.put("billNo", order.targetText);
		params.put("paySales", filters.getPaySales());
		params.put("payModeID", filters.getPayAccount().accountID);
		if (10013 == filters.getPayAccount().accountID) {
			params.put("nChildAccountID", filters.getPayAccount().ID);
		}
		params.put("guideUserID", filters.getGuideUserId());//导购 ID
		params.put("productIDs", (filters.getSelectedIds() != null) ? StringUtils.join(filters.getSelectedIds(), ",") : "");

		NetworkClient client = new NetworkClient();
		try {
			String requestUrl = client.encode(params);
			LqkResponse res = client.request(requestUrl, ServerUrls.instance.oneDaySummaryReport(),1);
			if (res.isSuccess()) {
				ArrayList<Map<String,String>> vAmount = JsonUtils.parseJsonArray(res.getMessage());
				if (vAmount != null) {
					// Only the first element is read. An empty array throws inside the try and
					// ends in the fallback result.
					Map<String, String> map = vAmount.get(0);
					amount = helper.formatAmount(map.get("sum1"));
					pCount = map.get("count1");
					profit = helper.formatAmount(map.get("profit"));
					
					return new String [] {amount, pCount, profit};
				}
			} else {
				ToastUtils.instance.showText(res.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String [] {amount, pCount, "0"};
	}

	/**
	 * Requests the transaction totals endpoint, whose reply is one JSON object rather than an
	 * array. Returns order count, amount, profit and a fourth slot that is always 0. Each value is
	 * parsed, formatted by NumberFormatter.formatNumber and parsed back.
	 */
	@Override
	public double[] loadSummary(String filterText, ReportOptions order,ReportCondition filters) {
		double[] totals = new double[4];

		HashMap<String, Object> params = new HashMap<>();
		params.put("start", order.startTime);
		params.put("end", order.endTime);
		params.put("employeeID", order.userId);
		params.put("orderNewSource", order.orderId);
		params.put("orderSourceTag", order.remark);
		params.put("billNo", order.targetText);
		params.put("tableIDs", StringUtils.isEmpty(order.customCode)?"":order.customCode);
		params.put("paySales", filters.getPaySales());
		params.put("payModeID", filters.getPayAccount().accountID);
		if (10013 == filters.getPayAccount().accountID) {
			params.put("nChildAccountID", filters.getPayAccount().ID);
		}
		params.put("guideUserID", filters.getGuideUserId());//导购 ID
		params.put("productIDs", (filters.getSelectedIds() != null) ? StringUtils.join(filters.getSelectedIds(), ",") : "");

		NetworkClient client = new NetworkClient();
		try {
			String requestUrl = client.encode(params);
			LqkResponse res = client.request(requestUrl, ServerUrls.instance.transactionsSumReport(), 1);
			if (!res.isSuccess()) {
				ToastUtils.instance.showText(res.getMessage());
				return totals;
			}
			
			if (StringUtils.isEmpty(res.getMessage())) {
				ToastUtils.instance.showText(res.getMessage());
				return totals;
			}


			// A missing key or non-numeric value throws, keeping the slots set before it and zeros
			// after. For example, a reply without amount keeps totals[0] and leaves the rest 0.
			JSONObject reply = new JSONObject(res.getMessage());
			totals[0] = StringUtils.toDouble(NumberFormatter.instance.formatNumber(Double.parseDouble(reply.getString("totalOrders")), false));//订单数
			totals[1] = StringUtils.toDouble(NumberFormatter.instance.formatNumber(Double.parseDouble(reply.getString("amount")), false));//发生额
			totals[2] = StringUtils.toDouble(NumberFormatter.instance.formatNumber(Double.parseDouble(reply.getString("profit")), false));//毛利
			totals[3] = 0;

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return totals;
	}

	/**
	 * Uses the ReportOptions filter fields rather than ReportCondition. Returns the number of
	 * orders and their order numbers as one string; a failed request or unparsable reply gives (0,
	 * "").
	 */
	@Override
	public Pair<Integer, String> loadOrderNumbers(String filterText, ReportOptions order) {
		int mainOrderCount = 0;
		StringBuilder orderIds = new StringBuilder();

		HashMap<String, Object> params = new HashMap<>();
		params.put("start", order.startTime);
		params.put("end", order.endTime);
		params.put("employeeID", order.userId);
		params.put("page", order.pageIndex);
		params.put("limit", order.pageSize);
		params.put("paySales", order.operatorId);
		params.put("payModeID", order.payTypeId);
		params.put("orderNewSource", order.orderId);
		params.put("orderSourceTag", order.remark);
		params.put("tableIDs", StringUtils.isEmpty(order.customCode)?"":order.customCode);
		params.put("billNo", order.targetText);
		if (10013 == order.payTypeId) {
			params.put("nChildAccountID", order.accountId);
		}
		params.put("guideUserID", order.productGuiderId);//导购 ID
		params.put("productIDs", (order.productIds != null) ? StringUtils.join(order.productIds, ",") : "");

		NetworkClient client = new NetworkClient();
		try {
			String requestUrl = client.encode(params);
			LqkResponse res = client.request(requestUrl, ServerUrls.instance.orderNumberList(), 1);
			if (!res.isSuccess()) {
				ToastUtils.instance.showText(res.getMessage());
				return new Pair<>(mainOrderCount,orderIds.toString());
			}
			ArrayList<Map<String,String>> vOrders = JsonUtils.parseJsonArray(res.getMessage());
			if (vOrders == null) {
				return new Pair<>(mainOrderCount,orderIds.toString());
			}
			mainOrderCount = vOrders.size(); 

			// Each number is wrapped in single quotes, with commas between, e.g. A1 and A2 give
			// 'A1','A2'.
			for(int i = 0; i< vOrders.size();i++){
				Map<String, String> map = vOrders.get(i);
				if(i == 0){
					orderIds.append("'");
					orderIds.append(map.get("sOrderNo"));
					orderIds.append("'");
				}else{
					orderIds.append(",'");
					orderIds.append(map.get("sOrderNo"));
					orderIds.append("'");
				}
			}

			return new Pair<>(mainOrderCount,orderIds.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Pair<>(mainOrderCount,orderIds.toString());
	}

}
