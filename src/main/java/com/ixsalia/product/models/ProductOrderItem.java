/*
 * Holds one line of an order: a snapshot of the product's id, name, status, price, type and
 * category, plus quantity, taste text and price, chosen attribute rules and the attribute price
 * rule setting in force. transformation turns a list of product entities into such lines, one per
 * product in input order, all sharing one setting fetched from the shop provider. Every
 * constructor ends in the full sixteen-argument constructor, which assigns each field it takes;
 * oid, itemNo and dateTime stay zero unless set afterwards.
 */
package com.ixsalia.product.models;

import androidx.annotation.NonNull;

import com.ixsalia.db.entity.AttributePriceRuleSetting;
import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.product.ShopProvider;
import com.ixsalia.db.product.ShopProvider.ProviderKey;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class ProductOrderItem implements Serializable,Cloneable {
	private long oid;// 记录ID
	private long prouctId;// 商品ID
	private String productName;// 商品名
	private long productStatus;// 商品状态
	private double salePrice;// 商品价格
	private long productType;// 商品类型ID
	@Deprecated
	private long productShow;// 商品在界面中的显示顺序
	private long itemNo;// 商品在本次订单中的排序号
	@Deprecated
	private String table;// 商品所属的台号
	@Deprecated
	private double stockQty;// 商品库存
	private long dateTime;// 商品下单时间
	private long itemId;// 用于标记某物品
	@Deprecated
	private boolean isTaste;// 是否有口味
	private String sTaste;// 口味
	@Deprecated
	private boolean isShowTime;// 是否显示下单时间
	private int nFoodCategory;// 商品类别
	private double nQuantity;// 商品数量
	@Deprecated
	private double nOldQuantity;// 商品老数量
	private ArrayList<ProductAttributeRuleEntity> selectedAttributes;
	@NonNull
	private AttributePriceRuleSetting attributePriceRuleSetting = new AttributePriceRuleSetting(-1);
	private double saleTastePrice;// 商品口味价格
	private int orderStatus;//订单状态
	@Deprecated
	public boolean isJustShow=false;

	/**
	 * 原料 还是套餐 常规 0 常规 1原料 2套餐 3子项
	 * 
	 * 类型
	 */
	public static final int PRODUCT_CATEGORY_COMMON = 0;
	/**
	 * 添加套餐项目名称前的标记字符串
	 */
	public static final String PRODUCT_CATEGORY_MEALSET_PRODUCT_FIRST_NAME="|-";
	
	public static final int PRODUCT_CATEGORY_MEALSET=2;
	public static final int PRODUCT_CATEGORY_MEALSET_PRODUCT=3;
	public static final int PRODUCT_CATEGORY_RAWMATERIAL=1;

	public static ArrayList<ProductOrderItem> transformation(ArrayList<ProductEntity> products){
		// The setting is fetched once per call, even for an empty input list, and the same
		// instance is handed to every item built.
		final AttributePriceRuleSetting setting=new ShopProvider().create(new ProviderKey()).getSetting();
		ArrayList<ProductOrderItem> arrayList=new ArrayList<>();
		for(ProductEntity product:products){
			// Food products go through PayTypeItemLayout with their item string and meal-set
			// product names, while every other product becomes a plain item with stock and display
			// order 0; both start with order status 1.
			if(product instanceof FoodProductEntity){
				FoodProductEntity foodProduct= (FoodProductEntity) product;
				arrayList.add(new PayTypeItemLayout(foodProduct.getID(),foodProduct.getName(),foodProduct.status,foodProduct.getPrice(),foodProduct.getTypeID(),0
						,foodProduct.getProductItemString(),foodProduct.getCategory(), setting,1,foodProduct.getMealsetProductNameList()));
			}else{
				arrayList.add(new ProductOrderItem(product.getID(),product.getName(),product.status,product.getPrice(),product.getTypeID(),0
						,0,product.getCategory(),setting,1));
			}
		}
		return arrayList;
	}

	/**
	 * Copies another item into a fresh order line. Product fields, dateTime, taste price and
	 * chosen attributes carry over, while quantity resets to 0, taste text to empty, order status
	 * to 1, and oid, itemId and itemNo to 0. The setting is a new object built from the source's
	 * value, so replacing or changing it on one item leaves the other alone.
	 */
	public ProductOrderItem(ProductOrderItem srcItem) {
		this(
				srcItem.getProuctId()
				, srcItem.getProductName()
				, srcItem.getProductStatus()
				, srcItem.getSalePrice()
				, srcItem.getProductType()
				, srcItem.getStockQty()
				, srcItem.getProductShow()
				, srcItem.getnFoodCategory()
				, new AttributePriceRuleSetting(srcItem.attributePriceRuleSetting.getValue())
				, 1
		);
		dateTime = srcItem.getDateTime();
		saleTastePrice = srcItem.saleTastePrice;
		// A null or empty source list leaves selectedAttributes null; a non-empty one is copied
		// into a new list, so adding or removing attributes on the copy does not touch the source,
		// though the rule entities themselves stay shared.
		if (null!=srcItem.selectedAttributes && srcItem.selectedAttributes.size()>0){
			selectedAttributes = new ArrayList<>(srcItem.selectedAttributes);
		}

	}

	public ProductOrderItem(long prouctId, String productName, long productStatus,
			double salePrice, long productType, double stockQty,
			long productShow, int nFoodCategory, AttributePriceRuleSetting setting,int orderStatus) {
		// Fills the item-specific fields with defaults: zero quantity and old quantity, empty
		// taste text, no selected attributes, no taste flag and zero taste price.
		this(prouctId, productName, productStatus, salePrice, productType, stockQty, productShow, nFoodCategory,
				0,0,"",null,false,0, setting, orderStatus);
	}

	public ProductOrderItem(long prouctId, String productName,
					 long productStatus, double salePrice, long productType, double stockQty,
							long productShow, int nFoodCategory,
							double nQuantity,
							double nOldQuantity,
							@NonNull String sTaste,
							ArrayList<ProductAttributeRuleEntity> selectedAttributes,
							boolean isTaste,
							double saleTastePrice,
							AttributePriceRuleSetting attributePriceRuleSetting,int orderStatus) {
		// itemId starts at 0 and changes only through setItemId.
		this.itemId= 0;
		this.prouctId = prouctId;
		this.productName = productName;
		this.productStatus = productStatus;
		this.salePrice = salePrice;
		this.productType = productType;
		this.stockQty = stockQty;
		this.productShow = productShow;
		this.nFoodCategory = nFoodCategory;
		this.nQuantity = nQuantity;
		this.nOldQuantity = nOldQuantity;
		this.sTaste = sTaste;
		this.selectedAttributes = selectedAttributes;
		this.isTaste = isTaste;
		this.saleTastePrice = saleTastePrice;
		this.attributePriceRuleSetting = attributePriceRuleSetting;
		this.orderStatus = orderStatus;
	}

	@NonNull
	public AttributePriceRuleSetting getAttributePriceRuleSetting() {
		return attributePriceRuleSetting;
	}

	public long getDateTime() {
		return dateTime;
	}

	public long getItemId() {
		return itemId;
	}

	public long getItemNo() {
		return itemNo;
	}

	public long getOid() {
		return oid;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public String getProductName() {
		return productName;
	}

	public long getProductShow() {
		return productShow;
	}

	public long getProductStatus() {
		return productStatus;
	}

	public long getProductType() {
		return productType;
	}

	public long getProuctId() {
		return prouctId;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public double getSaleTastePrice() {
		return saleTastePrice;
	}

	public ArrayList<ProductAttributeRuleEntity> getSelectedAttributes() {
		return selectedAttributes;
	}

	public double getStockQty() {
		return stockQty;
	}

	public int getnFoodCategory() {
		return nFoodCategory;
	}

	public double getnOldQuantity() {
		return nOldQuantity;
	}

	public double getnQuantity() {
		return nQuantity;
	}

	public String getsTaste() {
		return sTaste;
	}

	public boolean isTaste() {
		return isTaste;
	}

	public void setAttributePriceRuleSetting(@NonNull AttributePriceRuleSetting attributePriceRuleSetting) {
		this.attributePriceRuleSetting = attributePriceRuleSetting;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public void setItemNo(long itemNo) {
		this.itemNo = itemNo;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setSaleTastePrice(double saleTastePrice) {
		this.saleTastePrice = saleTastePrice;
	}

	public void setSelectedAttributes(ArrayList<ProductAttributeRuleEntity> selectedAttributes) {
		this.selectedAttributes = selectedAttributes;
	}

	public void setShowTime(boolean showTime) {
	}

	public void setTaste(boolean taste) {
		isTaste = taste;
	}

	public void setnFoodCategory(int nFoodCategory) {
		this.nFoodCategory = nFoodCategory;
	}

	public void setnOldQuantity(double nOldQuantity) {
		this.nOldQuantity = nOldQuantity;
	}

	public void setnQuantity(double nQuantity) {
		this.nQuantity = nQuantity;
	}

	public void setsTaste(String sTaste) {
		this.sTaste = sTaste;
	}

	@Override
	public ProductOrderItem clone() {
		try {
			// Object.clone makes a shallow copy, so unlike the copy constructor the clone keeps
			// oid, itemId, itemNo and the quantities. It also shares the same selectedAttributes
			// list and setting object with the source.
			return (ProductOrderItem)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
