package com.ixsalia.member;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.vip.R;

/**
 * The shop's members (the member rows of T_BPARTNER, as the member dao's list query gives them,
 * newest first): name and mobile phone of each. The settings hub's member page opens it.
 */
public class MemberListActivity extends ActivityRoot {
    private Cursor members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_member_list);
        setTitleTextViewHideRightView(R.string.pos_member_list);
        VipDao dao = new VipDao(this);
        members = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection()
                .rawQuery(dao.getListSqlWithMember("nDateTime desc"), dao.getlistSqlWithMember1Arg("%"));
        ListView list = findViewById(R.id.member_list);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, members,
                new String[]{"sName", "sContactMobilePhone"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        members.close();
    }
}
