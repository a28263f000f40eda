/*
 * Defines the t_tax_product table, whose rows pair nTaxID with nProductID, and sets nOperationTime
 * on each save.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class TaxProductTable extends TableSchema {

	public TaxProductTable(Context context) {
		super(context);
	}
	
	@Override
	protected void initSchema() {
		setTableName("t_tax_product");
		setPrimaryKey("_id");
		
		try {
			fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nTaxID,nProductID,nUpdateFlag,sIsActive,nShopID,nUserID,nDateTime,nIsUpdated,nOperationTime,sPlatform");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onBeforeSave() {
		// The current epoch milliseconds are written as a decimal string before the inherited
		// onBeforeSave gives the result.
		putValue("nOperationTime", System.currentTimeMillis() + "");
		return super.onBeforeSave();
	}
	
	
}
