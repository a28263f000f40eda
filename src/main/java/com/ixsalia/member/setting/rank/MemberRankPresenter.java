/*
 * Declares what the detail page asks of its presenter: loading the rank list and index, per-field
 * edits, saving, and leaving the page.
 */
package com.ixsalia.member.setting.rank;

import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.setting.BasePresenter;

import java.util.ArrayList;

/**
 * 会员等级设置详情页 逻辑控制层
 *
 */
public interface MemberRankPresenter extends BasePresenter {
    void back();

    void changeDiscount(String discount);

    void changeAmount(String amount);

    void loadRanks(int rankIndex, ArrayList<MemberRank> ranks);

    void save();

    void changeName(String name);
}
