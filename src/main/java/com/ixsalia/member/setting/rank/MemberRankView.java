/*
 * Declares what the presenter asks of the detail page: refreshing name, discount and amount,
 * validating fields, showing errors, and closing directly, after confirmation, or with a result.
 */
package com.ixsalia.member.setting.rank;

import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.setting.BaseView;

import java.util.ArrayList;

/**
 * 会员等级设置详情页  视图层
 *
 */
public interface MemberRankView extends BaseView<MemberRankPresenter> {
    void back();

    void showError(String msg);

    void confirmExit(ArrayList<MemberRank> result);

    void showDiscount(double discount);

    void finishWithResult(ArrayList<MemberRank> result);

    boolean validate();

    void showName(String name);

    void showAmount(double amount);
}
