/*
 * Reads and updates T_ACCOUNTDOC rows for the current shop, where every query limits nShopID to
 * getShopIdStr(). Rows are looked up by sText or by _id, or as unsynced rows where nIsUpdated is
 * 0. Marking a row synced sets nIsUpdated to 1 and adds 2 to nUpdateFlag. Some methods run raw SQL
 * on a connection from connect(). The others set a where clause on this object through setWhere or
 * setDistinct and then call query(), so those settings must be made just before each query.
 */
package com.ixsalia.db.bpartnercharge;

import static com.ixsalia.db.schema.TableSchema.Column.doubleColumn;
import static com.ixsalia.db.schema.TableSchema.Column.longColumn;
import static com.ixsalia.db.schema.TableSchema.Column.stringColumn;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixsalia.db.cursor.BaseModel;
import com.ixsalia.db.schema.BaseRecordTable;
import com.ixsalia.db.schema.TableSchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AccountDocDao extends BaseRecordTable {
	public final static TableSchema.Column<Long> rowId = longColumn("_id");
	public final static TableSchema.Column<Long> shopId = longColumn("nShopID");
	public final static TableSchema.Column<Long> accountId = longColumn("nAccountID");
	public final static TableSchema.Column<String> accountName = stringColumn("sAccountName");
	public final static TableSchema.Column<Long> accountTransacType = longColumn("nAccountTransacType");
	public final static TableSchema.Column<Long> moneyDirection = longColumn("nMoneyDirection");
	public final static TableSchema.Column<Double> accountAmount = doubleColumn("fAccountAmount");
	public final static TableSchema.Column<String> text = stringColumn("sText");
	public final static TableSchema.Column<Long> userId = longColumn("nUserID");
	public final static TableSchema.Column<Long> dateTime = longColumn("nDateTime");
	public final static TableSchema.Column<Long> deletionFlag = longColumn("nDeletionFlag");
	public final static TableSchema.Column<Long> productdocId = longColumn("nProductdocID");
	public final static TableSchema.Column<Long> updateFlag = longColumn("nUpdateFlag");
	public final static TableSchema.Column<Long> isUpdated = longColumn("nIsUpdated");
	public final static TableSchema.Column<Long> operationTime = longColumn("nOperationTime");
	public final static TableSchema.Column<String> platform = stringColumn("sPlatform");
	public final static TableSchema.Column<Long> warehouseId = longColumn("nWarehouseID");
	public final static TableSchema.Column<String> spareText1 = stringColumn("sSpareField1");
	public final static TableSchema.Column<String> spareText2 = stringColumn("sSpareField2");
	public final static TableSchema.Column<String> spareText3 = stringColumn("sSpareField3");
	public final static TableSchema.Column<String> spareText4 = stringColumn("sSpareField4");
	public final static TableSchema.Column<String> spareText5 = stringColumn("sSpareField5");
	public final static TableSchema.Column<Long> spareNumber1 = longColumn("nSpareField1");
	public final static TableSchema.Column<Long> spareNumber2 = longColumn("nSpareField2");
	public final static TableSchema.Column<Long> spareNumber3 = longColumn("nSpareField3");
	public final static TableSchema.Column<Long> spareNumber4 = longColumn("nSpareField4");
	public final static TableSchema.Column<Long> spareNumber5 = longColumn("nSpareField5");
	public final static TableSchema.Column<Double> spareAmount1 = doubleColumn("fSpareField1");
	public final static TableSchema.Column<Double> spareAmount2 = doubleColumn("fSpareField2");
	public final static TableSchema.Column<Double> spareAmount3 = doubleColumn("fSpareField3");
	public final static TableSchema.Column<Double> spareAmount4 = doubleColumn("fSpareField4");
	public final static TableSchema.Column<Double> spareAmount5 = doubleColumn("fSpareField5");

	/**
	 * The columns in declaration order, 32 of them, wrapped read-only so callers cannot change the
	 * schema that AccountDocRow passes on.
	 */
	public final static Collection<TableSchema.Column> columns;
	static {
		ArrayList<TableSchema.Column> columnList = new ArrayList<>();
		columnList.add(rowId);
		columnList.add(shopId);
		columnList.add(accountId);
		columnList.add(accountName);
		columnList.add(accountTransacType);
		columnList.add(moneyDirection);
		columnList.add(accountAmount);
		columnList.add(text);
		columnList.add(userId);
		columnList.add(dateTime);
		columnList.add(deletionFlag);
		columnList.add(productdocId);
		columnList.add(updateFlag);
		columnList.add(isUpdated);
		columnList.add(operationTime);
		columnList.add(platform);
		columnList.add(warehouseId);
		columnList.add(spareText1);
		columnList.add(spareText2);
		columnList.add(spareText3);
		columnList.add(spareText4);
		columnList.add(spareText5);
		columnList.add(spareNumber1);
		columnList.add(spareNumber2);
		columnList.add(spareNumber3);
		columnList.add(spareNumber4);
		columnList.add(spareNumber5);
		columnList.add(spareAmount1);
		columnList.add(spareAmount2);
		columnList.add(spareAmount3);
		columnList.add(spareAmount4);
		columnList.add(spareAmount5);
		columns = Collections.unmodifiableCollection(columnList);
	}

	/**
	 * Describes one T_ACCOUNTDOC row using the shared columns list; fillRow copies the current
	 * cursor row into a new instance of it.
	 */
	public static class AccountDocRow extends TableSchema.TableDef {
		public AccountDocRow() {
			super("T_ACCOUNTDOC", columns);
		}
	}

	public static String typeCodeA = "800001";
	public static String typeCodeB = "800002";
	public static String statusOn = "1";
	public static String statusOff = "-1";
	public AccountDocDao(Context context) {
		super(context);
	}

	@Override
	public boolean save() {
		return false;
	}
	
	/**
	 * The shop in the SQL comes from getShopIdStr(), not from the shopId argument, which only
	 * picks the connection (passed to connect as both arguments). posId is bound as the one
	 * parameter, and each match becomes a new AccountDocRow.
	 */
	public ArrayList<AccountDocRow> listUnsynced(String posId, long shopId) throws Exception {
		String sql = "select * from t_accountdoc  where sText = ? and nShopID = " + this.getShopIdStr() + " and nIsUpdated=0 ";
		SQLiteDatabase db = connect(shopId, shopId);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(posId) });
		// Fails fast rather than looping on a null cursor.
		if (cursor == null)
			throw new NullPointerException("cursor is null");
		ArrayList<AccountDocRow> ret = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			AccountDocRow row = new AccountDocRow();
			fillRow(cursor, row);
			ret.add(row);
		}
		// The cursor is closed only after the loop has copied every row, so an exception inside
		// fillRow would leave it open.
		cursor.close();
		return ret;
	}
	
	public void discardById(long id) {
		// The result of selectById is not used here; the row is then removed through the inherited
		// deleteById.
		selectById(id);
		deleteById(id);
	}

	/**
	 * Gives the result of the inherited BaseRecordTable.save(), because this class's own save()
	 * override always returns false.
	 */
	public boolean isReady() {

		boolean success = false;
		if(super.save()){
			success = true;
		}
		return success;
	}
	
	public ArrayList<AccountDocRow> findByText(String posId) {
		// Distinct is set on this object before setWhere and query, so the same sText and shop
		// combination returns no duplicate full rows.
		setDistinct(true);
		setWhere("sText = ? and nShopID = ? ", new String[] { posId, this.getShopIdStr() });
		Cursor cursor = query();
		if (cursor == null)
			throw new NullPointerException("wrong sql");
		ArrayList<AccountDocRow> ret = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			AccountDocRow row = new AccountDocRow();
			fillRow(cursor, row);
			ret.add(row);
		}
		cursor.close();
		return ret;
	}
	
	public ArrayList<AccountDocRow> listUnsyncedByText(String text) {
		// Same as findByText but keeps only rows where nIsUpdated is 0, through the builder
		// instead of the raw SQL that listUnsynced uses.
		setDistinct(true);
		setWhere("sText = ? and nShopID = ? and nIsUpdated=0", new String[] { text, this.getShopIdStr() });
		Cursor cursor = query();
		if (cursor == null)
			throw new NullPointerException("cursor is null");
		ArrayList<AccountDocRow> ret = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			AccountDocRow row = new AccountDocRow();
			fillRow(cursor, row);
			ret.add(row);
		}
		cursor.close();
		return ret;
	}
	
	public ArrayList<AccountDocRow> findById(Long id) {
		// The id is bound as text. The result is a list that is empty when no row in this shop has
		// that _id.
		setWhere("_id = ? and nShopID = ?", new String[] { String.valueOf(id), this.getShopIdStr() });
		Cursor cursor = query();
		if (cursor == null)
			throw new NullPointerException("cursor is null");
		ArrayList<AccountDocRow> ret = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			AccountDocRow row = new AccountDocRow();
			fillRow(cursor, row);
			ret.add(row);
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Marks rows as updated by adding 2 to nUpdateFlag, with null counted as 0: null becomes 2 and
	 * 3 becomes 5. Only rows whose nOperationTime equals begin or end exactly are changed, not
	 * rows with a time between them. This runs on BaseModel.sharedDatabase rather than on a
	 * connection opened here.
	 */
	public void markUpdatedByTimes(String posId, long begin, long end) {
		BaseModel.sharedDatabase.execSQL("UPDATE t_accountdoc set nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1  Where sText = ? and nShopID = ? and (nOperationTime =? or nOperationTime =?)",
				new String[] {posId, this.getShopIdStr(), begin + "", end + ""});
	}
	
	public boolean markUpdated(long shopId, String id) throws Exception {
		String tableName = getTableName();
		SQLiteDatabase db = connect(shopId, shopId);
		// The table name is taken from getTableName() and placed in the SQL, while sText and shop
		// are bound as parameters 1 and 2.
		SQLiteStatement stmt = db.compileStatement("UPDATE " + tableName + " set nUpdateFlag= case when nUpdateFlag is null then 2 else nUpdateFlag+2 end, nIsUpdated = 1 where sText=? and nShopID=? ");
		stmt.bindString(1, id);
		stmt.bindString(2, this.getShopIdStr());
		// Example: two matching rows with nUpdateFlag null and 1 become 2 and 3, changed is 2, and
		// the method returns true. It returns false when no row matched.
		int changed = stmt.executeUpdateDelete();
		stmt.close();
		return changed > 0;
	}
}
