/*
 * Finds the member-card promotion rules that apply to an amount and turns the first one into a
 * chosen member product, which it reports through a SelectListener. With no rules the listener
 * gets nulls. With one rule product the choice happens at once, and with several a dialog lets the
 * user pick. The listener has to be set before selectPromotion runs to hear any result. Whether
 * promotions are enabled is read once from the database in the constructor.
 */
package com.ixsalia.member.select2;

import android.content.Context;

import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.promotion.entity.PromotionRule;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;

import java.util.ArrayList;

public class VipSelector {
    /**
     * Reused on every call; loadPromotions clears it and refills it from the database.
     */
    ArrayList<PromotionRule> promotions = new ArrayList<>();
    boolean enabled;
    private SelectDialog dialog;
    //会员卡优惠
    private PromotionRule promotion;
    public ProductEntity selectedVip;
    public Context context;
    private SelectListener listener;

    public VipSelector(Context context) {
        this.context = context;
        loadEnabled();
    }

    public boolean isEnabled() {
        return enabled;
    }

    void loadEnabled() {
        ChargeDetailDb db = new ChargeDetailDb(context);
        // Read only here, so isEnabled reports the state at construction time unless loadEnabled
        // is called again.
        enabled = db.hasPromotionEnabled();
        db.close();
    }

    public PromotionRule selectPromotion(Context context, double amount) {
        loadPromotions(amount, promotions);
        // Reset on each call, so a call that finds no rules returns null and reports null as the
        // promotion.
        promotion = null;
        if (promotions.size() == 0) {
            if (this.listener != null) {
                this.listener.onSelected(null, promotion);
            }
        } else {
            // Only the first rule returned by queryByAmount is used; this local shadows the field,
            // and the method returns the field, which is set just below.
            PromotionRule promotion = promotions.get(0);
            if (promotion != null) {
                if (!promotion.equals(this.promotion)) {
                    this.promotion = promotion;
                    ArrayList<ProductEntity> vips = promotion.products;
                    // A rule with no products still reports the rule, with a null product.
                    if (vips.size() == 0) {
                        selectedVip = null;
                        if (this.listener != null) {
                            this.listener.onSelected(null, this.promotion);
                        }
                    } else if (vips.size() == 1) {
                        selectedVip = vips.get(0);
                        if (this.listener != null) {
                            this.listener.onSelected(selectedVip, this.promotion);
                        }
                    } else if (vips.size() > 1) {
                        // With several products the listener is called later from the dialog,
                        // after selectPromotion has already returned the rule.
                        showChoiceDialog(context, vips);
                    }
                }
            }
        }
        return promotion;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onSelected(ProductEntity product, PromotionRule promotion);
    }

    private void showChoiceDialog(Context context, ArrayList<ProductEntity> promotionVips) {
        dialog = new SelectDialog<>(context, promotionVips, new SelectDialog2.SelectListener<ProductEntity>() {
            @Override
            public void onSelected(SelectDialog2 selectDialog, int position, ProductEntity product) {
                // Runs when the user picks an entry; it reports the promotion field as it stands
                // at click time.
                selectedVip = product;
                if (listener != null) {
                    listener.onSelected(selectedVip, promotion);
                }
            }
        });
        // Keeps a touch outside the dialog from closing it without a selection.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void loadPromotions(double amount, ArrayList<PromotionRule> promotionRules) {
        promotionRules.clear();
        ChargeDetailDb db = new ChargeDetailDb(context);
        promotionRules.addAll(db.queryByAmount(amount));
        db.close();
    }
}
