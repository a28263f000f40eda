/*
 * Binds the views of a member rank panel that has silver, gold and diamond tiers, plus two upgrade
 * amount texts. Each tier has a name text, an icon, a discount text and a containing layout. Every
 * field is a public ViewBinder, so one bindViews call on the panel root fills all fourteen by id.
 */
package com.ixsalia.ui.container;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsalia.infrastructure.R;

public class MemberRankHolder extends ViewBinder<ViewGroup> {
    public ViewBinder<TextView> firstUpgradeAmount = new ViewBinder<>(R.id.member_rank_first_upgrade_amount);
    public ViewBinder<TextView> secondUpgradeAmount = new ViewBinder<>(R.id.member_rank_second_upgrade_amount);
    public ViewBinder<TextView> silverMemberText = new ViewBinder<>(R.id.member_rank_silver_member_tv);
    public ViewBinder<ImageView> silverIcon = new ViewBinder<>(R.id.member_rank_silver_iv);
    public ViewBinder<TextView> silverDiscountText = new ViewBinder<>(R.id.member_rank_silver_discount_tv);
    public ViewBinder<TextView> goldMemberText = new ViewBinder<>(R.id.member_rank_gold_member_tv);
    public ViewBinder<ImageView> goldIcon = new ViewBinder<>(R.id.member_rank_gold_iv);
    public ViewBinder<TextView> goldDiscountText = new ViewBinder<>(R.id.member_rank_gold_discount_tv);
    public ViewBinder<TextView> diamondMemberText = new ViewBinder<>(R.id.member_rank_diamond_member_tv);
    public ViewBinder<ImageView> diamondIcon = new ViewBinder<>(R.id.member_rank_diamond_iv);
    public ViewBinder<TextView> diamondDiscountText = new ViewBinder<>(R.id.member_rank_diamond_discount_tv);
    /**
     * The tier layouts are bound by id from the same root as the views inside them, not as their
     * parents, so each inner view is found directly whether or not its layout is hidden.
     */
    public ViewBinder<LinearLayout> silverLayout = new ViewBinder<>(R.id.member_rank_silver_ll);
    public ViewBinder<LinearLayout> goldLayout = new ViewBinder<>(R.id.member_rank_gold_ll);
    public ViewBinder<LinearLayout> diamondLayout = new ViewBinder<>(R.id.member_rank_diamond_ll);

    public MemberRankHolder(int layoutId) {
        super(layoutId);
    }
}
