/*
 * Manages template rows in table T_TEMPLATE through the field, where, query and database helpers
 * inherited from TemplateDb. Every read, update and delete here filters on sText='1' and on the
 * shop id from getShopId(), so each call only sees the current shop's templates. Templates are
 * inserted with a use count of 0, and each use raises nUsedTimes. Rows used at least 2 times are
 * left out by queryTemplates(false) and removed by deleteUsedTemplates. The batch methods pass a
 * single id to the single-row method and turn longer lists into an IN clause.
 */
package com.ixsalia.db.bpartnercharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixsalia.db.entity.OrderOdcUploadEntity;
import com.ixsalia.db.schema.TableSchema;
import com.ixsalia.db.schema.TemplateDb;
import com.ixsalia.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;

public class TemplateDao extends TemplateDb {
    public static final TableSchema.Column<Long> id= TableSchema.Column.ofLong("_id");
    public static final TableSchema.Column<String> templateName= TableSchema.Column.ofString("sTemplateName");
    public static final TableSchema.Column<Long> text= TableSchema.Column.ofLong("sText");
    public static final TableSchema.Column<Long> templateNo= TableSchema.Column.ofLong("nTemplateNo");
    public static final TableSchema.Column<Long> dateTime= TableSchema.Column.ofLong("nDateTime");

    static {
        // Creates descriptors for the extra columns that insertTemplate writes and queryTemplates
        // reads; the results are not kept in fields.
        TableSchema.Column.ofString("sProductName");
        TableSchema.Column.ofDouble("fReceived");
        TableSchema.Column.ofLong("nPhysicalInventoryID");
    }

    public static final TableSchema.Column<Long> userId= TableSchema.Column.ofLong("nUserID");
    public static final TableSchema.Column<Long> shopId= TableSchema.Column.ofLong("nShopID");
    public static final TableSchema.Column<Long> updateFlag= TableSchema.Column.ofLong("nUpdateFlag");
    public static final TableSchema.Column<Long> isUpdated= TableSchema.Column.ofLong("nIsUpdated");
    public static final TableSchema.Column<Long> usedTimes= TableSchema.Column.ofLong("nUsedTimes");
    public static final TableSchema.Column<String> platform= TableSchema.Column.ofString("sPlatForm");

    static {
        // Gathers the declared column descriptors into a list that exists only inside this block.
        ArrayList<TableSchema.Column<?>> columns = new ArrayList<>();
        columns.add(TemplateDao.id);
        columns.add(TemplateDao.templateName);
        columns.add(TemplateDao.templateNo);
        columns.add(TemplateDao.text);
        columns.add(TemplateDao.dateTime);
        columns.add(TemplateDao.userId);
        columns.add(TemplateDao.shopId);
        columns.add(TemplateDao.updateFlag);
        columns.add(TemplateDao.isUpdated);
        columns.add(TemplateDao.usedTimes);
        columns.add(TemplateDao.platform);
        Collections.unmodifiableCollection(columns);
    }

    public TemplateDao(Context context) {
        super(context);
    }

    /**
     * The _id is the current time in milliseconds, written as text. received is stored as given
     * and read back as a double by queryTemplates. The result is the base class insert() result.
     */
    public boolean insertTemplate(String name, String productName, String received, String datetime, Long PhysicalInventoryID){
        putField("_id",System.currentTimeMillis()+"");
        putField("sTemplateName",name);
        putField("nTemplateNo","0");
        putField("sText","1");
        putField("sProductName",productName);
        putField("fReceived",received);
        putField("nUpdateFlag","0");
        putField("nUsedTimes","0");
        // A null id leaves the column unset, so queryTemplates later reads it back as null.
        if(PhysicalInventoryID!=null)
            putField("nPhysicalInventoryID",PhysicalInventoryID+"");
        putField("nDateTime",datetime);
        return insert();
    }
    public boolean deleteTemplates(ArrayList<Long> _ids){
        // A null or empty list returns true without touching the database.
        if(_ids!=null&&!_ids.isEmpty()){
            if(_ids.size()==1){
                return deleteTemplate(_ids.get(0));

            }else{
                // Two or more ids build one IN clause, for example [5, 9] becomes " _id in (5,9 )
                // ". The ids are Long values, so the list holds only numbers. The method returns
                // true when at least one row was deleted.
                StringBuilder whereClause=new StringBuilder();
                whereClause.append(" _id in (");
                for(int i=0;i< _ids.size();i++){
                    // A comma goes before every id except the first.
                    if (i != 0 ) whereClause.append(",");
                    whereClause.append(_ids.get(i));
                }
                whereClause.append(" ) ");
                return getDatabase().delete("T_TEMPLATE", "sText='1' and " + whereClause.toString()+" and nShopID=?", new String[]{getShopId()}) > 0;
            }
        }
        return true;
    }
    /**
     * Follows the same dispatch as deleteTemplates, but raises nUsedTimes by one on each matching
     * row. It returns true when any row changed.
     */
    public boolean incrementUsedTimesByIds(ArrayList<Long> _ids){
        if(_ids!=null&&!_ids.isEmpty()){
            if(_ids.size()==1){
                return incrementUsedTimes(_ids.get(0));
            }else{
                StringBuilder whereClause=new StringBuilder();
                whereClause.append(" _id in (");
                for(int i=0;i< _ids.size();i++){
                    if (i != 0 ) whereClause.append(",");
                    whereClause.append(_ids.get(i));
                }
                whereClause.append(" ) ");
                return incrementUsedTimesWhere("sText='1' and " + whereClause.toString() + " and nShopID=?", new String[]{getShopId()});
            }
        }
        return true;
    }

