/*
 * Holds table identifier numbers as non-final public static fields, so any code can reassign them;
 * getTableName always throws.
 */
package com.ixsalia.db.bpartnercharge;

import com.ixsalia.db.schema.TableSchema;

public class ShiftTableIds extends TableSchema {
	/**班次表ID*/
	public static long SHIFT_TABLE_ID = 150001L;
	
	public static long SHIFT_DETAIL_TABLE_ID = 150003L;

	@Override
	protected void getTableName() {
		throw new AbstractMethodError();
	}

	protected ShiftTableIds() {
		super(null);
	}

}
