/*
 * Describes the T_TEMPLATE table to the TableSchema base. initColumns sets the table name, the
 * primary key _id, and a comma-separated list of field names stored under IXSALIA_FIELD_NAMES in
 * tableDefinition.
 */
package com.ixsalia.db.schema;

import android.content.Context;

import org.json.JSONException;

/***
 * 模板-表定义
 */
public class TemplateDb extends TableSchema
{
    public TemplateDb(Context context)
    {
        super(context);
    }
    @Override
    protected void initColumns()
    {
        setTableName("T_TEMPLATE");         //表名
        setPrimaryKey("_id");       //主键
        try
        {
            // If put throws a JSONException, it is only printed, leaving the field list unset
            // while the name and key stay set.
            tableDefinition.put("IXSALIA_FIELD_NAMES",
                    "_id,sTemplateName,nTemplateNo,sText,sProductName,fReceived,nPhysicalInventoryID,nDateTime," +
                            "nUsedTimes,nUserID,nShopID,nUpdateFlag,nIsUpdated,sPlatForm");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
