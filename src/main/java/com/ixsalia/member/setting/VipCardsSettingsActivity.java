/*
 * Lists the shop's member levels as plain, read-only rows. The list is read once when the screen
 * is created, with no taps and no save.
 */
package com.ixsalia.member.setting;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.vip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member cards: the shop's member card levels (MemberSettings' ranks, lowest first), each with
 * its discount.
 */
public class VipCardsSettingsActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_vip_cards_settings);
        setTitleTextViewHideRightView(R.string.member_cards_setting_title);
        List<String> rows = new ArrayList<>();
        // getMemberRanks hands back a copy of the cached levels and loads them from the database
        // on first use. The rows stay as built until the screen is created again.
        for (MemberRank rank : MemberSettings.getInstance().getMemberRanks()) {
            rows.add(rank.getRankName() + "  " + rank.getRankDiscount());
        }
        ListView list = findViewById(R.id.vip_cards_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
