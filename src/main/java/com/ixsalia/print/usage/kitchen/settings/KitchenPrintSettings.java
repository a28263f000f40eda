/*
 * Holds the settings for kitchen tickets: paper width, copies, blank lines above and below, footer
 * text, font size, sort order, whether prices and totals are shown, and two ways of splitting
 * products. It also keeps two maps: string lists keyed by printer and table id lists keyed by
 * area. The maps are made once, and their setters refill them in place. getOrderIgnoreList and
 * getProductTypeIgnoreList read none of this state; they ask PrinterManager for the named
 * printer's kitchen usage selection and return its ids as strings. The static validators give
 * ranges, but only setCopies applies one.
 */
package com.ixsalia.print.usage.kitchen.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ixsalia.print.PrintDestination;
import com.ixsalia.print.config.IgnoreListHolder;
import com.ixsalia.print.config.PrintConfigurable;
import com.ixsalia.print.model.PrinterManager;
import com.ixsalia.print.config.UsageSelections;
import com.ixsalia.print.printtype.PrintTypeSettings;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.print.PrinterUsageConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "PointlessBooleanExpression"})
public class KitchenPrintSettings implements Serializable, PrintConfigurable, IgnoreListHolder,
        PrintTypeSettings
{
	// Keeping this value fixed lets instances serialized earlier still be read after compatible
	// field changes.
	private static final long serialVersionUID = 1L;
    // Final and created in the constructor, so getPrintList() always returns the same live map;
    // callers that change it change this object.
    private final Map<String, ArrayList<String>> mPrintList;
    private final Map<String, ArrayList<Long>> areaIgnoreList;

	/**
	 * 打印列表--打印的商品类型
	 */
	public Map<String, ArrayList<String>> getPrintList() {
        return mPrintList;
	}

	/**
	 * 打印列表--不打印的桌位
	 */
	public Map<String, ArrayList<Long>> getAreaIgnoreList() {
        return areaIgnoreList;
	}

	/**
	 * 打印列表--打印的商品类型
	 */
	public void setProductTypeIgnoreList(HashMap<String, ArrayList<String>> productTypeIgnoreList) {
        // Clearing first makes the call a full replace: a printer missing from the argument loses
        // its entry instead of keeping an old one.
        mPrintList.clear();
        mPrintList.putAll(productTypeIgnoreList);
	}

    /**
     * 打印列表--表-打印的商品类型
     * @param printer 打印机
     */
    public void putProductTypeIgnoreList(String printer, ArrayList<String> productTypeIgnoreList ) {
        mPrintList.put(printer,productTypeIgnoreList);
    }

    // Uses only the first usage config whose printer identifier equals the argument, then stops.
    // If none matches, the result is empty. The usage selection for PrintDestination.KITCHEN is
    // cast to KitchenUsageSelection, and each Long id becomes a string, so ids 3 and 17 become "3"
    // and "17".
    public ArrayList<String> getOrderIgnoreList(String printer , Context context) {
        final PrinterManager printerManager = PrinterManager.getInstance(context);

        ArrayList<PrinterUsageConfig> printerUsageConfigs = printerManager.getPrinterUsageConfigs();

        List<Long> orderIgnoreList = new ArrayList<>();
        for (PrinterUsageConfig printerUsageConfig : printerUsageConfigs){
            if(printerUsageConfig.getPrinter().getIdentifier().equals(printer)){
                orderIgnoreList.addAll(((UsageSelections.KitchenUsageSelection)printerUsageConfig.getUsageSelection(PrintDestination.KITCHEN)).getOrderIgnoreList());
                break;
            }
        }

        ArrayList<String> orderPrintList = new ArrayList<>();
        for (Long item : orderIgnoreList){
            orderPrintList.add(item.toString());
        }
        return orderPrintList;
    }

    // Works like getOrderIgnoreList, but copies the selection's product type ids, so 5 becomes
    // "5".
    public ArrayList<String> getProductTypeIgnoreList(String printer,Context context) {
        final PrinterManager printerManager = PrinterManager.getInstance(context);

        ArrayList<PrinterUsageConfig> printerUsageConfigs = printerManager.getPrinterUsageConfigs();

        List<Long> productTypeIgnorelist = new ArrayList<>();
        for (PrinterUsageConfig printerUsageConfig : printerUsageConfigs){
            if(printerUsageConfig.getPrinter().getIdentifier().equals(printer)){
                productTypeIgnorelist.addAll(((UsageSelections.KitchenUsageSelection)printerUsageConfig.getUsageSelection(PrintDestination.KITCHEN)).getProductTypeIgnoreList());
                break;
            }
        }
        ArrayList<String> productTypePrintList = new ArrayList<>();
        for (Long item : productTypeIgnorelist){
            productTypePrintList.add(item.toString());
        }
        return productTypePrintList;
    }

    // When the printer has an entry, the stored list itself is returned, and adding to it changes
    // the map. When there is none, a new empty list is returned but not stored, so changes to it
    // are lost.
    @NonNull
    public ArrayList<String> getPrintList(String printer) {
	    ArrayList<String> printList = mPrintList.get(printer);
	    if (printList == null) {
	        printList = new ArrayList<>();
        }
		return printList;
	}

	/**
	 * 打印列表--不打印的桌位
	 */
	public void setAreaIgnoreList(HashMap<String, ArrayList<Long>> areaIgnoreList) {
        this.areaIgnoreList.clear();
        this.areaIgnoreList.putAll(areaIgnoreList);
	}

    /**
     * 打印列表--不打印的桌位id
     * @param area 区域
     */
    public void putAreaIgnoreList(String area, ArrayList<Long> areaIgnoreList) {
        this.areaIgnoreList.put(area,areaIgnoreList);
    }

    // Always returns a new list, so changes to the result never reach the stored map. An unknown
    // area gives an empty list.
    public ArrayList<Long> getAreaIgnoreList(String area) {
        ArrayList<Long> areaIgnoreList = new ArrayList<>();
        if (this.areaIgnoreList.containsKey(area)) {
            areaIgnoreList.addAll(this.areaIgnoreList.get(area));//获取桌位Id信息
        }
        return areaIgnoreList;
    }

	public KitchenPrintSettings() {
        mPrintList = new HashMap<>();
        areaIgnoreList = new HashMap<>();
	}

	/** 纸张宽度 */
	private int width = 58;
	/** 打印份数 */
	private int copies = 1;
	/** 是否选择将每个商品之间分开 */
	private boolean productOneQty = false;
	/** 顶部空行 */
	private int topLines = 0;
	/** 底部信息 默认* 4个空行 */
	private String footer = "";
	// Defaults to 4, which isValidBottomLine accepts (1 to 20). setBottomLines stores any value,
	// including 0.
	private int bottomLines = 4;
	/** 字体大小 */
	private int fontSize = FONT_SMALL;

	/** 分隔商品方式 */
	private boolean splitProducts = false;

    /** 是否打印价格 */
    private boolean showPrice = false;

    /** 是否打印合计金额 */
    private boolean showAmount = false;
	
	/** 单据排序方式: 正常，名称 */
	private int order = ORDER_NORMAL;

    // The static constants are compile-time values, so the field initializers above can use them
    // even though they are declared later.
    public static final int FONT_SMALL = 1;
    public static final int FONT_BIG = 2;

    public static final int ORDER_NORMAL = 1;
    public static final int ORDER_NAME = 2;

    // Bottom lines must be at least 1, while isValidTopLine below also accepts 0 top lines.
    public static boolean isValidBottomLine(int line) {
		return line > 0 && line <= 20;
	}

	public static boolean isValidCopies(int copies) {
		return copies > 0 && copies <= 10;
	}

	public static boolean isValidFontSize(int fontSize) {
		return fontSize == FONT_SMALL || fontSize == FONT_BIG;
	}

	public static boolean isValidTopLine(int line) {
		return line >= 0 && line <= 20;
	}

	public static boolean isValidWidth(int width) {
		return width >= 10 && width <= 100;
	}

	public static boolean isValidOrder(int order) {
		return order==ORDER_NORMAL || order==ORDER_NAME;
	}

	public int getWidth() {
		return width;
	}

	public int getCopies() {
		return copies;
	}

	public boolean getProductOneQty() {
		return productOneQty;
	}

	public int getTopLines() {
		return topLines;
	}

	public String getBottom() {
		return footer;
	}

	public int getBottomLines() {
		return bottomLines;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setCopies(int copies) {
		// An out-of-range count falls back to 1 rather than keeping the old value: setCopies(0)
		// and setCopies(11) both store 1, while setCopies(10) stores 10.
		if (!isValidCopies(copies)) {
			this.copies = 1;
		} else {
			this.copies = copies;
		}
	}

	public void setProductOneQty(boolean productOneQty) {
		this.productOneQty = productOneQty;
	}

	// No range check; isValidTopLine (0 to 20) must be called by the caller if the value needs
	// checking.
	public void setTopLines(int topLines) {
		this.topLines = topLines;
	}

	public void setBottom(String footer) {
		this.footer = footer;
	}

	public void setBottomLines(int bottomLines) {
		this.bottomLines = bottomLines;
	}

	// Stores any int; only FONT_SMALL and FONT_BIG pass isValidFontSize.
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@Override
	public boolean isSplitProducts() {
		return splitProducts;
	}

	public void setSplitProducts(boolean splitProducts) {
		this.splitProducts = splitProducts;
	}

	public int getOrder() {
		return order;
	}

	// Stores any int; isValidOrder accepts only ORDER_NORMAL and ORDER_NAME.
	public void setOrder(int order) {
		this.order = order;
	}

	// Equality covers width, copies, top and bottom lines, splitProducts, font size, order,
	// footer, productOneQty, showPrice and showAmount. The ignore maps are not compared.
	@Override
	public boolean equals(Object object) {
		if (null == object)
			return false;
		// Because of the instanceof test, a subclass instance can compare equal to a
		// KitchenPrintSettings with the same field values.
		if (!(object instanceof KitchenPrintSettings))
			return false;
		KitchenPrintSettings config = (KitchenPrintSettings) object;
		if (width != config.width)
			return false;
		if (copies != config.copies)
			return false;
		if (topLines != config.topLines)
			return false;
		if (bottomLines != config.bottomLines)
			return false;
		if (splitProducts != config.splitProducts)
			return false;
		if (fontSize != config.fontSize)
			return false;
		if (order != config.order)
			return false;
		if (!StringUtils.isEqual(footer, config.footer))
			return false;
		if (productOneQty != config.productOneQty)
			return false;
		if (showPrice != config.showPrice)
			return false;
		if (showAmount != config.showAmount)
			return false;
		return true;
	}

    public boolean isShowPrice() {
        return showPrice;
    }

    public boolean isShowAmount() {
        return showAmount;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setShowAmount(boolean showAmount) {
        this.showAmount = showAmount;
    }
}
