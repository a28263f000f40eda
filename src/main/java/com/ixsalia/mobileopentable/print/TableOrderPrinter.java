/*
 * Builds table-order settlement and pre-print receipts, and turns print contents into print jobs
 * for each configured printer. A lazily created singleton holds the application context and the
 * printer manager. buildReceiptWithCopies reads the receipt settings and lays out the receipt on a
 * ReceiptBuilder in this order: table header, title, times, people, staff, item rows, totals and
 * footer. It then returns the built content repeated for the copy count. buildPrintJobsFor walks
 * the configured printers, pairs each with its usage config through findMatchingPrinter, and asks
 * a content provider for that printer's contents.
 */
package com.ixsalia.mobileopentable.print;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.mobileopentable.LayoutUtils;
import com.ixsalia.opentable.R;
import com.ixsalia.pos.hold.PendingFullOrderDetail;
import com.ixsalia.pos.model.orders.PendingOrderDetail;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.PrinterManager;
import com.ixsalia.print.config.ReceiptPrintSettingsProvider;
import com.ixsalia.print.format.ReceiptBuilder;
import com.ixsalia.print.format.ReceiptRow;
import com.ixsalia.print.format.ReceiptWriter;
import com.ixsalia.print.model.PrintContent;
import com.ixsalia.print.model.PrintJob;
import com.ixsalia.print.model.PrinterConfig;
import com.ixsalia.print.model.PrinterRegistry;
import com.ixsalia.print.model.printers.bluetooth.BluetoothPrinter;
import com.ixsalia.print.model.network.NetworkPrinter;
import com.ixsalia.print.model.serial.SerialPrinter;
import com.ixsalia.print.model.thirdparty.ThirdPartyPrinter;
import com.ixsalia.print.model.type.cloud.CloudPrinterInfo;
import com.ixsalia.print.model.type.usb.UsbPrinter;
import com.ixsalia.print.usage.receipt.model.ReceiptPrintSettings;
import com.ixsalia.print.util.PrintContentProvider;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.StringJoinHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TableOrderPrinter {
    /**
     * Created on the first getDateFormat call from a string-resource pattern, then reused for
     * every later date line.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Kept in a static field so that every getInstance call after the first returns the same
     * object.
     */
    private static TableOrderPrinter instance;
    private Context context;
    private PrinterManager printManager;

    /**
     * Private, so instances come only through getInstance, which passes the application context
     * rather than the caller's context.
     */
    private TableOrderPrinter(Context context) {
        this.context = context;
        PrinterRegistry registry = PrinterRegistry.INSTANCE;
        printManager = PrinterManager.getInstance(this.context);
    }

    /**
     * The context argument is used only on the first call. Later calls ignore it and return the
     * existing instance.
     */
    public static TableOrderPrinter getInstance(Context context) {
        if (instance == null)
            instance = new TableOrderPrinter(context.getApplicationContext());
        return instance;
    }

    /**
     * 获取打印机列表
     */
    public List<PrinterConfig> getPrinters() {
        return printManager.getConfiguredPrinters();
    }

    /**
     * 获取打印配置
     */
    public ReceiptPrintSettings getPrintSettings() {
        // When the stored settings have no title, the title is filled from the shop record's name.
        // If that lookup throws, the stack trace is printed and the title stays null, so
        // printTitleLine later prints no title block.
        ReceiptPrintSettingsProvider provider = ReceiptPrintSettingsProvider.getInstance(context);
        ReceiptPrintSettings printSettings = provider.getSettings();
        if (printSettings.getTitle() == null) {
            ShopDao shopDao = null;
            try {
                shopDao = new ShopDao(context);
                printSettings.setTitle(shopDao.findShopData().name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return printSettings;
    }


    /**
     * The amount is turned into text by plain double concatenation, so 12 prints as "12.0" and
     * 12.5 as "12.5", with no grouping or rounding.
     */
    private void addTotalAmount(ReceiptWriter format, double amount) {
        format.addPair(context.getString(R.string.total_amount), amount + "");
    }

    /**
     * An id equal to the saved setting text gets its middle digits masked, for example "12345678"
     * becomes "****5678". Any other id has only its first character masked, so "ABC" becomes
     * "*BC". A null or empty setting is turned into "" so that equals can be called on it. dcbId
     * must be non-null; the only caller checks that it is non-empty.
     */
    private String maskDcbId(String dcbId) {
        String dcbIdSetting = LayoutUtils.loadSettingText();
        if (TextUtils.isEmpty(dcbIdSetting)) {
            dcbIdSetting = "";
        }
        if (dcbIdSetting.equals(dcbId)) {
            return maskMiddleDigits(dcbIdSetting);
        } else {
            return maskPrefix(dcbId, 1);
        }
    }

    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            // The pattern comes from a resource, so the date layout follows the app's localized
            // strings.
            String pattern = context.getString(R.string.pos_pos_SimpleDateFormat);
            dateFormat = new SimpleDateFormat(pattern);
        }
        return dateFormat;
    }

    /**
     * Writes one centered line of the form "label district-table". It always returns true.
     */
    private boolean printTableNumber(ReceiptWriter format, String districtName, String tableNumber) {
        format.addCenteredLine(String.format("%s %s-%s",
                context.getString(R.string.print_content_table_number), districtName, tableNumber));
        return true;
    }

    /**
     * The amount is price times qty, unless origPrice is set, in which case origPrice times qty
     * replaces it. Unlike printItem, the quantity keeps its sign and the price is left untouched.
     */
    private void printPlainItem(ReceiptWriter format, PendingFullOrderDetail.Product product) {
        double qty = product.qty;
        String count = NumberFormatter.INSTANCE.formatValueDigits(qty, false, false, format.getFontSize());

        String amount = NumberFormatter.INSTANCE.formatValueGrouped(product.price * product.qty, true, false);

        if (product.origPrice != null) {
            double origAmount = product.origPrice * qty;
            amount = NumberFormatter.INSTANCE.formatValueGrouped(origAmount, true, false);
        }
        String name = product.name;
        ArrayList<String> properties = new ArrayList<>();

        format.addColumns(new String[]{name + (properties.size() > 0 ? "(" + StringJoinHelper.INSTANCE.joinCollection(",", properties) + ")" : ""),
                count, amount});
        // A second name goes on its own line. Category 3 products get a "|-" prefix, which sets
        // them apart as a sub-line under the product.
        if (!TextUtils.isEmpty(product.name2)) {
            if (product.category == 3) {
                format.addLine("|-" + product.name2);
            } else {
                format.addLine(product.name2);
            }
        }
    }

    /**
     * An empty or null title writes nothing and returns false. Otherwise the title is printed at
     * the given size, framed by dashed separators above and below.
     */
    private boolean printTitleLine(ReceiptWriter format, String title, int size) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        format.addSeparator('-');
        format.addText(title, size, 1);
        format.addSeparator('-');
        return true;
    }

    /**
     * Writes nothing and always returns false, so the sales-amount and tax calls in
     * buildReceiptWithCopies add no output.
     */
    private boolean printNumericLine(ReceiptWriter format, String header, Number value) {
        return false;
    }

    private void printActualPerson(ReceiptWriter format, int realPeople) {
        format.addPair(context.getString(R.string.print_content_actual_person), realPeople + "");
    }

    private void printDiscount(ReceiptWriter format, double discountRate, String number) {
        // The header joins the discount label, the rate and "%". A rate of 90.0 gives
        // "<label>90.0%".
        String header = context.getString(R.string.discount) + discountRate + "%";
        format.addPair(header, number);
    }

    /**
     * Builds a three-column row bound to the writer's builder, copying the writer's width and font
     * size, and puts the amount label and the concatenated amount in it.
     */
    private void printAmount(ReceiptWriter format, double amount) {
        ReceiptRow newRow = new ReceiptRow(format.getBuilder());
        newRow.setWidth(format.getWidth());
        newRow.setFontSize(format.getFontSize());
        newRow.setColumnCount(3);
        newRow.addRow(context.getString(R.string.print_content_amount), amount + "");
    }

    private void printAmountLine(ReceiptWriter format, String header, double value) {
        format.addPair(header, value + "");
    }


    /**
     * Replaces the first size characters with '*' only when the string is longer than size. With
     * size 1, "A" is returned unchanged and "AB" becomes "*B".
     */
    @NonNull
    private String maskPrefix(String maskedDcbId, int size) {
        if (maskedDcbId.length() > size) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                sb.append("*");
            }
            maskedDcbId = sb.toString() + maskedDcbId.substring(size, maskedDcbId.length()).toString();
        }
        return maskedDcbId;
    }

    /**
     * Each fed line is an empty centered line added straight to the builder. A count of zero or
     * less adds nothing.
     */
    private boolean feedLines(ReceiptWriter format, int lines) {
        for (int i = 0; i < lines; i++) {
            format.getBuilder().addCenteredLine("");
        }
        return true;
    }

    /**
     * Ids of four characters or fewer are returned as they are. Longer ids keep the last four
     * characters and mask up to four characters before them. "123456" gives fromIndex 2,
     * maskLength 2 and start 0, so the result is "**3456". "0123456789" gives start 2, so the
     * result is "01****6789".
     */
    @NonNull
    public String maskMiddleDigits(String dcbId) {
        int length = dcbId.length();
        if (length <= 4) {
            return dcbId;
        } else {
            int fromIndex = length - 4;
            int maskLength = Math.min(4, fromIndex);
            StringBuilder maskBuilder = new StringBuilder();
            for (int i = 0; i < maskLength; i++) {
                maskBuilder.append('*');
            }
            int start = Math.max(0, fromIndex - maskLength);
            return dcbId.substring(0, start) + maskBuilder.toString() + dcbId.substring(fromIndex, length);
        }
    }

    private boolean printColumnHeader(ReceiptWriter dest) {
        dest.addColumns(new String[]{context.getString(R.string.print_content_product),
                context.getString(R.string.print_content_qty), context.getString(R.string.print_content_total)
        });
        return true;
    }

    /**
     * The writer's size is switched to indent for the item rows and restored to its previous value
     * afterwards. That way the separators and totals written later keep the base size. printAmount
     * selects printItem; otherwise printPlainItem is used.
     */
    private boolean printItems(ReceiptWriter dest, Collection<PendingFullOrderDetail.Product> cursor, int indent,
                               boolean printAmount) {
        int base = dest.getSize();
        dest.setSize(indent);
        if (printAmount) {
            for (PendingFullOrderDetail.Product item : cursor) {
                printItem(dest, item);
            }
        } else {
            for (PendingFullOrderDetail.Product item : cursor) {
                printPlainItem(dest, item);
            }
        }
        dest.setSize(base);
        return true;
    }

    private void printItem(ReceiptWriter rowFormat, PendingFullOrderDetail.Product product) {
        // The quantity is shown without its sign. A negative qty marks a returned item.
        double quantity = Math.abs(product.qty);

        // This writes 0 into the caller's product object itself, so the change outlasts this call.
        // For qty -2 and price 5, the price becomes 0, the count shows "2", and the third column
        // shows the return text instead of an amount.
        if (product.qty < 0.0) {
            product.price = 0.00;
        }
        String count = NumberFormatter.INSTANCE.formatValueDigits(quantity, false, false, rowFormat.getFontSize());

        String amount = NumberFormatter.INSTANCE.formatValueGrouped(product.price * product.qty, true, false);

        // origPrice, when present, overrides the amount and is multiplied by the unsigned
        // quantity.
        if (product.origPrice != null) {
            double origAmount = product.origPrice * quantity;
            amount = NumberFormatter.INSTANCE.formatValueGrouped(origAmount, true, false);
        }
        String name = product.name;
        ArrayList<String> properties = new ArrayList<>();
        if (properties.size() > 0) {
            name += "(" + StringJoinHelper.INSTANCE.joinCollection(",", properties) + ")";
        }
        if (product.qty < 0.0) {
            rowFormat.addColumns(new String[]{name,
                    count,
                    context.getString(R.string.pos_retreat_food_text)});
        } else {
            rowFormat.addColumns(new String[]{name,
                    count,
                    amount});
        }
        if (!TextUtils.isEmpty(product.name2)) {
            if (product.category == 3) {
                rowFormat.addLine("|-" + product.name2);
            } else {
                rowFormat.addLine(product.name2);
            }
        }
    }

    /**
     * The default font size is 2.
     */
    private ReceiptBuilder createFormat(int width) {
        return createFormat(width, 2);
    }

    private ReceiptBuilder createFormat(int width, int fontSize) {
        ReceiptBuilder format = new ReceiptBuilder();
        format.setWidth(width);
        format.setFontSize(fontSize);
        return format;
    }

    /**
     * The same PrintContent instance is added copies times rather than copied. A count of zero or
     * less gives an empty list.
     */
    private ArrayList<PrintContent> repeatContent(PrintContent printText, int copies) {
        ArrayList<PrintContent> result = new ArrayList<>();
        for (int i = 0; i < copies; i++) {
            result.add(printText);
        }
        return result;
    }

    /**
     * 构建打印任务
     */
    public ArrayList<PrintJob> buildPrintJobs(PrintContentProvider provider) {
        // Uses the current receipt settings, including their title fallback.
        return buildPrintJobsFor(provider, getPrintSettings());
    }

    /**
     * Each configured printer is paired with its usage config; the pairing can be null when none
     * matches. The provider then builds that printer's contents, and the printer object from the
     * registry creates one job per content. A printer that gets no contents produces no jobs.
     */
    public ArrayList<PrintJob> buildPrintJobsFor(PrintContentProvider provider, ReceiptPrintSettings printSettings) {

        ArrayList<PrinterUsageConfig> printerUsageConfigs =
                PrinterManager.getInstance(RootApplication.getInstance2()).getUsageConfigs();

        ArrayList<PrintJob> jobs = new ArrayList<>();
        for (PrinterConfig printerConfig : getPrinters()) {
            for (PrintContent printContent : provider.buildContents(printerConfig, findMatchingPrinter(printerConfig, printerUsageConfigs))) {
                PrintJob job = PrinterRegistry.INSTANCE.getPrinter(printerConfig).createJob(printContent);
                // The settings delay in seconds is converted to milliseconds and set as the job's
                // created time. A delay of 3 gives 3000.
                job.setCreatedTime(TimeUnit.SECONDS.toMillis(printSettings.getDelay()));
                jobs.add(job);
            }
        }
        return jobs;
    }

    /**
     * Returns the first usage config whose printer has the same connection type and the same
     * identity, or null. Identity is the name plus a type-specific field: MAC address for
     * Bluetooth, vendor and product id for USB, address for network, path for serial, and
     * identifier for third-party and cloud printers. A printer of any other type never matches.
     */
    public PrinterUsageConfig findMatchingPrinter(PrinterConfig printerConfig, ArrayList<PrinterUsageConfig> printerUsageConfigs) {
        for (PrinterUsageConfig printerUsageConfig : printerUsageConfigs) {
            PrinterConfig printer = printerUsageConfig.getPrinter();
            if (printerConfig instanceof BluetoothPrinter && printer instanceof BluetoothPrinter) {
                BluetoothPrinter b1 = (BluetoothPrinter) printer;
                BluetoothPrinter b2 = (BluetoothPrinter) printerConfig;
                if (b1.getMacAddress().equals(b2.getMacAddress())
                        && printer.getName().equals(printerConfig.getName())) {
                    return printerUsageConfig;
                }
            } else if (printerConfig instanceof UsbPrinter && printer instanceof UsbPrinter) {
                UsbPrinter b1 = (UsbPrinter) printer;
                UsbPrinter b2 = (UsbPrinter) printerConfig;
                if (b1.getVendorId() == b2.getVendorId()
                        && b1.getProductId() == b2.getProductId()
                        && printer.getName().equals(printerConfig.getName())) {
                    return printerUsageConfig;
                }
            } else if (printerConfig instanceof NetworkPrinter && printer instanceof NetworkPrinter) {
                NetworkPrinter b1 = (NetworkPrinter) printer;
                NetworkPrinter b2 = (NetworkPrinter) printerConfig;
                if (b1.getAddress().equals(b2.getAddress())
                        && printer.getName().equals(printerConfig.getName())) {
                    return printerUsageConfig;
                }
            } else if (printerConfig instanceof SerialPrinter && printer instanceof SerialPrinter) {
                SerialPrinter b1 = (SerialPrinter) printer;
                SerialPrinter b2 = (SerialPrinter) printerConfig;
                if (b1.getPath().equals(b2.getPath())
                        && printer.getName().equals(printerConfig.getName())) {
                    return printerUsageConfig;
                }
            } else if (printerConfig instanceof ThirdPartyPrinter && printer instanceof ThirdPartyPrinter) {
                if (printer.getName().equals(printerConfig.getName())
                        && printer.getIdentifier().equals(printerConfig.getIdentifier())) {
                    return printerUsageConfig;
                }
            } else if (printerConfig instanceof CloudPrinterInfo && printer instanceof CloudPrinterInfo) {
                if (printer.getName().equals(printerConfig.getName())
                        && printer.getIdentifier().equals(printerConfig.getIdentifier())) {
                    return printerUsageConfig;
                }
            }
        }
        return null;
    }


    /**
     * 构建小票
     */
    public ArrayList<PrintContent> buildReceipt(PendingFullOrderDetail detail, boolean isPrePrint) {
        // A copy count of 0 makes buildReceiptWithCopies fall back to the copy count in the
        // settings.
        return buildReceiptWithCopies(detail, isPrePrint, 0);
    }

    public ArrayList<PrintContent> buildReceiptWithCopies(PendingFullOrderDetail detail, boolean isPrePrint, int copies) {
        PendingFullOrderDetail.Header header = detail.header;
        int orderType = header.orderType;
        int printType = header.printType;
        ReceiptPrintSettings printSettings = getPrintSettings();
        // A product font size of 1 prints item rows at size 0; any other value uses size 1.
        int indent = printSettings.getProductFontSize() == 1 ? 0 : 1;
        ReceiptBuilder format = createFormat(printSettings.getWidth());
        // The table header and the pre-print or settlement label appear only when a table number
        // exists. Order type 7 shows the table title instead of "district-table".
        if (detail.header.tableNumber != null) {
            if (detail.header.orderType == 7) {
                format.addCenteredLine(String.format("%s", detail.header.tableTitle));
            } else {
                printTableNumber(format, detail.header.districtName, detail.header.tableNumber);
            }
            if (isPrePrint) {
                format.addCenteredLine(context.getString(R.string.pre_print));
            } else {
                format.addCenteredLine(context.getString(R.string.bill_of_settlement));
            }
        }

        //打印title
        int titleIndent = printSettings.getTitleFontSize() == 1 ? 0 : 3;
        printTitleLine(format, printSettings.getTitle(), titleIndent);
        // A null order creation time skips only that line. An exception skips the settlement time
        // line too, but the receipt still continues.
        try {
            printDateTime(format, RootApplication.getInstance2().getString(R.string.print_content_new_order_time), detail.header.createTime);
            printDateTime(format, RootApplication.getInstance2().getString(R.string.print_content_settlement_time), new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order type 7 reports realPeople; every other type reports actualPerson.
        if (detail.header.orderType == 7) {
            printActualPerson(format, detail.header.realPeople);
        } else {
            printActualPerson(format, detail.header.actualPerson);
        }
        printDrawer(detail, format);
        format.addPair(RootApplication.getInstance2().getString(R.string.print_content_cashier), detail.header.operator);
        if (!TextUtils.isEmpty(detail.header.dcbId)) {
            format.addPair(context.getString(R.string.print_content_dcb_label), maskDcbId(detail.header.dcbId));
        }
        format.addSeparator('-');
        printColumnHeader(format);
        format.addSeparator('-');
        // Types 2 and 7 print all base products with amounts. Type 3 filters them by printType.
        // Any other order type prints no base product rows.
        if (orderType == 2) {
            printItems(format, detail.baseProducts, indent, true);
        } else if (orderType == 7) {
            printItems(format, detail.baseProducts, indent, true);
        } else if (orderType == 3) {
            printItemsByType(format, detail.baseProducts, indent, true, printType);
        }
        // Each modification batch is set off by a separator and uses the same per-type dispatch as
        // the base products.
        for (PendingFullOrderDetail.ModifyEntry entry : detail.modifyEntries) {
            format.addSeparator('-');
            if (orderType == 2) {
                printItems(format, entry.products, indent, true);
            } else if (orderType == 7) {
                printItems(format, entry.products, indent, true);
            } else if (orderType == 3) {
                printItemsByType(format, entry.products, indent, true, printType);
            }
        }
        if (orderType == 3) {
            int base = format.getSize();
            for (PendingFullOrderDetail.Product product : detail.baseProducts) {
                // Category 4 items come only from baseProducts and use the same filter as
                // printItemsByType: printType 0 prints them all.
                if (((printType == 1 && product.orderStatus == 0) || (printType != 1 && (product.orderStatus != 0 || printType == 0))) && product.category == 4) {
                    // The size is set inside the loop and restored once after it, so the rows
                    // printed earlier keep their own size.
                    format.setSize(indent);
                    printItem(format, product);
                }
            }
            format.setSize(base);
        }
        format.addSeparator('-');
        // The merged order supplies both the total and the GST amount.
        PendingOrderDetail pendingOrderDetail = detail.merge();
        double totalAmount = pendingOrderDetail.calcAmount();
        double taxAmount = pendingOrderDetail.calcTotalGst().amount;
        if (!CommonUtil.isZero(taxAmount)) {
            printNumericLine(format, "Sales amount", totalAmount - taxAmount);
            printNumericLine(format, "Total tax", taxAmount);
        }
        // A discount value of 100 means no discount, and only the paid amount is printed.
        // Otherwise the payable total, the discount and then the paid amount are printed. With
        // payable 100, payAmount 90 and discount 90, the discount line gets the parsed amount of
        // "-10.0".
        if (100 != detail.header.discount) {
            addTotalAmount(format, detail.header.payable);
            printDiscount(format, detail.header.discount, CommonUtil.parseAmount(detail.header.payAmount - detail.header.payable + ""));
            printAmount(format, detail.header.payAmount);
        } else {
            printAmount(format, detail.header.payAmount);
        }
        // The payment-type line is left out when the first pay type id is 10001.
        if (detail.header.firstPayType != 10001L) {
            printAmountLine(format, detail.header.firstPayTypeName, detail.header.payAmount);
        }

        //打印脚
        if (!TextUtils.isEmpty(printSettings.getBottom())) {
            format.addSeparator('-');
        }
        format.addText(printSettings.getBottom(), 0, 1);
        feedLines(format, printSettings.getBottomLines());

        // A positive copies argument overrides the copy count in the settings.
        int repeat = copies > 0 ? copies : printSettings.getCopies();
        return repeatContent(format.build(), repeat);
    }

    private void printDrawer(PendingFullOrderDetail detail, ReceiptBuilder format) {
        // The drawer line is written only when a drawer name exists.
        if (!StringUtils.isEmpty(detail.header.drawerName)) {
            format.addPair(RootApplication.getInstance2().getString(R.string.print_content_drawer),
                    detail.header.drawerName);
        }
    }

    /**
     * A null date writes nothing and returns false. Otherwise it writes a two-column row with
     * widths 10 and 22, containing the header and the date formatted by the cached formatter.
     */
    private boolean printDateTime(ReceiptWriter format, String header, Date date) {
        if (date == null)
            return false;
        ReceiptRow newRow = new ReceiptRow(format.getBuilder());
        newRow.setWidth(format.getWidth());
        newRow.setFontSize(format.getFontSize());
        newRow.setColumnWidths(new int[]{10, 22});
        newRow.addRow(header, getDateFormat().format(date));
        return true;
    }

    /**
     * printType 0 keeps every product, printType 1 keeps only products with orderStatus 0, and any
     * other value keeps only products with a non-zero orderStatus. Category 4 is always skipped
     * here because buildReceiptWithCopies prints it afterwards. A separator at base size is added
     * once, before the first product that is kept, so a batch with no kept products adds no
     * separator.
     */
    private boolean printItemsByType(ReceiptWriter dest, Collection<PendingFullOrderDetail.Product> cursor, int indent, boolean printAmount, int printType) {
        int base = dest.getSize();
        dest.setSize(indent);
        boolean needPrintSeparator = true;
        for (PendingFullOrderDetail.Product item : cursor) {
            if ((printType == 1 && item.orderStatus != 0)
                    || (printType != 1 && item.orderStatus == 0 && printType != 0)// 0全部打印，1只打印orderStatus为0的商品，其他只打印orderStatus不为0的商品
                    || item.category == 4) {
                continue;
            }
            if (needPrintSeparator) {
                dest.setSize(base);
                dest.addSeparator('-');
                dest.setSize(indent);
                needPrintSeparator = false;
            }
            printItem(dest, item);
        }
        dest.setSize(base);
        return true;
    }
}
