/*
 * Builds kitchen-printer slips for takeaway orders: a notice that another party confirmed an
 * order, a cancellation notice, and slips for order messages such as changed notes, a changed
 * delivery time or an order not accepted automatically. Each build method creates a builder
 * through createReceiptBuilder and pads its top with the kitchen settings' top lines. It then adds
 * lines chosen by the order type: "meituan", "jd", or any other value, which gets the eleme
 * wording. It pads the bottom with both bottom settings and returns a one-item list of the built
 * content. The shared instance holds the application context, used for string resources, and the
 * UsagePrinterManager that supplies the kitchen printers.
 */
package com.ixsalia.takeaway.v1;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.entity.TakePrintMessageEntity;
import com.ixsalia.print.builder.ContentBuilder;
import com.ixsalia.print.builder.LineBuilder;
import com.ixsalia.print.builder.ReceiptBuilder;
import com.ixsalia.print.manager.PrintManager;
import com.ixsalia.print.config.ReceiptPrintSettingsProvider;
import com.ixsalia.print.manager.UsagePrinterManager;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.usage.kitchen.settings.KitchenPrintSettings;
import com.ixsalia.takeaway.R;
import com.ixsalia.util.date.DateFormatUtils;
import com.ixsalia.util.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KitchenTakeawayPrintManager implements PrintManager {
    private static KitchenTakeawayPrintManager instance;
    private Context context;
    private UsagePrinterManager printer;
    
    /**
     * Goes back to ReceiptPrintSettingsProvider on every call; each build method calls it for the
     * width and padding values it needs.
     */
    public KitchenPrintSettings getKitchenSettings() {
        return ReceiptPrintSettingsProvider.getInstance(context).getKitchenSettings(); 
    }
    
    /**
     * Private, so instances come only from getInstance, which always passes an application
     * context.
     */
    private KitchenTakeawayPrintManager(Context context) {
        this.context = context;
        PrinterManager printerManager = PrinterManager.INSTANCE;
        printer = UsagePrinterManager.getInstance(this.context);
    }

    /**
     * Double-checked locking. The outer test skips the lock once an instance exists, and the inner
     * test stops two threads that both saw null from each building one. Only the first caller's
     * context is used and later contexts are ignored. Storing getApplicationContext() keeps the
     * long-lived singleton from holding on to an Activity.
     */
    public static KitchenTakeawayPrintManager getInstance(Context context){
        if (null == instance) {
            synchronized(KitchenTakeawayPrintManager.class) {
                if (null == instance) {
                    instance = new KitchenTakeawayPrintManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    /**
     * 输出确认接单提示
     * @param orderId 订单Id
     * @param jobName 订单号
     */
    public ArrayList<PrintContent> buildConfirmedOrderContent(String orderId, String jobName, String orderType) {
        // Builds one slip in this order: top padding, the current time, a confirmation line for
        // the platform, three fixed hint lines, then bottom padding.
        ArrayList<PrintContent> printContentsStandard = new ArrayList<PrintContent>();
        ContentBuilder builderStandard;
        builderStandard = createReceiptBuilder(getKitchenSettings().getWidth());

        addBlankLines(builderStandard, getKitchenSettings().getTopLines());
        
        // The timestamp is the moment of building, formatted with the pos_pos_SimpleDateFormat
        // pattern from application resources.
        builderStandard.appendLine(DateFormatUtils.formatNow(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat)));
        
        // The literal is the receiver of equals, so a null orderType reaches the else branch and
        // prints the eleme wording. So does any type other than "meituan" or "jd".
        if ("meituan".equals(orderType)) {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_meituan_confirmed_by_other_order_number), jobName));
            
        } else if("jd".equals(orderType)) {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_jd_confirmed_by_other_order_number), jobName));
        } else {
            builderStandard.appendLine(String.format(context.getString(R.string.print_content_eleme_confirmed_by_other_order_number), jobName));
        }
        builderStandard.appendLine(context.getString(R.string.enabled_automatic_order_acceptance));
        builderStandard.appendLine(context.getString(R.string.bound_other_brand_cloud_printers));
        builderStandard.appendLine(context.getString(R.string.contact_customer_service_for_assistance));
        
        // Bottom padding adds both settings in turn. getBottom() is a string converted by
        // StringUtils.toInt, and getBottomLines() is added after it; for example "2" and 3 give
        // five blank lines.
        addBlankLines(builderStandard, StringUtils.toInt(getKitchenSettings().getBottom()));
        addBlankLines(builderStandard, getKitchenSettings().getBottomLines());
        printContentsStandard.add(builderStandard.build());
        return printContentsStandard;
    }

    /**
     * Returns the kitchen printer list held by UsagePrinterManager.
     */
    public List<PrinterConfig> getPrinters() {
        return printer.getKitchenPrinters();
    }
    
    /**
     * 如果不为空就加入订单信息
     */
    private boolean appendLineIfNotEmpty(LineBuilder builderFront, String nullableOrderValue) {
        // A blank value adds nothing; otherwise the text goes to the inner builder as plain text.
        // The result is true in either case.
        if (!StringUtils.isBlank(nullableOrderValue)) {
            builderFront.getBuilder().appendPlainText(nullableOrderValue);
        }
        return true;
    }

    /**
     * 取消订单
     *
     * @param orderId 订单Id
     * @param jobName 订单号
     */
    public ArrayList<PrintContent> buildCancelOrderContent(String orderId, String jobName, String orderType) {
        
        // Cancellation slip: a title carrying jobName, the platform's cancel wording between two
        // '-' dividers, then the order id line.
        ArrayList<PrintContent> printContentsStandard = new ArrayList<PrintContent>();
        ContentBuilder builderStandard;
        builderStandard = createReceiptBuilder(getKitchenSettings().getWidth());
        
        builderStandard.setStyle(2);
        
        addBlankLines(builderStandard, getKitchenSettings().getTopLines());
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
        // The order id follows the localized label and a colon; for example, label "No" and id
        // "A1" give "No:A1".
        builderStandard.appendLine(context.getString(R.string.print_content_order_no_label) + ":" + orderId);
        
        addBlankLines(builderStandard, StringUtils.toInt(getKitchenSettings().getBottom()));
        addBlankLines(builderStandard, getKitchenSettings().getBottomLines());
        printContentsStandard.add(builderStandard.build());
        return printContentsStandard;
    }
    
    /**
     * 打印小票
     */
    public ArrayList<PrintContent> buildOrderContent(TakePrintMessageEntity takePrintMessageEntity) {
        ArrayList<PrintContent> printContentsStandard = new ArrayList<PrintContent>();
        ContentBuilder builderStandard;
        builderStandard = createReceiptBuilder(getKitchenSettings().getWidth());
        
        builderStandard.setStyle(2);
        addBlankLines(builderStandard, getKitchenSettings().getTopLines());
        // orderType picks the platform name in the title, and serialNumber follows the order
        // number label. The format "%s %s%s" puts a space only after the platform, so "P", "#" and
        // "15" give "P #15".
        String orderType = takePrintMessageEntity.getOrderType();
        String serialNumber = takePrintMessageEntity.getSerialNumber();
        if ("meituan".equals(orderType)) {
            builderStandard.appendTitle(String.format("%s %s%s", context.getString(R.string.takeout_meituan), context.getString(R.string.print_content_order_number), serialNumber));
        } else if ("jd".equals(orderType)) {
            builderStandard.appendTitle(String.format("%s %s%s", context.getString(R.string.takeout_jd), context.getString(R.string.print_content_order_number), serialNumber));
        } else {
            // getPlatformName("") always takes its blank branch, so every other order type is
            // titled with the eleme name.
            builderStandard.appendTitle(String.format("%s %s%s", getPlatformName(""), context.getString(R.string.print_content_order_number), serialNumber));
        }
        builderStandard.appendDivider('-');
                    // content1 and content2 stay empty unless a message type below parses data
                    // into them; they feed the optional detail block at the end.
                    String content1 = "";
            String content2 = "";
            String title = "";
        // A switch on a String throws NullPointerException when getMessageType() is null. A type
        // that is not listed leaves title empty and adds no detail lines.
        switch (takePrintMessageEntity.getMessageType()) {
            case "ORDER_TIPS_CHANGED":
                title = context.getString(R.string.order_modification_notes);
                try {
                    // messageData must be a JSON object with "origin" and "new" keys. A parse
                    // error or a missing key is rethrown unchecked, so the build stops instead of
                    // returning a partial slip.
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
                    // Here both values are numeric strings. StringUtils.toLong turns them into
                    // longs, which are shown with the same date pattern as the other times.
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
            // This case sets only the title, so no detail block is printed. It is the last case,
            // so having no break changes nothing.
            case "LOW_INCOME_ORDER_DISABLE_AUTO_CONFIRM":
                title = context.getString(R.string.low_paid_not_automatically_accepted);
        }
        // The title is appended for every message type; types that are not listed append an empty
        // one.
        builderStandard.appendTitle(title);
        builderStandard.appendLine(context.getString(R.string.print_content_order_no_label) + ":" + takePrintMessageEntity.getOrderId());
        builderStandard.appendLine(context.getString(R.string.print_content_order_time) + ":" + DateFormatUtils.format(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat), takePrintMessageEntity.getCreateTime()));
        // The print time is joined straight to its label with no colon, unlike the two lines
        // above.
        builderStandard.appendLine(context.getString(R.string.pos_print_time) + DateFormatUtils.formatNow(RootApplication.getInstance2()
                .getResources()
                .getString(R.string.pos_pos_SimpleDateFormat)));
        // Both strings must be non-blank, and only the two JSON cases set them. content1, the new
        // value, gets the styled line above the original value.
        if (!StringUtils.isBlank(content1) && !StringUtils.isBlank(content2)) {
            builderStandard.appendDivider('-');
            builderStandard.appendStyledLine(content1, 3, 0);
            builderStandard.appendLine(content2);
        }

        addBlankLines(builderStandard, StringUtils.toInt(getKitchenSettings().getBottom()));
        addBlankLines(builderStandard, getKitchenSettings().getBottomLines());
        
        printContentsStandard.add(builderStandard.build());
        return printContentsStandard;
    }
    
    
    /**
     * A blank type gives the eleme name. Any other value comes back as is; for example, "abc"
     * stays "abc".
     */
    public static String getPlatformName(String OrderType) {
        if (StringUtils.isBlank(OrderType)) {
            return RootApplication.getInstance2().getString(R.string.takeout_eleme);
        } else
            return OrderType;
    }
    
    /**
     * Every kitchen slip starts from this builder: width from the caller, style from
     * RootApplication.pageIndex, and two columns of 17 and 15.
     */
    private ReceiptBuilder createReceiptBuilder(int width) {
        ReceiptBuilder receiptBuilder = new ReceiptBuilder();
        receiptBuilder.setWidth(width);
        receiptBuilder.setStyle(RootApplication.pageIndex);
        receiptBuilder.setColumns(new int[] {
            17,
            15
        });
        return receiptBuilder;
    }

    /**
     * A count of zero or less adds nothing; the return value is always true.
     */
    private boolean addBlankLines(LineBuilder receiptBuilder, int count) {
        for (int i = 0; i < count; i++) {
            receiptBuilder.appendLine("");
        }
        return true;
    }

}