    public ArrayList<OrderOdcUploadEntity> queryTemplates(boolean isSelectAll){
        ArrayList<OrderOdcUploadEntity> templates=new ArrayList<OrderOdcUploadEntity>();
        setSelectColumns("_id,sTemplateName,sProductName,fReceived,nPhysicalInventoryID,nDateTime");
        // true returns all of the shop's templates. false keeps only those used fewer than 2
        // times, which are exactly the rows deleteUsedTemplates does not remove.
        if(isSelectAll){
            setWhere("sText= '1' and nShopID=? ", new String[] { getShopId() });
        }else{
            setWhere("sText= '1' and nShopID=? and nUsedTimes < ?", new String[] { getShopId(),"2" });
        }
        Cursor cursor=query();
        try {
            while (cursor.moveToNext()){
                long _id=cursor.getLong(cursor.getColumnIndex("_id"));
                String sTemplateName=cursor.getString(cursor.getColumnIndex("sTemplateName"));
                String sProductName=cursor.getString(cursor.getColumnIndex("sProductName"));
                Double fReceived=cursor.getDouble(cursor.getColumnIndex("fReceived"));
                // Checks isNull first, so rows stored without an inventory id give null instead of
                // 0.
                Long nPhysicalInventoryID=cursor.isNull(cursor.getColumnIndex("nPhysicalInventoryID"))?null:cursor.getLong(cursor.getColumnIndex("nPhysicalInventoryID"));
                long nDateTime=cursor.getLong(cursor.getColumnIndex("nDateTime"));
                // Rows with a blank name produce no entity.
                if(StringUtils2.isBlank(sTemplateName)){
                    continue;
                }else{
                    // the stored name holds up to two parts separated by ';'
                    String[] namesList=sTemplateName.split(";");
                    if(namesList.length==2){
                        // For example, "A;B" gives "A" and "B", and "A" alone gives "A" and "".
                        // Java's split drops trailing empty parts, so "A;" also counts as one
                        // part. "A;B;C" has three parts and is skipped.
                        templates.add(new OrderOdcUploadEntity(_id,namesList[0],namesList[1],sProductName,fReceived,nDateTime,nPhysicalInventoryID));
                    }else if(namesList.length==1){
                        templates.add(new OrderOdcUploadEntity(_id,namesList[0],"",sProductName,fReceived,nDateTime,nPhysicalInventoryID));
                    }else{
                        continue;
                    }
                }
            }
        }catch (Exception e){
            // An exception while reading stops the loop, and the method returns the entities
            // gathered so far.
            e.fillInStackTrace();
        }finally {
            // The cursor is closed on both the normal path and the exception path.
            if(cursor!=null)
                cursor.close();
        }
        return templates;
    }
    public boolean deleteTemplate(long _id){
        // Returns true only if a row with this id, in this shop, was deleted.
        return getDatabase().delete("T_TEMPLATE", "sText='1' and _id = ? and nShopID=?", new String[] { String.valueOf(_id),getShopId() })>0;
    }

    public boolean incrementUsedTimes(long _id){
        return incrementUsedTimesWhere("sText='1' and _id = ? and nShopID=?", new String[] { String.valueOf(_id),getShopId() });
    }

    private boolean incrementUsedTimesWhere(String where, String[] args){
        // The caller's where clause is appended directly, and its ? placeholders are filled by
        // args in order.
        SQLiteStatement statement=getDatabase().compileStatement("UPDATE T_TEMPLATE SET nUsedTimes = nUsedTimes + 1 WHERE " + where);
        try {
            statement.bindAllArgsAsStrings(args);
            // executeUpdateDelete reports the number of changed rows, and the statement is closed
            // in the finally block even if binding or execution fails.
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /**
     * Runs the same delete as clearTemplates, but returns the number of deleted rows instead of a
     * boolean.
     */
    public int deleteAllTemplates(){
        return getDatabase().delete("T_TEMPLATE", "sText='1' and nShopID=?", new String[] { getShopId() });
    }

    public boolean clearTemplates() {
        return getDatabase().delete("T_TEMPLATE", "sText='1' and nShopID=?", new String[] { getShopId() })>0;
    }

    public boolean deleteUsedTemplates(){
        // Removes templates used 2 or more times, which are the rows queryTemplates(false) leaves
        // out. Returns true if any were deleted.
        return getDatabase().delete("T_TEMPLATE", "sText='1' and nUsedTimes >= ? and nShopID=?", new String[] { "2",getShopId() }) > 0;
    }
}
