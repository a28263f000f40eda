/*
 * Drives the promotion create and edit screen for one promotion type. It picks the rule template,
 * loads the stored promotions of that type, keeps the one being edited in memory and pushes
 * results to PromotionCreateView. Form setters write parsed values straight into the current
 * promotion, creating its fit-product and gift-product holders on first use. Saving validates on
 * the UI thread against the template's flags, then inserts or replaces through the store in the
 * background. A clone of the last loaded or saved state is kept for change detection. loadTemplate
 * must run before loadPromotions or save, and a promotion must be set by loadPromotions,
 * createPromotion or setPromotion before any setter.
 */
package com.ixsalia.promotion.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixsalia.db.bpartnercharge.MemberRankDao;
import com.ixsalia.db.entity.DiscountRuleEntity;
import com.ixsalia.db.entity.GiftProductEntity;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.productext.ChargeDetailDb;
import com.ixsalia.db.promotion.entity.DateSelectEntity;
import com.ixsalia.db.promotion.entity.PeopleTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.datasource2.PromotionStore;
import com.ixsalia.promotion.datasource.impl.RoutingPromotionStore;
import com.ixsalia.promotion.utils.PromotionTimeFormatter;
import com.ixsalia.promotion.view.PromotionCreateView;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.log.Logger2;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PromotionEditPresenter {
    private static final String TAG = "c";

    private PromotionEditCallback callback;

    private int promotionType;
    /**
     * Every setter changes this object in place; loadPromotions hands the same object to the view
     * as well.
     */
    private PromotionEntity promotion;
    /**
     * Rule flags picked by loadTemplate. validateInput and the store query in loadPromotions both
     * read them.
     */
    private PromotionFlags promotionTemplate;
    private ActivityRoot activity;
    private PromotionStore store;
    private PromotionCreateView view;
    /**
     * Set by save just before each SaveTask starts. It is read in every phase of that task and by
     * the duplicate checks.
     */
    private boolean isUpdate;
    /**
     * True when loadPromotions found at least one promotion; hasChanges reports nothing while it
     * is false.
     */
    private boolean exists;
    /**
     * Clone of the last loaded or saved promotion. hasChanges compares against it, and
     * replacePromotion receives it as the old value.
     */
    private PromotionEntity originalPromotion;
    /**
     * Stays 0 until setPromotionId is called; loadPromotions searches for this id unless it is -1.
     */
    private long promotionId;
    /**
     * Built lazily by showPeopleTypeDialog or selectPeopleType, then reused.
     */
    private SelectDialog<PeopleTypeEntity> peopleTypeDialog;

    public PromotionEditPresenter(ActivityRoot activity, PromotionCreateView view, int promotionType) {
        this.activity = activity;
        this.view = view;
        this.promotionType = promotionType;
        store = new RoutingPromotionStore(activity);
    }

    /**
     * Runs the status change off the UI thread. True calls deletePromotion and sets state 2. False
     * calls enablePromotion and sets state 1. The state is written to the promotion that was current
     * when the task was made, even if another one is current when the result arrives.
     */
    private class StatusTask extends AsyncTask<Boolean, Void, Boolean> {
        private long promotionId;
        private int position;
        private final PromotionEntity target = promotion;
        boolean enable = false;

        private StatusTask(long promotionId, int position) {
            this.promotionId = promotionId;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // changeStatus always passes exactly one value, its on flag.
            enable = params[0];
            if (enable) {
                return store.deletePromotion(promotionId);
            } else {
                return store.enablePromotion(promotionId);
            }
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            if (suc) {
                target.setState(enable ? 2 : 1);
                // The snapshot is re-taken from the current promotion so a later hasChanges
                // compares against it as it now is.
                originalPromotion = promotion.clone();
                view.refresh(position);
                view.setTipText(activity.getString(R.string.pos_promotion_operation_success));
            } else {
                view.setTipText(activity.getString(R.string.pos_promotion_operation_fail));
            }
        }
    }

    private class SaveTask extends AsyncTask<Boolean, Void, Boolean> {
        boolean valid = false;

        @Override
        protected void onPreExecute() {
            view.hideProgress();
            // Validation runs here on the UI thread so its toasts can show. The result reaches
            // doInBackground through the valid field.
            valid = validateInput();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (valid) {
                if (!isUpdate) {
                    // A new promotion takes the current time in milliseconds as its id just before
                    // the insert.
                    promotion.setID(System.currentTimeMillis());
                    return store.savePromotion(promotion, promotionTemplate);
                } else {
                    return store.replacePromotion(promotion, originalPromotion, promotionTemplate);
                }
            }
            // Invalid input skips the store, and onPostExecute then only notifies the callback,
            // because validation already showed its toast.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean suc) {
            view.showNoData();
            if (valid) {
                if (suc) {
                    if (!isUpdate) {
                        // A new promotion gets state 1, its row at position 0 is refreshed and the
                        // form is cleared for the next entry.
                        promotion.setState(1);
                        view.refresh(0);
                        view.showEmptyForm();
                        view.setTipText(activity.getString(R.string.pos_promotion_create_save_success));
                    } else {
                        // Only these two cases change the state on update. For example, a
                        // promotion in state 2 with a future end time stays in state 2.
                        if (promotion.getTime().getEndTime() <= System.currentTimeMillis()) {
                            promotion.setState(3);  // 新更新的数据如果是过期状态，设置为过期
                        } else if (originalPromotion.getState() == 3) {
                            promotion.setState(1);  // 老数据如果是过期状态，但新更新的数据未过期，重置状态
                        }

                        PromotionTimeFormatter.updateTimeState(promotion.getTime());

                        view.clearData();
                        view.setTipText(activity.getString(R.string.pos_promotion_create_update_success));
                    }
                    // After a successful save the snapshot matches the promotion, so hasChanges is
                    // false until the next edit.
                    originalPromotion = promotion.clone();
                    if (callback != null) {
                        callback.onSaveSuccess();
                    }
                } else {
                    view.setTipText(isUpdate ? activity.getString(R.string.pos_promotion_create_update_failed) : activity.getString(R.string.pos_promotion_create_save_failed));
                    if (callback != null) {
                        callback.onSaveFailure();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onSaveFailure();
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure stops them. For example, recharge 100 with gift
     * amount 0 and no gift product fails the at-least-one-gift check. A gift product named in the
     * rule must also pass validateGiftProduct.
     */
    private boolean validateRecharge() {
        if (promotion.getRechargeAmount() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotio_recharge_amount_than_zero);
            return false;
        }

        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(activity);
        // The duplicate check depends on isUpdate, which save sets before the task starts.
        boolean exists = chargeDetailDb.isRechargeDuplicate(isUpdate, promotion);
        chargeDetailDb.close();

        if (exists) {
            ToastUtils.instance.showText(String.format(activity.getString(R.string.pos_promotion_recharge_amount_exist), promotion.getRechargeAmount() + ""));
            return false;
        }

        boolean hasGiftAmount = promotion.getGiftAmount() > 0;
        boolean hasGiftProduct = false;
        if (promotion.getGiftProduct() != null) {
            hasGiftProduct = !TextUtils.isEmpty(promotion.getGiftProduct().getProductName());
        }

        if (!hasGiftAmount && !hasGiftProduct) {
            ToastUtils.instance.showResource(R.string.pos_promotion_select_at_least_select_one_gift);
            return false;
        }

        //如果选择了赠送商品
        if (hasGiftProduct) {
            return validateGiftProduct();
        }

        return true;
    }

    /**
     * Each check is switched on by a flag of promotionTemplate and runs in a fixed order. The
     * first failing check shows one toast and ends validation. The name must be non-empty and not
     * already used, and type 5 skips the product-selection check.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(promotion.getName())) {
            ToastUtils.instance.showResource(R.string.pos_promotion_name_not_null);
            return false;
        }

        ChargeDetailDb chargeDetailDb = new ChargeDetailDb(activity);
        boolean exists = chargeDetailDb.isNameDuplicate(isUpdate, promotion);
        chargeDetailDb.close();

        if (exists) {
            ToastUtils.instance.showResource(R.string.pos_promotionName_exist);
            return false;
        }

        if (promotionTemplate.getDiscount()) {
            if (!validateDiscount()) {
                return false;
            }
        }
        if (promotionTemplate.getMinBuyAmountRequire()) {
            if (!validateMinBuyAmount()) {
                return false;
            }
        }
        if (promotionTemplate.getApplicableGoods()) {
            // 类型5的促销不需要检测适用商品
            if (!(5 == promotionType) && !validateFitProduct()) {
                return false;
            }
        }
        if (promotionTemplate.getProductDiscount()) {
            if (!validateFitProductDiscount()) {
                return false;
            }
        }
        if (promotionTemplate.getDeductAmountRequire()) {
            if (!validateDeductAmount()) {
                return false;
            }
        }
        if (promotionTemplate.getGiftProductRequire()) {
            if (!validateGiftProduct()) {
                return false;
            }
        }
        if (promotionTemplate.getBuyNumRequire()) {
            if (!validateBuyNum()) {
                return false;
            }
        }
        if (promotionTemplate.getRechargeAmountRequire()) {
            // The recharge check comes last, so its result is returned directly.
            return validateRecharge();
        }
        return true;
    }

    private boolean validateBuyNum() {
        // Reads the gift product holder, which only the gift setters create through
        // ensureGiftProduct.
        if (promotion.getGiftProduct().getBuyQuantity() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_buy_num_must_than_zero);
            return false;
        }
        return true;
    }

    private boolean validateDiscount() {
        // Both ends are excluded: 0 and 100 fail, while 85 passes.
        if (promotion.getDiscount() <= 0 || promotion.getDiscount() >= 100) {
            ToastUtils.instance.showResource(R.string.pos_promotion_discount_between_0_and_100);
            return false;
        }
        return true;
    }

    private boolean validateMinBuyAmount() {
        if (promotion.getMinBuyAmount() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_buy_amount_must_than_zero);
            return false;
        }
        return true;
    }

    private boolean validateDeductAmount() {
        if (promotion.getDeductAmount() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_deduct_amount_must_than_zero);
            return false;
        }
        // The deduction may equal but not exceed the minimum purchase. With minimum 100, a
        // deduction of 100 passes and 120 fails.
        if (promotion.getDeductAmount() > promotion.getMinBuyAmount()) {
            ToastUtils.instance.showResource(R.string.pos_promotion_deduct_amount_not_than_buy_amount);
            return false;
        }
        return true;
    }

    /**
     * The total must be positive, at least one gift's quantity and a whole multiple of it. With
     * gift quantity 2, a total of 10 passes, 1 fails the size check and 9 fails because 9 % 2 = 1.
     */
    private boolean validateGiftProduct() {
        GiftProductEntity giftProduct = promotion.getGiftProduct();
        if (TextUtils.isEmpty(giftProduct.getProductName())) {
            ToastUtils.instance.showResource(R.string.pos_please_select_product);
            return false;
        }
        if (giftProduct.getGiftQuantity() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_gift_num_must_than_zero);
            return false;
        }
        if (promotion.getGiftProductTotalNum() <= 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_gift_total_num_must_than_zero);
            return false;
        }
        if (giftProduct.getGiftQuantity() > promotion.getGiftProductTotalNum()) {
            ToastUtils.instance.showResource(R.string.pos_promotion_gift_total_num_not_than_gift_num_must);
            return false;
        }
        if (promotion.getGiftProductTotalNum() % giftProduct.getGiftQuantity() != 0) {
            ToastUtils.instance.showResource(R.string.pos_promotion_gift_total_num_gift_num_must_integer_times);
            return false;
        }

        return true;
    }

    private boolean validateFitProduct() {
        // No fit product rule (only the fit-product setters make one, through ensureFitProduct)
        // is no product chosen.
        if (promotion.getFitProduct() == null || TextUtils.isEmpty(promotion.getFitProduct().getProductName())) {
            ToastUtils.instance.showResource(R.string.pos_please_select_product);
            return false;
        }
        return true;
    }

    /**
     * Discount type 0 is a percentage that must lie strictly between 0 and 100. Any other type is
     * a replacement price, checked through store.applyDiscount against the chosen product ids.
     * Because validateInput runs in onPreExecute, that store call runs on the UI thread.
     */
    private boolean validateFitProductDiscount() {
        DiscountRuleEntity discountRule = promotion.getFitProduct();
        if (discountRule.getDiscountType() == 0) {  // 折扣
            if (discountRule.getDiscount() <= 0 || discountRule.getDiscount() >= 100) {
                ToastUtils.instance.showResource(R.string.pos_promotion_discount_between_0_and_100);
                return false;
            }
        } else {  // 换价
            double price = discountRule.getDiscountPrice();
            if (!store.applyDiscount(discountRule.getProductIds(), price)) {
                ToastUtils.instance.showResource(R.string.pos_promotion_discount_price_must_not_than_product_sale_price);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the choices from three fixed entries followed by one entry per local member rank. The
     * fixed ids append 111 and then 003, 002 or 001 to the shop id, so shop id 42 gives 42111003
     * first. They pair in order with the first three strings of the people_type array, which must
     * hold at least three.
     */
    private void initPeopleTypeDialog() {
        List<PeopleTypeEntity> peopleTypeList = new ArrayList<>();
        String[] peopleTypeArray = activity.getResources().getStringArray(R.array.people_type);
        PreferenceManager2 spm = new PreferenceManager2(activity);
        String shopID = spm.getShopId() + "111";
        spm.close();
        String[] peopleTypeIds = {
                shopID + "003",
                shopID + "002",
                shopID + "001"};

        for (int i = 0; i < peopleTypeIds.length; i++) {
            long peopleId = CommonUtil.parseId(peopleTypeIds[i]);
            String peopleName = peopleTypeArray[i];
            peopleTypeList.add(new PeopleTypeEntity(peopleId, peopleName));
        }

        MemberRankDao memberRankDao = new MemberRankDao(activity);
        List<MemberRank> memberRanks = memberRankDao.queryMemberRanks();
        for (MemberRank memberRank : memberRanks) {
            peopleTypeList.add(new PeopleTypeEntity(memberRank.getId(), memberRank.getRankName()));
        }

        peopleTypeDialog = new SelectDialog<>(
                activity,
                peopleTypeList,
                new SelectDialog2.SelectListener<PeopleTypeEntity>() {
            @Override
            public void onSelected(SelectDialog2 dialog, int which, PeopleTypeEntity data) {
                // The choice is stored on whichever promotion is current when it is picked, and
                // its text becomes the title.
                promotion.setPeopleTypeEntity(data);
                view.setTitleText(data.getTextOfDialogItem());
            }
        });
    }

    /**
     * Type n uses template index n - 1, so type 3 uses index 2. Type 11 is mapped to index 6, the
     * same template as type 7. It returns false, leaving the template unset, when no templates
     * load.
     */
    public boolean loadTemplate() {
        List<PromotionFlags> promotionTemplates = PromotionTimeFormatter.getPromotionFlags(activity);
        if (promotionTemplates.size() == 0) {
            view.setTipText(activity.getString(R.string.pos_promotion_create_init_view_error));
            return false;
        }

        if (promotionType == 11) {
            promotionTemplate = promotionTemplates.get(6);
        } else {
            promotionTemplate = promotionTemplates.get(promotionType - 1);
        }

        view.showPromotionRule(promotionTemplate);
        return true;
    }

    public void setGiftAmount(String string) {
        promotion.setGiftAmount(NumberParser.NumberFormatUtil.parseDouble(string));
    }

    public boolean isExists() {
        return exists;
    }

    /**
     * State 0 marks a promotion that has never been saved and leads to an insert; any other state
     * replaces the stored copy.
     */
    public void save() {
        Logger2.instance.i(TAG, "save: " + promotion.toString());
        if (promotion.getState() == 0) {
            isUpdate = false;
            new SaveTask().execute();
        } else {
            isUpdate = true;
            new SaveTask().execute();
        }
    }

    public void showPeopleTypeDialog() {
        if (peopleTypeDialog == null) {
            initPeopleTypeDialog();
        }
        peopleTypeDialog.show();
    }

    public void setMinBuyAmount(String string) {
        promotion.setMinBuyAmount(NumberParser.NumberFormatUtil.parseDouble(string));
    }

    public void setMinBuyNum(String string) {
        promotion.setMinBuyNum(NumberParser.NumberFormatUtil.parseDouble(string));
    }

    public void setFitProductDiscount(String s) {
        ensureFitProduct();

        promotion.getFitProduct().setDiscount(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    /**
     * An empty rule is created only when none exists, so values set earlier through other
     * fit-product setters are kept.
     */
    private void ensureFitProduct() {
        if (promotion.getFitProduct() == null) {
            DiscountRuleEntity discountRule = new DiscountRuleEntity();
            promotion.setFitProduct(discountRule);
        }
    }

    public void setFitProductPrice(String s) {
        ensureFitProduct();

        promotion.getFitProduct().setDiscountPrice(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    private void ensureGiftProduct() {
        if (promotion.getGiftProduct() == null) {
            GiftProductEntity giftProduct = new GiftProductEntity();
            promotion.setGiftProduct(giftProduct);
        }
    }

    public void setName(String s) {
        promotion.setName(s);
    }

    public void setRechargeAmount(String s) {
        promotion.setRechargeAmount(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void setDeductAmount(String s) {
        promotion.setDeductAmount(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void setCallback(PromotionEditCallback callback) {
        this.callback = callback;
    }

    /**
     * 主要用于编辑时，判断是否有更新
     */
    public boolean hasChanges() {
        // Before comparing, it recomputes the fit-product-type-changed flag on the promotion, so
        // this check also modifies the current promotion.
        if (isExists()) {
            promotion.setFitProductTypeChanged(PromotionTimeFormatter.compareProductTypes(originalPromotion.getFitProductType(), promotion.getFitProductType(), null, null));
            return !promotion.equals(originalPromotion);
        }
        return false;
    }

    public void setGiftBuyNum(String s) {
        ensureGiftProduct();

        promotion.getGiftProduct().setBuyQuantity(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    @DebugLog
    public void loadPromotions() {
        ArrayList<PromotionEntity> promotions = store.queryPromotions(promotionType, promotionTemplate);
        int num = 0;
        // 如果指定了promotionId，则在promotions中找到与之相同的promotion的索引
        if (promotionId != -1) {
            for (PromotionEntity it : promotions) {
                if (it.getID() == promotionId) {
                    break;
                }
                num++;
            }
        }
        if (num >= promotions.size()) {
            num = 0;
        }

        // An empty result leaves the current promotion as it was and only switches the loading
        // views.
        exists = promotions.size() > 0;
        if (exists) {
            setPromotion(promotions.get(num));
            view.showPromotionList(promotions, num);
            view.showPromotion(promotions.get(num));
            view.setLoading(false);
            view.setLoadingVisible(true);
        } else {
            view.setLoading(true);
            view.setLoadingVisible(false);
        }
    }

    public void setFitProductUnit(int unit) {
        ensureFitProduct();

        promotion.getFitProduct().setDiscountType(unit);
    }

    /**
     * The total is stored on the promotion, not on the gift holder. The holder is still created so
     * that validateGiftProduct has one to read.
     */
    public void setGiftTotalNum(String s) {
        ensureGiftProduct();

        promotion.setGiftProductTotalNum(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void setAddAmount(String s) {
        promotion.setAddAmount(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * The parsed value is stored as the gift quantity that validateGiftProduct checks.
     */
    public void setGiftProductPrice(String s) {
        ensureGiftProduct();

        promotion.getGiftProduct().setGiftQuantity(NumberParser.NumberFormatUtil.parseDouble(s));
    }

    public void selectPeopleType(long crmTypeId) {
        if (peopleTypeDialog == null) {
            initPeopleTypeDialog();
        }
        // The dialog is built first if needed, so a rank id can be pre-selected before the dialog
        // is ever shown.
        peopleTypeDialog.selectById(crmTypeId);
    }

    public void setTime(DateSelectEntity timeEntity) {
        promotion.setTime(timeEntity);
    }

    public void setFitProductType(ArrayList<ProductTypeEntity> typeList, String name) {
        promotion.setFitProductType(typeList);
        promotion.setFitProductTypeName(name);
    }

    public void setFitProductItems(long[] fitProductIds, String name) {
        ensureFitProduct();

        promotion.getFitProduct().setProductName(name);
        promotion.getFitProduct().setProductIds(fitProductIds);
    }

    public void setDiscount(double d) {
        promotion.setDiscount(d);
    }

    /**
     * Every new current promotion also resets the change-detection baseline to a clone of it.
     */
    public void setPromotion(PromotionEntity promotion) {
        this.promotion = promotion;
        originalPromotion = this.promotion.clone();
    }

    public void setGiftProductItems(long[] giftItemIds, String giftName, int unit) {
        ensureGiftProduct();

        promotion.getGiftProduct().setProductUseType(unit);
        promotion.getGiftProduct().setProductName(giftName);
        promotion.getGiftProduct().setProductIds(giftItemIds);
    }

    /**
     * The freshly built promotion becomes current and is shown in list position 0 with a reset
     * form.
     */
    public void createPromotion(String title) {
        PromotionEntity promotion = PromotionTimeFormatter.buildPromotion(title, activity, promotionType);
        setPromotion(promotion);
        view.resetForm();
        view.updatePromotion(0, promotion);
        view.showPromotion(promotion);
    }

    /**
     * Unlike changeStatus, this delete runs on the calling thread; on success the view re-selects
     * the given index.
     */
    public void deletePromotion(long promotionId, int index) {
        boolean delete = store.deletePromotion(promotionId);
        if (delete) {
            view.setTipText(activity.getString(R.string.pos_promotion_delete_success));
            view.selectType(index);
        } else {
            view.setTipText(activity.getString(R.string.pos_promotion_delete_fail));
        }
    }

    /**
     * on true deletes the promotion and marks it state 2; false enables it and marks it state 1.
     */
    public void changeStatus(long promotionId, int position, boolean on) {
        new StatusTask(promotionId, position).execute(on);
    }

    /**
     * Optional; only SaveTask calls it, and each call is null-checked, so leaving it unset is
     * allowed.
     */
    public interface PromotionEditCallback {
        void onSaveSuccess();

        void onSaveFailure();
    }
}
