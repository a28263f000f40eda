/*
 * Reads all users through UserDao on the main thread during onCreate. Each user becomes one line,
 * "name  phone", and the lines are shown in a plain list.
 */
package com.ixsalia.auth;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.schema.UserDao;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** User management of the settings' shop page: lists the shop's users (name and phone) from the user table. */
public class UserManagement extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_user_management);
        setTitleTextViewHideRightView(getString(R.string.about_user_management));
        UserDao userDao = new UserDao(this);
        List<String> rows = new ArrayList<>();
        for (HashMap<String, String> user : userDao.getUsers()) {
            // A user map without "name" or "phone" shows "null" in that place.
            rows.add(user.get("name") + "  " + user.get("phone"));
        }
        // The DAO is closed only after the loop has read every row, just before the list is bound.
        userDao.close();
        ListView list = findViewById(R.id.user_management_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
