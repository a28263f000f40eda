/*
 * Keeps the rank list and the edited index for the detail page, applies each field edit to that
 * list and echoes it to the view. On back it compares the list with copies taken in loadRanks to
 * decide whether anything changed. save checks the fields and the ordering between ranks, stores
 * the list, passes the new name to VipDao, and closes the page with the result. It then stores the
 * edited rank again on a background task. loadRanks has to run first, since every other method
 * reads ranks and position.
 */
package com.ixsalia.member.setting.rank;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.vip.R;

import java.util.ArrayList;

public class MemberRankPresenterImpl implements MemberRankPresenter {
    private Context context;
    private MemberRankView view;
    private ArrayList<MemberRank> ranks;
    private int position;
    private ArrayList<MemberRank> originalRanks;//原始等级数据集合,用于判断数据是否被修改
    private boolean discountConversion;

    public MemberRankPresenterImpl(Context context, MemberRankView view) {
        this.context = context;
        this.view = view;
        // Reads the same resource as the activity, so both convert the discount the same way.
        discountConversion = context.getResources().getBoolean(R.bool.is_DiscountConvertion);
    }

    @Override
    public void back() {
        boolean isModify = false;
        // Stops at the first rank that differs from its copy; an empty list leaves isModify false
        // and so asks for confirmation.
        for (int i = 0; i < ranks.size(); i++) {
            isModify = ranks.get(i).equals(originalRanks.get(i));
            if (!isModify)
                break;
        }
        //无变化直接退出
        if (isModify) {
            view.back();
        } else {
            view.confirmExit(ranks);
        }
    }

    @Override
    public void changeAmount(String amount) {
        // An emptied field returns early, so the stored amount keeps its last value.
        if (TextUtils.isEmpty(amount))
            return;
        amount = amount.trim();
        view.showAmount(Double.valueOf(amount));
        ranks.get(position).setRankAmount(Double.valueOf(amount));
    }

    public void showError(String message) {
        ToastUtils.instance.showText(message);
    }

    @Override
    public void save() {
        // Order matters: after validation the full list is stored, the name is updated and the
        // page is finished with the result, and only then does SaveTask store the edited rank
        // again.
        if (!validateRanks()) {
            return;
        }
        MemberSettings.getInstance().saveRanks(ranks);
        VipDao memberDaoImpl = null;
        try {
            memberDaoImpl = new VipDao(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        memberDaoImpl.updateTypeName(ranks.get(position).getId(), ranks.get(position).getRankName());
        memberDaoImpl.close();
        showError(context.getString(R.string.save_success));
        view.finishWithResult(ranks);
        new SaveTask().execute();
    }

    /**
     * 后台线程，保存会员等级数据
     *
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread with the same list and position the page was finished with.
            return MemberSettings.getInstance().saveRank(position, ranks);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    @Override
    public void loadRanks(int rankIndex, ArrayList<MemberRank> ranks) {
        this.position = rankIndex;
        this.ranks = ranks;
        // ranks stays the caller's list and is edited in place; originalRanks holds clones taken
        // now, so back can tell whether anything changed.
        originalRanks = new ArrayList<>(ranks.size());
        try {
            for (MemberRank temp : this.ranks) {
                originalRanks.add(temp.clone());
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeDiscount(String discount) {
        if (TextUtils.isEmpty(discount))
            return;
        // In conversion mode a typed 15 is stored as 85; otherwise the typed value is stored
        // unchanged.
        double showDiscount = Double.valueOf(discount.trim());
        if (discountConversion) {
            showDiscount = 100 - showDiscount;
        }
        view.showDiscount(showDiscount);
        ranks.get(position).setRankDiscount(showDiscount);
    }

    @Override
    public void changeName(String name) {
        // Empty names are ignored here; the view's validate reports an empty name field on save.
        if (TextUtils.isEmpty(name))
            return;
        name = name.trim();
        view.showName(name);
        ranks.get(position).setRankName(name);
    }

    private boolean validateRanks() {
        if (!view.validate()) {
            return false;
        }

        ranks.get(position).getRankName();
        //等级折扣
        double discount = ranks.get(position).getRankDiscount();
        //等级消费金额
        double amount = ranks.get(position).getRankAmount();

        // Only the edited rank's stored discount is range-checked: it must be above 0 and at most
        // 100.
        if (discount <= 0 || discount > 100) {
            showError(context.getString(R.string.invalid_discount));
            return false;
        }
        MemberRank prevRank = null;
        // Walks neighbouring ranks in list order: names must differ between neighbours only,
        // discounts must not rise and amounts must not fall from one rank to the next.
        for (int i = 0; i < ranks.size(); i++) {
            MemberRank rank = ranks.get(i);
            if (prevRank == null) {//当为第一个等级时,不做校验处理
                prevRank = rank;
                continue;
            }
            if (prevRank.getRankName().equals(rank.getRankName())) {//名称不引起冲突
                view.showError(context.getString(R.string.member_rank_name_not_fit));
                return false;
            }
            // A later rank whose discount exceeds its predecessor's first takes the edited rank's
            // discount; for example, editing rank 0 from 95 to 80 with 90 and 85 below turns both
            // into 80 and passes, and the check fails only when the edited value itself is above
            // its predecessor's.
            if (prevRank.getRankDiscount() < rank.getRankDiscount()) {//等级折扣
                rank.setRankDiscount(discount);
            }
            if (prevRank.getRankDiscount() < rank.getRankDiscount()) {//等级折扣
                double showDiscount = prevRank.getRankDiscount();
                if (discountConversion) {
                    // In conversion mode the limit is shown as the previous rank's percentage off,
                    // which is 100 minus its stored value.
                    view.showError(context.getString(R.string.member_discount_not_max_fit, (100 - showDiscount + "%")));
                } else {
                    //提示上一级
                    view.showError(context.getString(R.string.member_discount_not_fit, (showDiscount + "%")));
                }
                return false;
            }
            // A later rank whose amount is below its predecessor's takes the edited amount: with
            // 0, 1000 and 5000, setting rank 1 to 6000 raises rank 2 to 6000 and passes.
            if (prevRank.getRankAmount() > rank.getRankAmount()) {//等级购物金额
                rank.setRankAmount(amount);
            }
            if (prevRank.getRankAmount() > rank.getRankAmount()) {//等级购物金额
                view.showError(context.getString(R.string.member_amount_not_fit, "" + prevRank.getRankAmount()));
                return false;
            }
            prevRank = rank;
        }
        return true;
    }

}
