/*
 * Holds the same option set as the tag settings, plus a time flag and a chosen template id, and is
 * serializable with per-printer ignore lists keyed by hardware id. The template id resolves
 * lazily: 0 means none is chosen, and getSelectTemplateID then picks a built-in template from the
 * width and stores it. That first read can therefore change state and alter the result of equals.
 * Here the range and product mode values are final constants, and only qtyPrintMode is mutable
 * static.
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
import com.ixsalia.template.TagTemplateStore;
import com.ixsalia.util.helpers.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplatePrintSettings implements Serializable, PrintConfigurable, IgnoreListHolder,PrintTypeSettings {
    private static final long serialVersionUID = 1L;

    /**
     * 商品类别打印范围choice
     */
    public final static int printAllRange = 0;
    /**
     * Values for mPrintRange, passed in through setPrintRange.
     */
    public final static int printPackRange = 1;
    public final static int printQSRPackRange = 2;
    /**
     * 打印模式
     */
    public final static int productPrintMode = 1;

    /**
     * Static, so it is shared by all instances and skipped by Java serialization.
     */
    public static int qtyPrintMode = 0;

    /**
     * Each instance keeps its own serialized print range, which equals compares.
     */
    private int mPrintRange = 0;


    public static boolean isValidFooter(String footer) {
        return footer != null;
    }

    public static boolean isValidSize(int width, int height) {
        return width >= 10 && width <= 100
                && height >= 10 && height <= 100;
    }

    /**
     * selectTemplateID is compared as a raw field. An instance whose id is still 0 therefore
     * differs from one where getSelectTemplateID has already filled in the default. mPrintList is
     * not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TemplatePrintSettings)) {
            return false;
        }

        TemplatePrintSettings ts = (TemplatePrintSettings) obj;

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
        if (isPrintTime != ts.isPrintTime) {
            return false;
        }
        if (printMode != ts.printMode) {
            return false;
        }
        if (selectTemplateID != ts.selectTemplateID) {
            return false;
        }
        if (isPrintWeight != ts.isPrintWeight) {
            return false;
        }
        if (mPrintRange != ts.mPrintRange) {
            return false;
        }
        return true;
    }

    /**
     * Defaults are a 40 by 30 size, the infrastructure module's footer string, direction true, and
     * time and price printing switched on.
     */
    private int width = 40;
    private int height = 30;
    private String footer = RootApplication.getInstance2().getString(R.string.printer_usage_bottom_value);                                    //小票底部文字
    private Map<String, ArrayList<String>> mPrintList = new HashMap<String, ArrayList<String>>();
    /**
     * 0 marks that no template has been chosen yet.
     */
    private long selectTemplateID=0;
    private boolean direction = true;

    public boolean isPrintPrice = true;
    public int printMode = 0;

    public boolean isPrintTime = true;
    private boolean isPrintTag;
    public boolean isPrintWeight;

    @Override
    public Map<String, ArrayList<String>> getAllPrintList() {
        return mPrintList;
    }

    @Override
    public void putProductTypeIgnoreList(String hardwareId, ArrayList<String> printList) {
        // setPrintList can store null, so the map is recreated before the put.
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
        // The same null guard applies here; the result is null when the hardware id has no stored
        // list.
        if (mPrintList == null) {
            mPrintList = new HashMap<String, ArrayList<String>>();
        }
        return mPrintList.get(hardwareId);
    }

    public int getPrintMode() {
        return printMode;
    }

    public int getPrintRange() {
        return mPrintRange;
    }

    /**
     * Reads the TAG usage selection of the first printer whose identifier matches and returns its
     * ignored product type ids as strings. With no match the list is empty.
     */
    public ArrayList<String> getProductTypeIgnoreList(String printerIdentifier, Context context) {
        final List<PrinterUsageConfig> printerUsageConfigs = PrinterManager.getInstance(context).getPrinters();
        List<Long> ignoreIdList = new ArrayList<>();
        for (PrinterUsageConfig pauc : printerUsageConfigs) {
            if (pauc.getPrinter().getIdentifier().equals(printerIdentifier)) {
                UsageSelections.ProductTypeIgnoreSelection printerUsageSelection = (UsageSelections.ProductTypeIgnoreSelection) pauc.getUsageSelection(PrintDestination.TAG);
                ignoreIdList.addAll(printerUsageSelection.getProductTypeIgnoreList());
                break;
            }
        }
        ArrayList<String> list = new ArrayList<>();
        for (Long id : ignoreIdList) {
            list.add(id.toString());
        }
        return list;
    }

    /**
     * A width of at least 60 picks built-in template index 1, and any narrower width picks index
     * 0. For example, width 80 gives builtinTemplateIds[1], while the default 40 or a width of 30
     * gives [0]. The choice is written back, so a later size change does not re-pick it.
     */
    public long getSelectTemplateID() {
        if (selectTemplateID==0){
            if (width >= 60) {
                selectTemplateID = TagTemplateStore.builtinTemplateIds[1];
            } else if (width >= 40) {
                selectTemplateID = TagTemplateStore.builtinTemplateIds[0];
            } else {
                selectTemplateID = TagTemplateStore.builtinTemplateIds[0];
            }
        }


        return selectTemplateID;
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

    public boolean isPrintTime() {
        return isPrintTime;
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
        // The caller's map object itself is stored, not a copy.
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
        this.mPrintRange = printRange;
    }

    @Override
    public void setPrintTag(boolean isPrintTag) {
        this.isPrintTag = isPrintTag;
    }

    public void setPrintTime(boolean isPrintTime) {
        this.isPrintTime = isPrintTime;
    }

    public void setPrintWeight(boolean isPrintWeight) {
        this.isPrintWeight = isPrintWeight;
    }

    /**
     * Setting 0 makes the next getSelectTemplateID choose again from the current width.
     */
    public void setSelectTemplateID(long id) {
        selectTemplateID = id;
    }

    @Override
    public void setSize(int width, int height) {
        // Values are stored unchecked, and a template id that is already resolved stays as it is
        // when the width changes.
        this.width = width;
        this.height = height;
    }
}
