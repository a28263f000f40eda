/*
 * Builds front-of-house receipt slips for takeaway orders and turns them into print jobs. Each
 * build method creates a builder through createReceiptBuilder and pads it with the receipt
 * settings' top and bottom lines. It adds content chosen by order type or message type, then
 * passes the built content to repeatContent, so the list holds one entry per configured copy.
 * printAll pairs every content with every receipt printer from UsagePrinterManager. createPrintJob
 * attaches a listener that reports jobs ending in status 5 and stores them in FailedJobStore.
 * Settings come from getReceiptSettings on each use, and that method fills a missing title from
 * the shop data.
 */
package com.ixsalia.takeaway.v1;

import android.content.Context;
import android.text.TextUtils;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.entity.TakePrintMessageEntity;
import com.ixsalia.print.builder.ContentBuilder;
import com.ixsalia.print.builder.ReceiptBuilder;
import com.ixsalia.print.failed.FailedJobStore;
import com.ixsalia.print.failed.FailedPrintJob;
import com.ixsalia.print.manager.PrintManager;
import com.ixsalia.print.config.ReceiptPrintSettingsProvider;
import com.ixsalia.print.manager.UsagePrinterManager;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.takeaway.R;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.logger.LogEntry;
import com.ixsalia.util.logger.LogReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptTakeawayPrintManager implements PrintManager {
    private static ReceiptTakeawayPrintManager instance;

    private Context context;
    private UsagePrinterManager printer;



    /**
     * When the provider's settings have no title, the shop name from ShopDao is set on them if it
     * is non-empty. This runs on every call while the title stays null, so the build methods,
     * which call this several times, may query the shop data each time.
     */
    public ReceiptPrintSettings getReceiptSettings() {
        ReceiptPrintSettings settings = ReceiptPrintSettingsProvider.getInstance(context).getReceiptSettings();
        if (settings.getTitle() == null) {
            ShopDao.ShopData storeData = new ShopDao(context).findShopData();
            if (settings != null && storeData != null && !TextUtils.isEmpty(storeData.name)) {
                settings.setTitle(storeData.name);
            }
        }
        return settings;
    }

    private ReceiptTakeawayPrintManager(Context context) {
        this.context = context;
        PrinterManager printerManager = PrinterManager.INSTANCE;
        printer = UsagePrinterManager.getInstance(this.context);
    }

    /**
     * Only the first caller's context is used, converted to the application context. Later calls
     * return the existing instance whatever context they pass.
     */
    public static ReceiptTakeawayPrintManager getInstance(Context context){
        if (null == instance) {
            instance = new ReceiptTakeawayPrintManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The receipt printer list from UsagePrinterManager; printAll sends every content to each of
     * these printers.
     */
    public List<PrinterConfig> getPrinters() {
        return printer.getReceiptPrinters();
    }

    
    /**
     * 取消订单
     *
     * @param orderId 订单Id
     * @param jobName 订单号
     */
    public ArrayList<PrintContent> buildCancelOrderContent(String orderId, String jobName, String orderType) {
        // Cancellation slip with the same lines as the kitchen version. It is padded only with
        // getTopLines() and getBottomLines() and returned getCopies() times.
        ContentBuilder builderStandard = createReceiptBuilder(getReceiptSettings().getWidth());
        
        // The loop reads the settings again each time it checks its condition.
        for (int i = 0; i < getReceiptSettings().getTopLines(); i++) {
            builderStandard.appendLine("");
        }
        builderStandard.setStyle(2);
        builderStandard.appendTitle(String.format(context.getString(R.string.print_content__cancel_order_number), jobName));
        builderStandard.appendDivider('-');
        if ("meituan".equals(orderType)) {
            builderStandard.appendLine(context.getString(R.string.print_content_cancel_order));
        } else if("jd".equals(orderType)) {
            builderStandard.appendLine(context.getString(R.string.print_content_cancel_jd_order));
        } else {
            builderStandard.appendLine(context.getString(R.string.print_content_cancel_eleme_order));
        }
        builderStandard.appendDivider('-');
        builderStandard.appendLine(context.getString(R.string.print_content_order_no_label) + ":" + orderId);
        
        for (int i = 0; i < getReceiptSettings().getBottomLines(); i++) {
            builderStandard.appendLine("");
        }
        
        // A copies value of 0 gives an empty list, so printAll would create no jobs for it.
        return repeatContent(builderStandard.build(), getReceiptSettings().getCopies());
    }

    /**
     * 输出确认接单提示
     * @param orderId 订单Id
     * @param jobName 订单号
     */
    public ArrayList<PrintContent> buildConfirmedOrderContent(String orderId, String jobName,String orderType) {
        // Confirmation slip: a '-' divider, the current time and the platform line. Unlike the
        // kitchen slip, it adds no hint lines.
        ContentBuilder builderStandard = createReceiptBuilder(getReceiptSettings().getWidth());

        for (int i = 0; i < getReceiptSettings().getTopLines(); i++) {
            builderStandard.appendLine("");
        }

        builderStandard.appendDivider('-');
        builderStandard.appendLine(DateFormatUtils.formatNow(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat)));
        
        if ("meituan".equals(orderType)) {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_meituan_confirmed_by_other_order_number), jobName));
            
        } else if("jd".equals(orderType)) {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_jd_confirmed_by_other_order_number), jobName));
        } else {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_eleme_confirmed_by_other_order_number), jobName));
        }
        for (int i = 0; i < getReceiptSettings().getBottomLines(); i++) {
            builderStandard.appendLine("");
        }
        return repeatContent(builderStandard.build(), getReceiptSettings().getCopies());
    }
    
    /**
     * Blank input gives the eleme name; other input comes back unchanged.
     */
    public static String getPlatformName(String OrderType) {
        if (StringUtils.isBlank(OrderType)) {
            return RootApplication.getInstance2().getString(R.string.takeout_eleme);
        } else
            return OrderType;
    }

    /**
     * 打印小票
     */
    public ArrayList<PrintContent> buildOrderContent(TakePrintMessageEntity takePrintMessageEntity) {
        // Same layout and message-type handling as the kitchen buildOrderContent. Padding comes
        // only from the top and bottom lines, and the list repeats the content once per copy.
        ContentBuilder builderStandard = createReceiptBuilder(getReceiptSettings().getWidth());

        for (int i = 0; i < getReceiptSettings().getTopLines(); i++) {
            builderStandard.appendLine("");
        }

        builderStandard.setStyle(2);
        String orderType = takePrintMessageEntity.getOrderType();
        String serialNumber = takePrintMessageEntity.getSerialNumber();
        if ("meituan".equals(orderType)) {
            builderStandard.appendTitle(String.format("%s %s%s", context.getString(R.string.takeout_meituan), context.getString(R.string.print_content_order_number), serialNumber));
        } else if ("jd".equals(orderType)) {
            builderStandard.appendTitle(String.format("%s %s%s", context.getString(R.string.takeout_jd), context.getString(R.string.print_content_order_number), serialNumber));
        } else {
            builderStandard.appendTitle(String.format("%s %s%s", getPlatformName(""), context.getString(R.string.print_content_order_number), serialNumber));
        }
        builderStandard.appendDivider('-');
        String content1 = "";
        String content2 = "";
        String title = "";
        // A null message type throws NullPointerException here. Types that are not listed leave
        // the title empty and skip the detail block.
        switch (takePrintMessageEntity.getMessageType()) {
            case "ORDER_TIPS_CHANGED":
                title = context.getString(R.string.order_modification_notes);
                try {
                    // A malformed messageData or a missing "origin"/"new" key is rethrown as
                    // RuntimeException, so the caller gets no content.
                    JSONObject jsonObject = new JSONObject(takePrintMessageEntity.getMessageData());
                    String origin  = jsonObject.getString("origin");
                    String news = jsonObject.getString("new");
                    content1 = String.format("%s:%s", context.getString(R.string.modify_notes), news);
                    content2 = String.format("%s:%s", context.getString(R.string.origin_notes), origin);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case "PRE_ORDER_DELIVERY_TIME_CHANGED":
                title = context.getString(R.string.reminder_of_meal_preparation);
                try {
                    JSONObject jsonObject = new JSONObject(takePrintMessageEntity.getMessageData());
                    String origin  = jsonObject.getString("origin");
                    String news = jsonObject.getString("new");
                    // "new" and "origin" are numeric strings, turned into longs and shown with the
                    // pos date pattern.
                    content1 = String.format("%s:%s", context.getString(R.string.change_the_delivery_time),
                            DateFormatUtils.format(
                                    RootApplication.getInstance2().getResources().getString(R.string.pos_pos_SimpleDateFormat),
                                    StringUtils.toLong(news)));
                    content2 = String.format("%s:%s", context.getString(R.string.original_delivery_time),
                            DateFormatUtils.format(
                                    RootApplication.getInstance2().getResources().getString(R.string.pos_pos_SimpleDateFormat),
                                    StringUtils.toLong(origin)));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case "LOW_INCOME_ORDER_DISABLE_AUTO_CONFIRM":
                title = context.getString(R.string.low_paid_not_automatically_accepted);
        }
        builderStandard.appendTitle(title);
        builderStandard.appendLine(context.getString(R.string.print_content_order_no_label) + ":" + takePrintMessageEntity.getOrderId());
        builderStandard.appendLine(context.getString(R.string.print_content_order_time) + ":" + DateFormatUtils.format(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat), takePrintMessageEntity.getCreateTime()));
        builderStandard.appendLine(context.getString(R.string.pos_print_time) + DateFormatUtils.formatNow(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat)));
        // Only the two JSON cases make both strings non-blank, so only they add the divider and
        // the detail lines.
        if (!StringUtils.isBlank(content1) && !StringUtils.isBlank(content2)) {
            builderStandard.appendDivider('-');
            builderStandard.appendStyledLine(content1,3,0);
            builderStandard.appendLine(content2);
        }

        for (int i = 0; i < getReceiptSettings().getBottomLines(); i++) {
            builderStandard.appendLine("");
        }

        return repeatContent(builderStandard.build(), getReceiptSettings().getCopies());
    }

    /**
     * 手机号异常的订单列表，每项格式为 订单号/手机号
     */
    public ArrayList<PrintContent> buildPhoneNumberErrorContent(String printOrders) throws JSONException {
        // printOrders must be a JSON array string. A malformed string throws JSONException before
        // any building starts.
        JSONArray orders = new JSONArray(printOrders);
        ContentBuilder builderStandard = createReceiptBuilder(getReceiptSettings().getWidth());

        for (int i = 0; i < getReceiptSettings().getTopLines(); i++) {
            builderStandard.appendLine("");
        }

        // The raw array string is kept on the content as the "print_orders" property, alongside
        // the printed lines.
        builderStandard.getBuilder().putProperty("print_orders", printOrders);
        builderStandard.setStyle(2);
        builderStandard.appendTitle(context.getString(R.string.meituan_phone_number_title));
        builderStandard.appendLine(String.format(String.format(context.getString(R.string.meituan_print_phone_number_error_time),
                DateFormatUtils.formatNow(RootApplication.getInstance2()
                        .getResources()
                        .getString(com.ixsalia.infrastructure.R.string.pos_pos_SimpleDateFormat)))));
        builderStandard.appendLine("");
        int index = 0;
        // Each entry is split at its first '/': "123/456" gives order id "123" and phone "456". An
        // entry without '/' makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        while (index < orders.length()) {
            String order = String.valueOf(orders.get(index));
            String orderId = order.substring(0, order.indexOf("/"));
            String phoneNumber = order.substring(order.indexOf("/") + 1, order.length());
            String orderLineFormat = context.getString(R.string.meituan_phone_number_error_orderid);
            // index is raised before formatting, so printed lines are numbered from 1 while get()
            // used the 0-based value.
            index++;
            builderStandard.appendLine(String.format(orderLineFormat, index, orderId));
            builderStandard.appendLine(String.format(context.getString(R.string.meituan_phone_number), phoneNumber));
        }

        for (int i = 0; i < getReceiptSettings().getBottomLines(); i++) {
            builderStandard.appendLine("");
        }

        return repeatContent(builderStandard.build(), getReceiptSettings().getCopies());
    }


    /**
     * Takes the style from the global RootApplication.pageIndex.
     */
    private ReceiptBuilder createReceiptBuilder(int width) {
        return createReceiptBuilder(width, RootApplication.pageIndex);
    }
    private ReceiptBuilder createReceiptBuilder(int width,int pageIndex) {
        ReceiptBuilder receiptBuilder = new ReceiptBuilder();
        receiptBuilder.setWidth(width);
        // A width of exactly 80 takes the 7/2/3 column split; every other width takes 2/1/1.
        if (width == 80){
            receiptBuilder.setColumns(new int[] {
                    7,
                    2,
                    3
            });
        }else{
            receiptBuilder.setColumns(new int[] {
                    2,
                    1,
                    1
            });
        }

        receiptBuilder.setStyle(pageIndex);
        // The width is also stored as the string property "width"; for example, 80 becomes "80".
        receiptBuilder.getBuilder().putProperty("width", width + "");
        receiptBuilder.setColumns(new int[] {
            17,
            15
        });
        return receiptBuilder;
    }


    /**
     * Adds the same PrintContent reference repeat times, so every copy shares one object. A repeat
     * of zero or less returns an empty list.
     */
    private ArrayList<PrintContent> repeatContent(PrintContent content, int repeat) {
        ArrayList<PrintContent> contents = new ArrayList<>();
        for (int i = 0; i < repeat; i++) {
            contents.add(content);
        }
        return contents;
    }
    
    /**
     * Uses the current receipt settings for the delay of every job.
     */
    public ArrayList<PrintJob> printAll(ArrayList<PrintContent> contents) {
        return printAll(contents, getReceiptSettings());
    }

    public ArrayList<PrintJob> printAll(ArrayList<PrintContent> contents, ReceiptPrintSettings settings) {
        // The job count is contents times printers; for example, 2 copies and 3 printers give 6
        // jobs, and an empty printer list gives none.
        ArrayList<PrintJob> jobs = new ArrayList<PrintJob>();
        // Each content goes to every printer before the next, using the settings argument.
        List<PrinterConfig> printers = getPrinters();
        for (PrintContent content : contents) {
            for (PrinterConfig printer : printers) {
                jobs.add(createPrintJob(printer, content, settings));
            }
        }
        return jobs;
    }
    
    public PrintJob createPrintJob(PrinterConfig printer, PrintContent content, ReceiptPrintSettings settings) {
        // PrinterManager.INSTANCE looks up the printer for this config and creates the job for the
        // content. The listener below is attached before the job is returned.
        final PrintJob printJob = PrinterManager.INSTANCE.getPrinter(printer).createJob(content);
        printJob.setStatusListener(new PrintJob.StatusListener() {
            @Override
            public void onStatusChanged(PrintJob job, int status) {
                // Only status 5 is handled; every other status is ignored.
                if (status == 5) {
                    // When there is content, the report carries the first content's
                    // "log_serial_number" and "log_number" properties, the job name, and the
                    // printer's type name and name.
                    if (printJob.getContents().size() > 0) {
                        LogReporter.getInstance().reportStatus(new LogEntry("ReceiptPrintTakeawayManager",
                                        "前台小票异常",
                                        printJob.getContents().get(0).getProperty("log_serial_number"),
                                        printJob.getContents().get(0).getProperty("log_number")+" 订单号:"+printJob.getContents().get(0).getProperty("log_serial_number")+","
                                                +job.getName()+"," +job.getPrinter().getTypeName()+"," +job.getPrinter().getName() + "\n"
                                                +printJob.getContents().get(0).getProperty("log_number")),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                        // The stored entry keeps the job's printer and its full content list
                        // together.
                        FailedJobStore.getInstance(context).addJob(new FailedPrintJob(printJob.getPrinter(), printJob.getContents()));
                    } else {
                        // Empty contents are only reported, with an empty serial, and nothing is
                        // stored.
                        LogReporter.getInstance().reportStatus(new LogEntry("ReceiptPrintTakeawayManager",
                                "前台小票异常",
                                "",
                                "打印内容是空"),
                                LogReporter.ResultStatus.UNKNOWN, LogReporter.EventType.TAKE_OUT);
                    }
                }
            }
        });
        // settings.getDelay() is in seconds and is converted to milliseconds before
        // setCreatedTime; for example, a delay of 3 gives 3000.
        printJob.setCreatedTime(TimeUnit.SECONDS.toMillis(settings.getDelay()));
        return printJob;
    }
}
