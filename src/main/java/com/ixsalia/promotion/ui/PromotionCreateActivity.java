/*
 * Runs one promotion type's edit form as the PromotionCreateView of a PromotionEditPresenter. The
 * presenter loads the type's template and passes it back through showPromotionRule, which stores
 * the flags and hides the rows the template leaves out. It then fills the list below the form and
 * shows one promotion through showPromotion. Tapping a list row, or its state text, hands that
 * promotion to the presenter and redraws the form from it. The type and product pickers report
 * back through onActivityResult, and save copies the visible fields into the presenter before
 * asking it to save.
 */
package com.ixsalia.promotion.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.promotion.entity.PromotionEntity;
import com.ixsalia.db.promotion.entity.PromotionFlags;
import com.ixsalia.promotion.R;
import com.ixsalia.promotion.adapter.CreatePromotionListAdapter;
import com.ixsalia.promotion.presenter.PromotionEditPresenter;
import com.ixsalia.promotion.utils.PromotionTimeFormatter;
import com.ixsalia.promotion.view.PromotionCreateHolder;
import com.ixsalia.promotion.view.PromotionCreateView;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.container.LeftEditHolder;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;

/**
 * The promotion form of one promotion type (extras typeId and typeName; promotionID opens that
 * stored promotion, else a new one is begun): the fields the type's template shows, saved to the
 * shop db through PromotionEditPresenter, and the type's promotions listed below them.
 */
public class PromotionCreateActivity extends ActivityRoot implements PromotionCreateView {
    /**
     * Request codes for the three pickers; onActivityResult uses them to tell whose result has
     * come back.
     */
    private static final int REQUEST_PRODUCT_TYPES = 1;
    private static final int REQUEST_FIT_PRODUCTS = 2;
    private static final int REQUEST_GIFT_PRODUCTS = 3;

