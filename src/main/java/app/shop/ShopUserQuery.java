/*
 * Looks up one display name by row _id through the inherited db handle. One query reads the shop
 * name from T_SHOP and the other reads the user name from T_USER.
 */
package app.shop;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.DocRecordWriter;

public class ShopUserQuery extends DocRecordWriter {

    public ShopUserQuery(Context context) {
        super(context);
    }

    public String getShopName(String id) {
        // An id with no matching row leaves the empty string as the result; because of id + "", a
        // null id is bound as the text "null".
        String shopName = "";
        Cursor cursor = db.rawQuery("select sShopName from T_SHOP where _id=?",
                new String[] {id + ""});
        if (cursor.moveToFirst()) {
            shopName = cursor.getString(0);
        }
        cursor.close();
        return shopName;
    }

    public String getUserName(String id) {
        String userName = "";
        Cursor cursor = db.rawQuery("select sUserName from T_USER where _id=?",
                new String[] {id + ""});
        if (cursor.moveToFirst()) {
            userName = cursor.getString(0);
        }
        cursor.close();
        return userName;
    }
}
