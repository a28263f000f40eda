package com.ixsalia.db.schema;

import android.content.Context;
import android.database.Cursor;

import com.ixsalia.db.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The users (cashiers) of the shop (T_USER): the lists that the report filters, the member checks
 * and the password dialog offer.
 */
public class UserDao extends TableSchema {
    public UserDao(Context context) {
        super(context);
    }

    @Override
    protected void defineSchema() {
        setTableName("T_USER");
        setPrimaryKey("_id");
    }

    private Cursor users(String shopId) {
        return getDatabase().rawQuery("select _id,sUserName,sUserPhone,sUserPassword from T_USER where nShopID=? order by _id",
                new String[]{shopId});
    }

    /** The users of this shop, each as id, name and phone. */
    public ArrayList<HashMap<String, String>> getUsers() {
        ArrayList<HashMap<String, String>> users = new ArrayList<>();
        try (Cursor cursor = users(getShopId())) {
            while (cursor.moveToNext()) {
                HashMap<String, String> user = new HashMap<>();
                user.put("id", cursor.getString(0));
                user.put("name", cursor.getString(1));
                user.put("phone", cursor.getString(2));
                users.add(user);
            }
        }
        return users;
    }

    public ArrayList<HashMap<String, String>> getUserList() {
        return getUsers();
    }

    /** The users of the shop given. */
    public ArrayList<UserEntity> getUsers(String shopId) {
        ArrayList<UserEntity> users = new ArrayList<>();
        try (Cursor cursor = users(shopId)) {
            while (cursor.moveToNext()) {
                users.add(new UserEntity(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return users;
    }

    /** The users of this shop (id, name, phone, password) that the return's password check offers. */
    public ArrayList<UserEntity> queryAccounts() {
        return getUsers(getShopId());
    }
}