    /**
     * flags is set by showPromotionRule and shown by showPromotion; save needs flags and the
     * pickers need shown, so both must have been called before the user acts.
     */
    private PromotionCreateHolder holder;
    private PromotionEditPresenter presenter;
    private CreatePromotionListAdapter listAdapter;
    private PromotionFlags flags;
    private PromotionEntity shown;
    private String typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeName = getIntent().getStringExtra("typeName");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        holder = PromotionCreateHolder.create(this);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.pos_title);
        setTitleTextView(typeName);
        setTitleTextViewRight(getText(R.string.save), true, v -> save());

        // The list starts empty; showPromotionList and updatePromotion fill it later.
        listAdapter = new CreatePromotionListAdapter(new ArrayList<>());
        holder.promotionListView.getView().setLayoutManager(new LinearLayoutManager(this));
        holder.promotionListView.getView().setAdapter(listAdapter);
        // A row tap selects the row, makes it the presenter's current promotion and redraws the
        // form, so a later save applies to that promotion.
        listAdapter.setOnItemClickListener((adapter, view, position) -> {
            listAdapter.selectPosition(position);
            presenter.setPromotion(listAdapter.getData().get(position));
            showPromotion(listAdapter.getData().get(position));
        });
        // The row's state text (the adapter's child click) switches a running promotion off, any other on.
        listAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            PromotionEntity row = listAdapter.getData().get(position);
            listAdapter.selectPosition(position);
            presenter.setPromotion(row);
            showPromotion(row);
            presenter.changeStatus(row.getID(), position, row.getState() == 1);
        });
        // The customer row opens the presenter's people type dialog; the chosen text comes back
        // through setTitleText.
        holder.layoutFitPeople.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            presenter.showPeopleTypeDialog();
        });
        holder.layoutFitType.getView().setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            Intent intent = new Intent(this, ProductTypePromotionActivity.class);
            // The types stored on the shown promotion go to the type picker, which marks them; its
            // result returns under REQUEST_PRODUCT_TYPES.
            intent.putParcelableArrayListExtra("selectData", shown.getFitProductType());
            startActivityForResult(intent, REQUEST_PRODUCT_TYPES);
        });
        // The fit and gift rows open the same product chooser; only the request code tells the
        // results apart, and a missing item passes null, so nothing is marked.
        holder.layoutFitProduct.getView().setOnClickListener(v -> chooseProducts(v, REQUEST_FIT_PRODUCTS,
                shown.getFitProduct() == null ? null : shown.getFitProduct().getProductIds()));
        holder.layoutGiftProduct.getView().setOnClickListener(v -> chooseProducts(v, REQUEST_GIFT_PRODUCTS,
                shown.getGiftProduct() == null ? null : shown.getGiftProduct().getProductIds()));

        // typeId defaults to 1 when the extra is absent; the presenter is built after the
        // listeners, which reach it only when they run.
        presenter = new PromotionEditPresenter(this, this, getIntent().getIntExtra("typeId", 1));
        // If the template cannot be loaded, nothing else is loaded and the form stays as it is.
        if (presenter.loadTemplate()) {
            // Without a promotionID extra, the id passed is -1, and a blank promotion of the type
            // is then created under typeName.
            presenter.setPromotionId(getIntent().getLongExtra("promotionID", -1));
            presenter.loadPromotions();
            if (!getIntent().hasExtra("promotionID")) {
                presenter.createPromotion(typeName);
            }
        }
    }

    /**
     * Reads the form back into the presenter; each field is sent only when its template flag shows
     * it, while the name is always sent.
     */
    private void save() {
        presenter.setName(text(holder.layoutPromotionName));
        if (flags.getMinBuyAmount()) presenter.setMinBuyAmount(text(holder.layoutMinBuyAmount));
        if (flags.getMinBuyNum()) presenter.setMinBuyNum(text(holder.layoutMinBuyNum));
        if (flags.getDeductAmount()) presenter.setDeductAmount(text(holder.layoutReduceAmount));
        if (flags.getRechargeAmount()) presenter.setRechargeAmount(text(holder.layoutReChargeAmount));
        if (flags.getGiftAmount()) presenter.setGiftAmount(text(holder.layoutGiftAmount));
        if (flags.getAddAmount()) presenter.setAddAmount(text(holder.layoutAddAmount));
        if (flags.getBuyNum()) presenter.setGiftBuyNum(text(holder.layoutProductBuyNum));
        if (flags.getGiftProductNum()) presenter.setGiftProductPrice(text(holder.layoutEveryTimeGiftProductNum));
        if (flags.getGiftProductTotalNum()) presenter.setGiftTotalNum(text(holder.layoutGiftProductTotalNum));
        // One edit box holds both the storewide discount and the product discount, so its text is
        // read once and used by whichever kinds the template enables.
        String discount = holder.discountEdit.getView().getText().toString();
        if (flags.getDiscount()) presenter.setDiscount(NumberParser.NumberFormatUtil.parseDouble(discount));
        if (flags.getProductDiscount()) {
            // The right radio means the product discount is a price, giving unit 1, and the text
            // goes to setFitProductPrice; otherwise unit is 0 and the text is a rate.
            // showPromotion reads this back from discountType != 0.
            boolean byPrice = holder.layoutProductDiscountLeft.rightRadio.getView().isChecked();
            presenter.setFitProductUnit(byPrice ? 1 : 0);
            if (byPrice) presenter.setFitProductPrice(discount);
            else presenter.setFitProductDiscount(discount);
        }
        presenter.save();
    }

    /** Opens the product chooser, the [marked] products marked; its result comes back under [request]. */
    private void chooseProducts(View row, int request, long[] marked) {
        TrackViewHelper.trackViewOnClick(row);
        startActivityForResult(new Intent(this, ProductPromotionActivity.class).putExtra("productIds", marked), request);
    }

    /**
     * The text in a row's edit box, as typed.
     */
    private static String text(LeftEditHolder row) {
        return row.editText.getView().getText().toString();
    }

    /**
     * Zero is shown as an empty field; any other value goes through trimTrailingZeros.
     */
    private static String number(double value) {
        return value == 0 ? "" : NumberFormatter.trimTrailingZeros(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The type picker returns the chosen types under selectData and their joined names under
        // typeName; the presenter gets a copy of the list and the row shows the names.
        if (requestCode == REQUEST_PRODUCT_TYPES && resultCode == RESULT_OK && data != null) {
            ArrayList<ProductTypeEntity> types = data.getParcelableArrayListExtra("selectData");
            String name = data.getStringExtra("typeName");
            presenter.setFitProductType(new ArrayList<>(types), name);
            holder.layoutFitType.rightText.getView().setText(name);
        } else if (resultCode == RESULT_OK && data != null) {
            long[] ids = data.getLongArrayExtra("productIds");
            String name = data.getStringExtra("productName");
            if (requestCode == REQUEST_FIT_PRODUCTS) {
                presenter.setFitProductItems(ids, name);
                holder.layoutFitProduct.rightText.getView().setText(name);
            } else if (requestCode == REQUEST_GIFT_PRODUCTS) {
                // use type 1: the products given, as PromotionItemDao writes a promotion's gift rows
                presenter.setGiftProductItems(ids, name, 1);
                holder.layoutGiftProduct.rightText.getView().setText(name);
            }
        }
    }

    /**
     * A null tip is ignored; any other text shows as a toast.
     */
    @Override
    public void setTipText(String title) {
        if (title != null) {
            ToastUtils.INSTANCE.showText(title);
        }
    }

    /**
     * Despite the name, this shows or hides the promotion list itself.
     */
    @Override
    public void setLoadingVisible(boolean show) {
        holder.promotionListView.getView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyForm() {
        // The presenter asks for an empty form, and a new promotion of the type is begun under the
        // title's name.
        presenter.createPromotion(typeName);
    }

    @Override
    public void updatePromotion(int promotionId, PromotionEntity promotionEntity) {
        // promotionId is used as the list position: the entity is inserted there and selected,
        // then the list is shown and the empty view updated.
        listAdapter.getData().add(promotionId, promotionEntity);
        listAdapter.setSelectedPosition(promotionId);
        listAdapter.notifyDataSetChanged();
        holder.promotionListView.getView().setVisibility(View.VISIBLE);
        showNoData();
    }

    @Override
    public void showPromotion(PromotionEntity p) {
        // Kept so the type and product pickers can mark the current choices.
        shown = p;
        holder.layoutPromotionName.editText.getView().setText(p.getName());
        holder.layoutDate.centerText.getView().setText(PromotionTimeFormatter.format(p.getTime(), this));
        holder.layoutFitPeople.rightText.getView().setText(
                p.getPeopleTypeEntity() == null ? "" : p.getPeopleTypeEntity().getTextOfDialogItem());
        holder.layoutFitType.rightText.getView().setText(p.fitProductTypeName);
        holder.layoutFitProduct.rightText.getView().setText(p.getFitProduct() == null ? "" : p.getFitProduct().getProductName());
        holder.layoutGiftProduct.rightText.getView().setText(p.getGiftProduct() == null ? "" : p.getGiftProduct().getProductName());
        setNumber(holder.layoutMinBuyAmount, p.getMinBuyAmount());
        setNumber(holder.layoutMinBuyNum, p.getMinBuyNum());
        setNumber(holder.layoutReduceAmount, p.getDeductAmount());
        setNumber(holder.layoutReChargeAmount, p.getRechargeAmount());
        setNumber(holder.layoutGiftAmount, p.getGiftAmount());
        setNumber(holder.layoutAddAmount, p.addAmount);
        setNumber(holder.layoutGiftProductTotalNum, p.getGiftProductTotalNum());
        // The gift figures come from the gift product, so both show as empty when there is none.
        setNumber(holder.layoutProductBuyNum, p.getGiftProduct() == null ? 0 : p.getGiftProduct().getBuyQuantity());
        setNumber(holder.layoutEveryTimeGiftProductNum, p.getGiftProduct() == null ? 0 : p.getGiftProduct().getGiftQuantity());
        // With no fit product, the discount box shows the promotion's own discount and the rate
        // radio is checked. Otherwise it shows the discount price when discountType is non-zero
        // and the rate when it is 0.
        boolean byPrice = p.getFitProduct() != null && p.getFitProduct().getDiscountType() != 0;
        holder.layoutProductDiscountLeft.rightRadio.getView().setChecked(byPrice);
        holder.layoutProductDiscountLeft.leftRadio.getView().setChecked(!byPrice);
        double discount = p.getFitProduct() == null ? p.getDiscount()
                : byPrice ? p.getFitProduct().getDiscountPrice() : p.getFitProduct().getDiscount();
        holder.discountEdit.getView().setText(number(discount));
    }

    private static void setNumber(LeftEditHolder row, double value) {
        row.editText.getView().setText(number(value));
    }

    @Override
    public void showPromotionRule(PromotionFlags promotionFlags) {
        // Stored for save, which sends only the fields flagged here.
        flags = promotionFlags;
        show(holder.layoutPromotionName.getView(), flags.getName());
        show(holder.layoutDate.getView(), flags.getTime());
        show(holder.layoutFitPeople.getView(), flags.getTarget());
        show(holder.layoutFitType.getView(), flags.getApplicableType());
        show(holder.layoutFitProduct.getView(), flags.getApplicableGoods());
        show(holder.layoutMinBuyAmount.getView(), flags.getMinBuyAmount());
        show(holder.layoutMinBuyNum.getView(), flags.getMinBuyNum());
        show(holder.layoutReduceAmount.getView(), flags.getDeductAmount());
        show(holder.layoutReChargeAmount.getView(), flags.getRechargeAmount());
        show(holder.layoutGiftAmount.getView(), flags.getGiftAmount());
        show(holder.layoutGiftProduct.getView(), flags.getGiftProduct());
        show(holder.layoutProductBuyNum.getView(), flags.getBuyNum());
        show(holder.layoutEveryTimeGiftProductNum.getView(), flags.getGiftProductNum());
        show(holder.layoutGiftProductTotalNum.getView(), flags.getGiftProductTotalNum());
        show(holder.layoutAddAmount.getView(), flags.getAddAmount());
        show(holder.layoutProductDiscountLeft.getView(), flags.getProductDiscount());
        // The discount box serves both discount kinds, so it shows when either flag is set; the
        // radio row above shows only for the product discount.
        show(holder.layoutProductDiscount, flags.getDiscount() || flags.getProductDiscount());
    }

    private static void show(View row, boolean visible) {
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleText(CharSequence text) {
        // Writes into the customer row, where the people type dialog's choice is displayed, not
        // into the screen title.
        holder.layoutFitPeople.rightText.getView().setText(text);
    }

    @Override
    public void clearData() {
        listAdapter.refreshSelectedItem();
    }

    @Override
    public void showNoData() {
        // The no-data view is visible exactly when the list has no promotions.
        holder.noDataView.setVisibility(listAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPromotionList(ArrayList<PromotionEntity> entities, int selectedPromotionId) {
        // selectedPromotionId is applied as a list position, as in updatePromotion.
        listAdapter.setNewData(entities);
        listAdapter.setSelectedPosition(selectedPromotionId);
    }

    @Override
    public void hideProgress() {
        resetSaveButtonProgress();
    }

    @Override
    public void setLoading(boolean loading) {
        // Loading reuses the no-data view rather than a separate indicator.
        holder.noDataView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void resetForm() {
        // Clears the ten numeric and name edit rows and the discount box; picker rows, their texts
        // and the radios keep their values.
        for (LeftEditHolder row : new LeftEditHolder[]{holder.layoutPromotionName, holder.layoutMinBuyAmount,
                holder.layoutMinBuyNum, holder.layoutReduceAmount, holder.layoutReChargeAmount, holder.layoutGiftAmount,
                holder.layoutProductBuyNum, holder.layoutEveryTimeGiftProductNum, holder.layoutGiftProductTotalNum,
                holder.layoutAddAmount}) {
            row.editText.getView().setText("");
        }
        holder.discountEdit.getView().setText("");
    }

    @Override
    public void selectType(int typeId) {
        // typeId is passed on as the list position to select.
        listAdapter.selectPosition(typeId);
    }

    @Override
    public void refresh(int promotionId) {
        // Redraws the row at that position, for example after changeStatus has changed its state.
        listAdapter.notifyItemChanged(promotionId);
    }
}
