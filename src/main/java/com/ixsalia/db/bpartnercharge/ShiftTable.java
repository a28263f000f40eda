/*
 * Declares the typed column set of a shift record table: shop, user and time keys, sale and
 * sale-return amounts split by cash, bank and member, a total, text, flags, platform, warehouse
 * and five spare columns of each type. Each column is a public static constant that callers use
 * directly to name fields when reading or writing rows. The static block runs once, at class load,
 * after every constant above it is set. An instance is a MasterDB built from an Android Context,
 * and its validity is exactly the superclass check.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.Context;

import com.ixsalia.db.schema.MasterDB;
import com.ixsalia.db.schema.TableSchema.Column;

import java.util.ArrayList;
import java.util.Collections;

public class ShiftTable extends MasterDB {

	/**
	 * Each constant binds a Java value type to the stored column name string, so a Java field can
	 * be renamed freely but the string must stay equal to the real column name.
	 */
	public static final Column<Long> idColumn = Column.longColumn("_id");
	public static final Column<Long> shopIdColumn = Column.longColumn("nShopID");
	/**
	 * Amount columns are all Double, so sums of these values carry floating-point rounding.
	 */
	public static final Column<Double> partnerChargeReceivedColumn = Column.doubleColumn("fBPartnerChargeReceived");
	public static final Column<Double> imprestColumn = Column.doubleColumn("fImprest");
	public static final Column<Double> saleAmountColumn = Column.doubleColumn("fSaleAmount");
	public static final Column<Double> saleCashAmountColumn = Column.doubleColumn("fSaleCashAmount");
	public static final Column<Double> saleBankAmountColumn = Column.doubleColumn("fSaleBankAmount");
	public static final Column<Double> saleMemberAmountColumn = Column.doubleColumn("fSaleMemberAmount");
	public static final Column<Double> saleReturnAmountColumn = Column.doubleColumn("fSaleReturnAmount");
	public static final Column<Double> saleReturnCashAmountColumn = Column.doubleColumn("fSaleReturnCashAmount");
	public static final Column<Double> saleReturnBankAmountColumn = Column.doubleColumn("fSaleReturnBankAmount");
	public static final Column<Double> saleReturnMemberAmountColumn = Column.doubleColumn("fSaleReturnMemberAmount");
	
	/**
	 * A total is stored as its own column; nothing in this class derives it from the sale and
	 * return columns.
	 */
	public static final Column<Double> totalAmountColumn = Column.doubleColumn("fTotalAmount");
	public static final Column<String> textColumn = Column.stringColumn("sText");
	public static final Column<Long> userIdColumn = Column.longColumn("nUserID");
	public static final Column<String> userNameColumn = Column.stringColumn("sUserName");
	/**
	 * Begin and end times are Long values; this class sets no unit or ordering rule between them.
	 */
	public static final Column<Long> shiftBeginTimeColumn = Column.longColumn("nShiftBeginTime");
	public static final Column<Long> shiftEndTimeColumn = Column.longColumn("nShiftEndTime");
	/**
	 * The deletion and update markers are Long columns, not booleans, so any value, not just 0 or
	 * 1, can be stored.
	 */
	public static final Column<Long> deletionFlagColumn = Column.longColumn("nDeletionFlag");
	public static final Column<Long> isUpdatedColumn = Column.longColumn("nIsUpdated");
	public static final Column<Long> updateFlagColumn = Column.longColumn("nUpdateFlag");
	public static final Column<Long> operationTimeColumn = Column.longColumn("nOperationTime");

	public static final Column<String> platformColumn = Column.stringColumn("sPlatform");
	/**
	 * This column is declared as String although its stored name has the same "n" prefix as the
	 * Long columns, so callers pass and read strings through it.
	 */
	public static final Column<String> warehouseIdColumn = Column.stringColumn("nWarehouseID");

	/**
	 * Spare columns come in three groups of five, String, Long and Double, numbered 1 to 5 inside
	 * each group.
	 */
	public static final Column<String> spareStringField1Column = Column.stringColumn("sSpareField1");
	public static final Column<String> spareStringField2Column = Column.stringColumn("sSpareField2");
	public static final Column<String> spareStringField3Column = Column.stringColumn("sSpareField3");
	public static final Column<String> spareStringField4Column = Column.stringColumn("sSpareField4");
	public static final Column<String> spareStringField5Column = Column.stringColumn("sSpareField5");

	public static final Column<Long> spareLongField1Column = Column.longColumn("nSpareField1");
	public static final Column<Long> spareLongField2Column = Column.longColumn("nSpareField2");
	public static final Column<Long> spareLongField3Column = Column.longColumn("nSpareField3");
	public static final Column<Long> spareLongField4Column = Column.longColumn("nSpareField4");
	public static final Column<Long> spareLongField5Column = Column.longColumn("nSpareField5");

	public static final Column<Double> spareDoubleField1Column = Column.doubleColumn("fSpareField1");
	public static final Column<Double> spareDoubleField2Column = Column.doubleColumn("fSpareField2");
	public static final Column<Double> spareDoubleField3Column = Column.doubleColumn("fSpareField3");
	public static final Column<Double> spareDoubleField4Column = Column.doubleColumn("fSpareField4");
	public static final Column<Double> spareDoubleField5Column = Column.doubleColumn("fSpareField5");

	// Collects all columns; the resulting unmodifiable view is not kept.
	static {
		// Columns are added in declaration order, 39 in all; a new column constant needs a
		// matching add here to be part of this list.
		ArrayList<Column<?>> columns = new ArrayList<>();
		columns.add(idColumn);
		columns.add(shopIdColumn);
		columns.add(partnerChargeReceivedColumn);
		columns.add(imprestColumn);
		columns.add(saleAmountColumn);
		columns.add(saleCashAmountColumn);
		columns.add(saleBankAmountColumn);
		columns.add(saleMemberAmountColumn);
		columns.add(saleReturnAmountColumn);
		columns.add(saleReturnCashAmountColumn);
		columns.add(saleReturnBankAmountColumn);
		columns.add(saleReturnMemberAmountColumn);
		columns.add(totalAmountColumn);
		columns.add(textColumn);
		columns.add(userIdColumn);
		columns.add(userNameColumn);
		columns.add(shiftBeginTimeColumn);
		columns.add(shiftEndTimeColumn);
		columns.add(deletionFlagColumn);
		columns.add(isUpdatedColumn);
		columns.add(updateFlagColumn);
		columns.add(operationTimeColumn);
		columns.add(platformColumn);
		columns.add(warehouseIdColumn);
		columns.add(spareStringField1Column);
		columns.add(spareStringField2Column);
		columns.add(spareStringField3Column);
		columns.add(spareStringField4Column);
		columns.add(spareStringField5Column);
		columns.add(spareLongField1Column);
		columns.add(spareLongField2Column);
		columns.add(spareLongField3Column);
		columns.add(spareLongField4Column);
		columns.add(spareLongField5Column);
		columns.add(spareDoubleField1Column);
		columns.add(spareDoubleField2Column);
		columns.add(spareDoubleField3Column);
		columns.add(spareDoubleField4Column);
		columns.add(spareDoubleField5Column);
		Collections.unmodifiableCollection(columns);
	}

	/**
	 * The Context goes straight to MasterDB; this constructor adds no setup of its own.
	 */
	public ShiftTable(Context context) {
		super(context);
	}

	/**
	 * Returns false exactly when super.checkValid() fails and true otherwise; any checks specific
	 * to this table would go after that call.
	 */
	public boolean isValid() {
		if (!super.checkValid())
			return false;
		return true;
	}
}
