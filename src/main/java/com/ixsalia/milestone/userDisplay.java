package com.ixsalia.milestone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.schema.UserDao;
import com.ixsalia.diamond.R;
import com.ixsalia.ui.ActivityRoot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shop's users (cashiers) to pick one from: the report filter's staff fields open it for a
 * result, and a tap returns the user's id as "nUserID".
 */
public class userDisplay extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_display);
        ArrayList<HashMap<String, String>> users = new UserDao(this).getUsers();
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> user : users) {
            names.add(user.get("name"));
        }
        ListView list = findViewById(R.id.user_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("nUserID", Long.parseLong(users.get(position).get("id"))));
            finish();
        });
    }
}
