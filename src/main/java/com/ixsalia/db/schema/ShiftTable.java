/*
 * Defines the T_SHIFT table for the schema base class. It sets the name, the _id key and the
 * columns, which cover shift begin and end times, sale and return amounts split into cash, bank
 * and member, and spare fields.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

public class ShiftTable extends TableSchema {

	public ShiftTable(Context context) {
		super(context);
	}

	@Override
	protected void initSchema() {
		setTableName("T_SHIFT");
		setPrimaryKey("_id");
		
		try {
			// Columns are kept as one comma-separated string under IXSALIA_FIELD_NAMES.
			fieldInfo.put("IXSALIA_FIELD_NAMES", "_id,nShopID,fBPartnerChargeReceived,fImprest,fSaleAmount,fSaleCashAmount,fSaleBankAmount,fSaleMemberAmount,fSaleReturnAmount,fSaleReturnCashAmount,fSaleReturnBankAmount,fSaleReturnMemberAmount,fTotalAmount,sText,nUserID,sUserName,nShiftBeginTime,nShiftEndTime,nDeletionFlag,nUpdateFlag,nIsUpdated,nOperationTime,sPlatform,nWarehouseID,nSpareField2,fSpareField1,fSpareField2,fSpareField3,fSpareField4,fSpareField5");
		} catch (JSONException e) {
			// A failed put is only printed as a stack trace, and initSchema still returns
			// normally.
			e.printStackTrace();
		}
	}

}
