/*
 * Serializable holder for tag print options: width and height (default 40 by 30), footer text,
 * direction, price, weight and tag flags, print mode and range. It also keeps a per-printer map of
 * product type ignore lists keyed by hardware id. The static validators check a footer and size,
 * while the setters store values unchecked. getProductTypeIgnoreList builds its result from the
 * printer manager's configs rather than from the stored map.
 */
package com.ixsalia.print.usage.tag.d;

import android.content.Context;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.infrastructure.R;
import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.PrinterUsageConfig;
import com.ixsalia.print.config.IgnoreListHolder;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.printtype.PrintTypeSettings;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagPrintSettings implements Serializable, PrintConfigurable, IgnoreListHolder, PrintTypeSettings {
    private static final long serialVersionUID = 1L;

    /**
     * 商品类别打印范围choice
     */
    public final static int printPackRange = 1;
    public final static int printQSRPackRange = 2;


    /**
     * These two are static, so every instance shares them and Java serialization does not write
     * them.
     */
    public static int qtyPrintMode = 0;
    public static int printAllRange = 0;
    private int width = 40;
    private int height = 30;
    private String footer = RootApplication.getInstance2().getString(R.string.printer_usage_bottom_value);                                    //小票底部文字
    /**
     * Key is a printer hardware id; the value is that printer's product type ids as strings.
     */
    private Map<String, ArrayList<String>> mPrintList = new HashMap<String, ArrayList<String>>();
    private boolean direction = true;

    public boolean isPrintPrice = true;
    public int printMode = 0;

    public boolean isPrintWeight;
    /**
     * 打印范围choice
     */
    int printRange = 0;
    private boolean isPrintTag;
    public int productPrintMode = 1;// 打印模式

    /**
     * Only null is rejected; any other string passes, whatever its length.
     */
    public static boolean isValidFooter(String footer) {
        return footer != null;
    }

    /**
     * Both bounds are inclusive: 10 by 100 passes, while 9 by 30 fails because the width is under
     * 10.
     */
    public static boolean isValidSize(int width, int height) {
        return width >= 10 && width <= 100
                && height >= 10 && height <= 100;
    }

    /**
     * Fields are compared one by one. mPrintList, productPrintMode and the static fields take no
     * part, so two settings that differ only in their ignore lists compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TagPrintSettings)) {
            return false;
        }

        TagPrintSettings ts = (TagPrintSettings) obj;

        if (width != ts.width) {
            return false;
        }
        if (height != ts.height) {
            return false;
        }
        if (!StringUtils.isEqual(footer, ts.footer)) {
            return false;
        }
        if (direction != ts.direction) {
            return false;
        }
        if (isPrintTag != ts.isPrintTag) {
            return false;
        }
        if (isPrintPrice != ts.isPrintPrice) {
            return false;
        }
        if (printMode != ts.printMode) {
            return false;
        }
        if (isPrintWeight != ts.isPrintWeight) {
            return false;
        }
        if (printRange != ts.printRange) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, ArrayList<String>> getAllPrintList() {
        return mPrintList;
    }

    @Override
    public void putProductTypeIgnoreList(String hardwareId, ArrayList<String> printList) {
        // setPrintList can store null, so the map is recreated here before the put.
        if (mPrintList == null) {
            mPrintList = new HashMap<String, ArrayList<String>>();
        }
        mPrintList.put(hardwareId, printList);
    }

    public boolean getDirection() {
        return direction;
    }

    public String getFooter() {
        return footer;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public ArrayList<String> getPrintList(String hardwareId) {
        // The same null guard applies here; the result is null when no list is stored for the
        // hardware id.
        if (mPrintList == null) {
            mPrintList = new HashMap<String, ArrayList<String>>();
        }
        return mPrintList.get(hardwareId);
    }

    public int getPrintMode() {
        return printMode;
    }

    public int getPrintRange() {
        return printRange;
    }

    /**
     * Finds the printer whose identifier matches and reads its TAG usage selection as a product
     * type ignore selection. The ids are turned into strings, so ids 3 and 17 give "3" and "17".
     * With no match the list is empty, and the stored map is not consulted.
     */
    public ArrayList<String> getProductTypeIgnoreList(String printerIdentifier, Context context) {
        final List<PrinterUsageConfig> printerUsageConfigs = PrinterManager.getInstance(context).getPrinters();
        List<Long> ignoreIdList = new ArrayList<>();
        for (PrinterUsageConfig pauc : printerUsageConfigs) {
            if (pauc.getPrinter().getIdentifier().equals(printerIdentifier)) {
                UsageSelections.ProductTypeIgnoreSelection printerUsageSelection = (UsageSelections.ProductTypeIgnoreSelection) pauc.getUsageSelection(PrintDestination.TAG);
                ignoreIdList.addAll(printerUsageSelection.getProductTypeIgnoreList());
                // Only the first matching printer is used.
                break;
            }
        }
        ArrayList<String> list = new ArrayList<>();
        for (Long id : ignoreIdList) {
            list.add(id.toString());
        }
        return list;
    }

    public int getWidth() {
        return width;
    }

    public boolean isPrintPrice() {
        return isPrintPrice;
    }

    public boolean isPrintTag() {
        return isPrintTag;
    }

    public boolean isPrintWeight() {
        return isPrintWeight;
    }

    @Override
    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    @Override
    public void setFooter(String footer) {
        this.footer = footer;
    }

    @Override
    public void setPrintList(HashMap<String, ArrayList<String>> mPrintList) {
        // The caller's map object itself is stored, so later changes to it show through
        // getAllPrintList.
        this.mPrintList = mPrintList;
    }

    public void setPrintMode(int printMode) {
        this.printMode = printMode;
    }

    @Override
    public void setPrintPrice(boolean isPrintPrice) {
        this.isPrintPrice = isPrintPrice;
    }

    @Override
    public void setPrintRange(int printRange) {
        this.printRange = printRange;
    }

    @Override
    public void setPrintTag(boolean isPrintTag) {
        this.isPrintTag = isPrintTag;
    }

    public void setPrintWeight(boolean isPrintWeight) {
        this.isPrintWeight = isPrintWeight;
    }

    @Override
    public void setSize(int width, int height) {
        // Values are stored unchecked; isValidSize is the check for the 10 to 100 range.
        this.width = width;
        this.height = height;
    }
}
