/*
 * Reads and writes rows of T_PRODUCT_EXT2 through the SpareFieldTable base. Callers stage column
 * values with putValue, then either save them as a new row or update an existing one.
 * saveRecordWithRemark and saveSpareField first check whether the product id exists for the
 * current shop. If it is missing, they insert a full row. If it exists, they stage the new values
 * and call removeById, which sets the record id and runs the base update on those staged values.
 * Table name, staged values, record id and update flag all live in the base object, so the steps
 * of one call must not interleave with another.
 */
package com.ixsalia.db.productext;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.ixsalia.db.bpartnercharge.SpareFieldTable;

public class ProductExtDb extends SpareFieldTable {

    public ProductExtDb(Context context) {
        super(context);
    }

    public boolean saveFlag(int spareField2ChangeNum) {
        // A change number of 0 gives an update flag of 1, and any other value, such as 1 or 2,
        // gives 0.
        int updateFlag = spareField2ChangeNum == 0 ? 1 : 0;//标记位是0则变更为1，是1则变更为0
        putValue("nSpareField2", spareField2ChangeNum+"");//更改标记位
        return commitFlag(updateFlag);//保存标记位和更新标记位
    }


    private boolean commitFlag(int updateFlag) {
        try {
            // When canUpdate is false, it returns false before the update flag is set.
            if (!canUpdate()) {
                return false;
            }
            // 更新标志位
            setUpdateFlag(updateFlag);
            // Any exception from the base update is printed and reported as false.
            return super.update();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 根据主键id插入特殊字段
    public boolean insertWithSpareField(String productId,long nSpareField) {
        // One timestamp feeds both nOperationTime and nDateTime.
        long time = System.currentTimeMillis();
        final String TABLE_PRODUCT_EXT2 = "T_PRODUCT_EXT2";
        // The table name is set before save so the insert goes to T_PRODUCT_EXT2.
        setTableName(TABLE_PRODUCT_EXT2);
        putValue("_id", productId);
        putValue("nSpareField1", nSpareField+"");
        putValue("nUserID", getUserId());
        putValue("nShopID", getShopId());
        putValue("nIsUpdated", "1");
        putValue("nOperationTime", time + "");
        putValue("nDateTime", time + "");
        putValue("sPlatform", "android");
        try {
            // Returns true only when save returns true without throwing.
            if (!super.save()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean removeById(String ProductId) {
        return deleteRecord(ProductId);
    }

    private boolean deleteRecord(String productId) {
        try {
            if (!canUpdate()) {
                return false;
            }
            // The record id selects the row that the staged values update. removeById runs an
            // update here, not a DELETE.
            setRecordId(productId);//设置ID
            return super.update();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean insertRecord(String lProductId, double fSpareField1, int nSpareField2, String sSpareField3) {
        long lNowLong = System.currentTimeMillis();
        final String TABLE_PRODUCT_EXT2 = "T_PRODUCT_EXT2";
        setTableName(TABLE_PRODUCT_EXT2);
        putValue("_id", lProductId);
        putValue("fSpareField1", fSpareField1 + "");
        // This is a second currentTimeMillis call, so nSpareField1 can differ by a millisecond or
        // more from lNowLong.
        putValue("nSpareField1", System.currentTimeMillis() + "");//修改时间 添加时间一样
        putValue("nSpareField2", nSpareField2 + "");
        putValue("sSpareField3", sSpareField3);
        putValue("nUserID", getUserId());
        putValue("nShopID", getShopId());
        putValue("nIsUpdated", "1");
        putValue("nOperationTime", lNowLong + "");
        putValue("nDateTime", lNowLong + "");
        putValue("sPlatform", "android");
        try {
            if (!super.save()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int saveRecord(String lProductId, double fSpareField1, int nSpareField2,boolean saveNewTime) {
        // Same as saveRecordWithRemark with an empty remark.
        return saveRecordWithRemark(lProductId,fSpareField1,nSpareField2,saveNewTime,"");
    }
    public int saveRecordWithRemark(String lProductId, double fSpareField1, int nSpareField2,boolean saveNewTime,String sSpareField3) {
        // Returns 1 when the row existed and the update path ran, or 0 when an insert ran. The
        // success of the update or insert is not reported.
        clearValues();
        if(exists(lProductId))
        {//不为空
            putValue("fSpareField1", fSpareField1+"");
            putValue("nSpareField2",nSpareField2+"");
            putValue("nSpareField1"  ,System.currentTimeMillis()+"");
            putValue("sSpareField3", sSpareField3);
            removeById(lProductId);
            return 1;
        }
        else
        {//为空
            insertRecord(lProductId,fSpareField1,nSpareField2,sSpareField3);
            return 0;
        }
    }

    //不存在该商品的ID时 插入一条商品预置使用次数
    public Pair<Boolean,Boolean> saveSpareField(String lProductId, long fSpareField1)
    {
        // The first element of the Pair says whether the row existed. The second is the result of
        // the update or the insert.
        clearValues();
        if(exists(lProductId))
        {//不为空
            putValue("nSpareField1", fSpareField1+"");
            return Pair.create(true, removeById(lProductId));
        }
        else
        {//为空
            return Pair.create(false, insertWithSpareField(lProductId,fSpareField1));
        }
    }

    private boolean exists(String productId) {
        //当前ShopId下 是否存在productId
        if (productId == null) {
            return false;
        }
        // The shop id is concatenated into the SQL, while the product id is bound as a query
        // argument.
        String sql = "select * from T_PRODUCT_EXT2"
                + " where nShopID="
                + getShopId() + " and _id=?";

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            boolean result = false;
            cursor = db.rawQuery(sql, new String[]{productId});
            if (cursor != null) {
                // True if at least one row matches. The cursor is closed in finally, even when the
                // query throws.
                if (cursor.moveToNext()) {
                    result = true;
                }
            }
            return result;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
