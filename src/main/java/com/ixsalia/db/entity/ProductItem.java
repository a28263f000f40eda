/*
 * Bundles the data needed when ordering a dish into one serializable object: product id, two
 * names, quantity, an attribute name with two attribute lists, and a type id. The constructor
 * fills most fields, while productName2 and typeId are filled only by their setters. Most setters
 * return the object, so calls can be chained.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 将所有点菜时所需要的数据包装成为一个对象
 */
public class ProductItem implements Cloneable , Serializable {

	/**
	 * 商品ID
	 */
	private long productId ; 

	/**
	 * 商品名称
	 */
	private String productName ; 
	
	/**
	 * 商品名称2
	 */
	private String productName2 ; 

	/**
	 * 商品数量
	 */
	private double productQty ; 

	/**
	 * 商品属性列表
	 */
	private ArrayList<String> attributeList;
	/**
	 * 商品属性名称
	 */
	private String productAttributeName;
	/**
	 * 第二属性值列表
	 */
	private ArrayList<String> secondAttributeList;
	
	/**
	 * The constructor does not set this, so it stays 0 until setTypeId is called.
	 */
	private long typeId;

	
	public ProductItem(long productId, String productName, String productAttributeName,
					   double productQty, ArrayList<String> attributeList, ArrayList<String> secondAttributeList) {
		this.productId = productId;
		this.productName = productName;
		this.productAttributeName = productAttributeName;
		this.productQty = productQty;
		// Both lists are stored by reference, not copied, so later changes made by the caller, or
		// through the getters, show up in this item.
		this.attributeList = attributeList;
		this.secondAttributeList = secondAttributeList;
	}

	public ArrayList<String> getAttributeList() {
		return attributeList;
	}

	public String getProductAttributeName() {
		return productAttributeName;
	}

	public long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}
	
	/**
	 * Returns null unless setProductName2 has been called, since the constructor leaves this field
	 * unset.
	 */
	public String getProductName2() {
		return productName2;
	}

	/**
	 * The quantity is a double, so a fractional amount such as 0.5 is kept as given, and no range
	 * check is made here.
	 */
	public double getProductQty() {
		return productQty;
	}

	public ArrayList<String> getSecondAttributeList() {
		return secondAttributeList;
	}

	public long getTypeId() {
		return typeId;
	}

	/**
	 * @param attributeList the attributeList to set
	 */
	public ProductItem setAttributeList(ArrayList<String> attributeList) {
		this.attributeList = attributeList;
		return this ;
	}


	/**
	 * @param productAttributeName the productAttributeName to set
	 */
	public ProductItem setProductAttributeName(String productAttributeName) {
		this.productAttributeName = productAttributeName;
		return this ;
	}


	/**
	 * @param productId the productId to set
	 */
	public ProductItem setProductId(long productId) {
		this.productId = productId;
		return this ;
	}


	/**
	 * @param productName the productName to set
	 */
	public ProductItem setProductName(String productName) {
		this.productName = productName;
		return this ;
	}

	/**
	 * 商品名称2
	 */
	public ProductItem setProductName2(String productName) {
		// Writes only productName2, despite the parameter's name, so the first name is left
		// unchanged.
		this.productName2 = productName;
		return this ;
	}

	/**
	 * @param productQty the productQty to set
	 */
	public ProductItem setProductQty(double productQty) {
		this.productQty = productQty;
		return this ;
	}


	/**
	 * @param secondAttributeList the secondAttributeList to set
	 */
	public void setSecondAttributeList(ArrayList<String> secondAttributeList) {
		// Unlike the other setters this returns void, so it cannot be used in a chain and must be
		// called as a separate statement.
		this.secondAttributeList = secondAttributeList;
	}

	/**
	 * @param typeId the typeId to set
	 */
	public ProductItem setTypeId(long typeId) {
		this.typeId = typeId;
		return this ;
	}
	
}
