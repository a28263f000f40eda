/*
 * A point-of-sale dialog for editing one product line that is already in the cart: quantity, unit
 * price, specification and attributes, the pack flag and, when the tax feature is on, taxes. The
 * left panel holds the fields. The right area shows either a numeric keypad or a list, and that
 * list holds either the attribute items or the tax items. Focusing an edit field brings the keypad
 * back, while tapping the tax or attribute rows hides it. The sure button writes quantity, price,
 * specification, attributes and taxes back into the shared product entity and then calls
 * confirm(); cancel and delete discard the edits.
 */
package com.ixsalia.main.module.productcart;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.TaxDao;
import com.ixsalia.db.entity.PosActivityProductEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductTaxEntity;
import com.ixsalia.diamond.R;
import com.ixsalia.main.KeyPadHelper;
import com.ixsalia.main.OrderSettleCallback;
import com.ixsalia.main.module.hardware.weight.WeightQualityDialog;
import com.ixsalia.main.scale.ScaleConnectionModel;
import com.ixsalia.main.scale.WeightConverter;
import com.ixsalia.product.MandatoryAttributeDialog;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.LazyHolder;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.NumberFormatter;
import com.ixsalia.util.helpers.NumberParser;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import app.theme.ThemeHelper;

import java.util.ArrayList;

/**
 * 选中商品高级编辑,数量、特征、改价
 */

public class SelectedProductEditDialog extends ProductAttributeDialog {
    /**
     * Kept as ActivityRoot because the weight dialog and the lazily built specification dialog
     * both need it.
     */
    private final ActivityRoot activity;
    private TextView titleView;
    private IconFontToggleButton packCheck;
    private TextView salePriceTypeView;
    private EditText qtyEdit;
    private EditText priceEdit;
    private View sureButton;
    private ViewGroup keyboardBody;
    @Nullable
    private TextView taxView;
    /**
     * Stays null when the tax feature is off, like taxView and taxAdapter, so every use of it is
     * guarded by a null check on taxView or taxAdapter.
     */
    private StringBuilder taxNames;
    private TaxAdapter taxAdapter;
    private View taxLayout;
    private View attributeLayout;
    private TextView attributeView;
    /**
     * A value of 2 makes focusInput start on the price field; any other value starts on quantity.
     * It is ignored while multiSelect is set.
     */
    private int inputFocusMode = 1;
    /**
     * Reused text buffer for the attribute summary, rewritten by onBindProduct,
     * applyAttributeRules and onAttributeSelected.
     */
    private StringBuilder attributeNames = new StringBuilder();
    private View weighButton;

    /**
     * Product id of the chosen specification. On confirm it is compared with the product's own
     * specification id to decide whether the product entity has to be swapped.
     */
    private long specificationId = 0;
    /**
     * The specification dialog is built only on the first specificationHolder.get(). Its callback
     * records the chosen id, puts that specification's price into the price field when the lookup
     * finds it (a null result leaves the field unchanged), and then replaces the attribute rules.
     */
    private LazyHolder<MandatoryAttributeDialog> specificationHolder = new LazyHolder<MandatoryAttributeDialog>() {
        @Override
        protected MandatoryAttributeDialog create() {
            return new MandatoryAttributeDialog(activity, (entity, rules, productId, quantity) -> {
                specificationId = productId;
                ProductEntity selected = product.findProductBySelectProductId(productId);
                if (selected != null) {
                    String text = NumberFormatter.instance.formatDouble(selected.getPrice());
                    priceEdit.setText(text);
                }

                // 特征回调
                applyAttributeRules(rules);
            });
        }
    };

    public SelectedProductEditDialog(ActivityRoot root,
                                     ProductAttributeDialog.Callback callback,
                                     ArrayList<ProductAttributeRuleEntity> attributeRules) {
        // The constructor steps run in a fixed order. initInputFilters needs qtyEdit and priceEdit
        // from initViews, focusListener needs keyboardBody from initKeyboard, and dispatchKeyEvent
        // needs sureButton from bindButtons.
        super(root, R.layout.pos_activity_selected_edit_product, callback, attributeRules);
        activity = root;
        // Touches outside the dialog do not dismiss it, so edits end only through the bottom
        // buttons or the Enter key.
        setCanceledOnTouchOutside(false);

        titleView = (TextView) mView.findViewById(com.ixsalia.diamond.R.id.title);
        salePriceTypeView = (TextView) mView.findViewById(R.id.sale_price_type_title);

        View center = findViewById(com.ixsalia.db.R.id.center);
        initViews(center.findViewById(com.ixsalia.db.R.id.left));
        initKeyboard(center.findViewById(com.ixsalia.db.R.id.right));
        bindButtons(findViewById(com.ixsalia.db.R.id.bottom));
        initInputFilters();
    }


    /***
     * 通过称重设置商品数量
     */
    private void fillQuantityFromWeight() {
        // 获取当前重量
        if (ScaleConnectionModel.INSTANCE.isReadDisposed()) {
            return;
        }
        // Returns without a change when the scale read is disposed. Otherwise the raw reading is
        // converted to the product's unit, and a converted weight of zero or less leaves the
        // quantity untouched.
        double rawWeight = ScaleConnectionModel.INSTANCE.getWeight();
        // 根据商品单位计算
        double weight = WeightConverter.INSTANCE.convertWeight(rawWeight, product.getUnitId());
        if (weight <= 0) {
            return;
        }
        // 开启重量转数量
        if (RootApplication.getIxsaliaPreferenceManager().getWeightSetting().isOpenWeight2Quantity()) {
            // With weight-to-quantity on, quantity is the ceiling of weight divided by the
            // single-unit weight; for example, a weight of 1.25 and a unit of 0.3 give ceil(4.17)
            // = 5. A negative stored unit weight opens the dialog so the user can pick one, and
            // the listener fills the quantity later, using the plain weight if the picked value is
            // 0 or less.
            WeightQualityDialog weightDialog = new WeightQualityDialog(activity);
            weightDialog.setOnUnitWeightSelectedListener((d) -> {
                if (d <= 0) {
                    qtyEdit.setText(NumberFormatter.instance.formatValueGrouped(weight, false, false));
                } else {
                    qtyEdit.setText(NumberFormatter.instance.formatValueGrouped(String.valueOf(Math.ceil(weight / d)), false, false));
                }
            });
            double singleWeight = weightDialog.getSingleUnitWeight();
            if (singleWeight < 0) {
                weightDialog.showWithProductName(titleView.getText().toString());
            } else {
                qtyEdit.setText(NumberFormatter.instance.formatValueGrouped(String.valueOf(Math.ceil(weight / singleWeight)), false, false));
            }
        } else {
            qtyEdit.setText(NumberFormatter.instance.formatValueGrouped(weight, false, false));
        }
    }

    /**
     * 获取选中的可选的商品特征
     */
    private ArrayList<ProductAttributeRuleEntity> getSelectableAttributeRules() {
        // Collects rules from the product whose groupTypeID is above 10, adding p.clone() rather
        // than p itself. The result is an empty list when the product has no rules.
        ArrayList<ProductAttributeRuleEntity> result = new ArrayList<>();
        ArrayList<ProductAttributeRuleEntity> attributeRules = product.getProductAttributeRuleEntities();
        if (attributeRules != null && !attributeRules.isEmpty()) {
            for (ProductAttributeRuleEntity p : attributeRules) {
                if (p.groupTypeID > 10) {
                    result.add(p.clone());
                }
            }
        }
        return result;
    }

    private void refreshAttributeText() {
        // An empty buffer shows the pos_no_taste placeholder string instead of a blank label.
        if (attributeNames.length() == 0) {
            attributeView.setText(com.ixsalia.vip.R.string.pos_no_taste);
        } else {
            attributeView.setText(attributeNames);
        }
    }

    private void initInputFilters() {
        qtyEdit.setFilters(InputFilterUtil.decimalFilter(99, 3));
        priceEdit.setFilters(InputFilterUtil.createFilters(99));
    }

    private void refreshTaxText() {
        // taxView is null when the tax feature is off, and taxNames is null then too, so this
        // early return keeps taxNames.length() from being reached.
        if (taxView == null) {
            return;
        }
        if (taxNames.length() == 0) {
            taxView.setText(com.ixsalia.vip.R.string.pos_no_taste);
        } else {
            taxView.setText(taxNames);
        }
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Numpad Enter clicks sure only on the first ACTION_DOWN, so holding the key does not
        // confirm twice. Key-up and repeat events are still consumed by returning true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                sureButton.performClick();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F1) {
            // F1 and F2 move focus to quantity or price; gaining focus also triggers focusListener
            // to show the keypad.
            qtyEdit.requestFocus();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_F2) {
            priceEdit.requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void initKeyboard(View rightView) {
        keyboardBody = (ViewGroup) rightView.findViewById(R.id.keyboard_body);

        KeyPadHelper.bindKeyClicks(this, keyboardBody);
    }

    public void setInputFocusMode(int mode) {
        this.inputFocusMode = mode;
    }

    @Override
    public AbsListView createListView() {
        // The attribute and tax lists are drawn in the attribute_body view of this layout.
        setAddHeight(false);
        return (AbsListView) mView.findViewById(com.ixsalia.vip.R.id.attribute_body);
    }

    public void setPriceEditable(boolean isPriceEditable) {
        // A read-only price gets the info text color so it looks different from the editable
        // state.
        priceEdit.setEnabled(isPriceEditable);
        if (isPriceEditable) {
            priceEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.edit_text_color));
        } else {
            priceEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.info_text_color));
        }
    }

    /**
     * 默认焦点位置
     */
    public void focusInput() {
        // Clearing focus first makes the following requestFocus a new focus gain, so focusListener
        // fires again on a dialog that is being reused.
        mView.clearFocus();
        // In multi-select mode only the price stays editable, so it always takes focus.
        if (multiSelect) {
            priceEdit.requestFocus();
            return;
        }
        if (inputFocusMode == 2) {
            priceEdit.requestFocus();
        } else {
            qtyEdit.requestFocus();
        }
    }

    // 初始化视图
    private void initViews(View leftView) {
        View qtyLeft = leftView.findViewById(com.ixsalia.vip.R.id.qty_l);
        qtyEdit = (EditText) qtyLeft.findViewById(com.ixsalia.vip.R.id.qty);
        qtyEdit.setOnFocusChangeListener(focusListener);
        qtyLeft.setOnClickListener(new ToggleClickListener(mActivity, qtyEdit, false));

        View priceLayout = leftView.findViewById(R.id.price_l);
        priceEdit = (EditText) priceLayout.findViewById(com.ixsalia.vip.R.id.price);
        priceEdit.setOnFocusChangeListener(focusListener);
        priceLayout.setOnClickListener(new ToggleClickListener(mActivity, priceEdit, false));
        KeyPadHelper.enableEditTexts(getWindow(), qtyEdit, priceEdit);

        taxLayout = leftView.findViewById(R.id.tax_l);
        // The tax row and its adapter exist only when the is_taxOpen resource is true; when it is
        // false they stay null.
        if (mActivity.getResources().getBoolean(com.ixsalia.db.R.bool.is_taxOpen)) {
            taxLayout.setVisibility(View.VISIBLE);
            taxView = (TextView) taxLayout.findViewById(R.id.tax);
            taxNames = new StringBuilder();
            taxAdapter = new TaxAdapter();

            taxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackViewHelper.trackViewOnClick(v);
                    // Moving focus to the title takes it off the edit fields. The list then
                    // switches to the tax adapter only if it is not already set, and the keypad is
                    // hidden so the list becomes visible.
                    titleView.requestFocus();
                    if (CommonUtil.getBaseAdapter(listView) != taxAdapter) {
                        listView.setAdapter(taxAdapter);
                    }
                    showKeyboard(false);
                }
            });
        } else {
            taxLayout.setVisibility(View.GONE);
        }

        attributeLayout = leftView.findViewById(R.id.attribute_l);
        attributeView = (TextView) attributeLayout.findViewById(R.id.attribute);
        attributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                titleView.requestFocus();
                MandatoryAttributeDialog dialog = specificationHolder.get();
                ProductEntity entity = product;
                // Opens the specification dialog with the product's specification data. A blank
                // attribute group id is passed as an empty string, and activityCallback is passed
                // through unchanged.
                dialog.showForProductName(entity.name, entity.typeID, entity.getSpecificationId(), product.getSpecificationEntities(),
                        StringUtils.isBlank(product.getAttributeGroupID()) ? "" : product.getAttributeGroupID(), attributeRules, activityCallback);
                showKeyboard(false);
            }
        });

        packCheck = (IconFontToggleButton) findViewById(R.id.pack_check);
        packCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            TrackViewHelper.trackViewOnClick(buttonView);
            // The pack flag is written to the product as soon as it is toggled, not on confirm, so
            // cancelling the dialog does not undo it.
            product.setPack(isChecked);
        });
    }

    private void applyAttributeRules(ArrayList<ProductAttributeRuleEntity> result) {
        // The attributeRules list is filled in place rather than replaced, so any other holder of
        // the same list sees the new rules.
        attributeRules.clear();
        attributeRules.addAll(result);
        ProductAttributeRuleEntity.getNames(attributeNames, result);
        refreshAttributeText();
    }

    private void showKeyboard(boolean bShow) {
        // The keypad and the list share the right area, and each call leaves exactly one of them
        // visible.
        if (bShow) {
            keyboardBody.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            keyboardBody.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showForProduct(View clickedView, PosActivityProductEntity productEntity, String productName, OrderSettleCallback mainActivity) {
        showProduct(clickedView, productEntity, productName, mainActivity, false);
    }

    public void showProduct(View v, PosActivityProductEntity productEntity, String productName, OrderSettleCallback mainActivity, boolean isMultiSelect) {
        //选中规格id
        specificationId = productEntity.getSpecificationId();
        multiSelect = isMultiSelect;

        super.showForProduct(v, productEntity, productName, mainActivity);
        if (productEntity.isTempPrice()) {
            // For temporary-price products, getPriceType() indexes the sale_price_type string
            // array, so it must be a valid index into that array.
            String[] salePriceTypeList = mActivity.getResources().getStringArray(com.ixsalia.db.R.array.sale_price_type);
            this.salePriceTypeView.setText(salePriceTypeList[productEntity.getPriceType()]);
        }

        // Multi-select disables the quantity field, the attribute row and the pack toggle, and
        // shows them in the disabled color.
        if (isMultiSelect) {
            qtyEdit.setEnabled(false);
            qtyEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.enable_text_color));
            attributeLayout.setEnabled(false);
            attributeView.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.enable_text_color));
            packCheck.setEnabled(false);
        } else {
            qtyEdit.setEnabled(true);
            qtyEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.edit_text_color));
            attributeLayout.setEnabled(true);
            attributeView.setTextColor(ThemeHelper.getThemedColor(getContext(), com.ixsalia.db.R.color.edit_text_color));
            packCheck.setEnabled(true);
        }
    }


    @Override
    protected void onAttributeSelected(ProductAttributeRuleEntity attributeRule) {
        // The label combines the product's rules with groupTypeID above 10 and the current
        // attributeRules, in that order.
        ArrayList<ProductAttributeRuleEntity> selecatbleAttributes = getSelectableAttributeRules();
        selecatbleAttributes.addAll(attributeRules);
        ProductAttributeRuleEntity.getNames(attributeNames, selecatbleAttributes);
        refreshAttributeText();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The keypad appears when either edit field gains focus while the list is showing.
            if (hasFocus && keyboardBody.getVisibility() != View.VISIBLE) {
                showKeyboard(true);
            }
        }
    };

    @Override
    protected void handleItemClick(AdapterView<?> adapter, View v, int position) {
        // Clicks are routed by which adapter the list currently holds. Attribute clicks go to the
        // base class, and tax clicks toggle that tax.
        BaseAdapter b = CommonUtil.getBaseAdapter(adapter);
        if (b == this.adapter) {
            super.handleItemClick(adapter, v, position);
        } else if (b == taxAdapter) {
            ProductTaxEntity item = (ProductTaxEntity) adapter.getItemAtPosition(position);
            item.isSelected = !item.isSelected;
            v.setActivated(item.isSelected);
            // The label is rebuilt from every selected tax, joined with "/". For example, selected
            // taxes A and B give "A/B/", and the trailing slash is then removed to give "A/B".
            taxNames.setLength(0);
            for (ProductTaxEntity tax : taxAdapter.taxes) {
                if (tax.isSelected) {
                    taxNames.append(tax.getsName());
                    taxNames.append("/");
                }
            }
            if (taxNames.length() > 0) {
                taxNames.deleteCharAt(taxNames.length() - 1);
            }
            refreshTaxText();
        }
    }

    /**
     * 绑定底部按钮
     */
    private void bindButtons(View bottomView) {
        bottomView.findViewById(com.ixsalia.db.R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Delete tells the callback through onDismiss and then cancels; a quantity of zero
                // takes the same path on confirm.
                callback.onDismiss();
                cancel();
            }
        });

        weighButton = bottomView.findViewById(R.id.weigh_button);
        weighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The scale is read only once the weight is stable; an unstable weight shows a
                // hint and changes nothing.
                if (!ScaleConnectionModel.INSTANCE.isWeightStable()) {
                    ToastUtils.instance.showResource(R.string.please_wait_for_the_weight_to_stabilize);
                    return;
                }
                fillQuantityFromWeight();
            }
        });
        bottomView.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Plain cancel, without notifying the callback.
                cancel();
            }
        });
        sureButton = bottomView.findViewById(com.ixsalia.db.R.id.sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                String qty = qtyEdit.getText().toString();
                // 如果特征的商品编号和选择的商品编号不一致，则替换成特征商品编号的实体
                if (product.getSpecificationId() != specificationId) {
                    product.setSpecificationId(specificationId);
                    product.updateMultipleProduct(product.findProductBySelectProductId());
                }

                // 数量为0时移除商品
                if (qty.length() > 0) {
                    // An empty quantity field leaves the quantity as it was. A value that parses
                    // to 0 removes the line through onDismiss and skips every later write.
                    double qtyDouble = NumberParser.instance.parseObjectDouble(qty);
                    if (qtyDouble == 0) {
                        callback.onDismiss();
                        cancel();
                        return;
                    }
                    // 商品数量（可改）
                    product.setSalesVolumes(qtyDouble);
                }

                String price = priceEdit.getText().toString();
                if (price.length() > 0) {
                    // 商品单价
                    double priceDoubleNoTax = NumberParser.instance.parseObjectDouble(price);
                    // Nothing below runs if the typed price equals the current sales price. Any
                    // change clears the member-price flag. Discount products lose their promotion
                    // and take the typed price as both old and current price, and gifts change
                    // only their gift price.
                    if (priceDoubleNoTax != product.getSalesPrice()) {
                        if (product.isUseMemberPrice()) {
                            product.setUseMemberPrice(false);
                        }
                        if (product.isDiscountOrDiscountPriceProduct()) { //是折扣价商品
                            // 移除促销
                            product.removeProductPromotionEntity();
                            product.setSalesPrice(priceDoubleNoTax);
                            product.setOldSalesPrice(priceDoubleNoTax);
                        } else if (product.isGiftProduct()) { //赠品
                            product.setGiftPrice(priceDoubleNoTax);
                        } else {
                            // “修改价格”属性标志（true 修改了 false 没有改过）
                            product.setChangeProductPrice(priceDoubleNoTax != product.getPrice());
                            product.setOldSalesPrice(priceDoubleNoTax);
                            product.setSalesPrice(priceDoubleNoTax);
                        }
                        // For a line that came from a pending order, the price change is also
                        // recorded with its own flag.
                        if (product.isFromPendingOrder()) { //是挂单里的商品
                            product.setPendingChangePrice(true);
                        }
                    }
                }

                //删除未选择的
                ArrayList<ProductAttributeRuleEntity> selectedRules =
                        ProductAttributeRuleEntity.getSelectedData(attributeRules);
                // Only the attribute rules still selected are stored on the product.
                product.setProductAttributeRuleEntities(selectedRules);
                // Taxes are written back only when the tax feature created taxAdapter; the
                // product's amounts are then recalculated with the selected taxes.
                if (taxAdapter != null) {
                    ArrayList<ProductTaxEntity> list = new ArrayList<ProductTaxEntity>();
                    for (ProductTaxEntity p : taxAdapter.taxes) {
                        if (p.isSelected) {
                            list.add(p);
                        }
                    }
                    // 税率列表
                    product.setTaxList(list);
                    product.calculationValueAmount();
                }
                confirm();
            }
        });
    }


    @Override
    protected void onBindProduct(PosActivityProductEntity entity, String productName, OrderSettleCallback mainActivity) {
        // 商品名称
        titleView.setText(entity.nameOfListShow);
        // 数量
        qtyEdit.setText(NumberFormatter.instance.formatValueGrouped(entity.getSalesVolumes(), false, false));
        // Quantity is formatted without grouping before prepareEditText works on the field.
        CommonUtil.prepareEditText(qtyEdit);
        // 价格
        String priceString = NumberFormatter.instance.formatDouble(entity.getSalesPrice());
        priceEdit.setText(priceString);
        // 是否打包
        packCheck.setChecked(entity.isPack());

        StringBuilder sbName = entity.getAttributeRuleNames();
        // The buffer is cleared before copying so the text from the previously shown product does
        // not remain.
        attributeNames.setLength(0);
        attributeNames.append(sbName);
        refreshAttributeText();

        fillTaxes(entity, productName);

        //判断是否开启称重
        if (ScaleConnectionModel.INSTANCE.getCurrentScaleSetting().isOpenScale()) {
            if (weighButton.getVisibility() != View.VISIBLE) {
                weighButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (weighButton.getVisibility() == View.VISIBLE) {
                weighButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Uses the productName argument from onBindProduct as the filter for loadTaxes.
     */
    private void fillTaxes(PosActivityProductEntity entity, String taxText) {
        if (taxView == null) {
            taxLayout.setVisibility(View.GONE);
        } else {
            taxLayout.setVisibility(View.VISIBLE);
            // Tax rows are reloaded from the database on every bind, so selections from an earlier
            // product are dropped. Entries whose id matches the entity's tax list are then marked
            // as selected.
            taxNames.setLength(0);
            taxAdapter.loadTaxes(taxText);
            if (entity.getTaxList() != null) {
                for (ProductTaxEntity productTaxEntity : entity.getTaxList()) {
                    // The label follows the order of the entity's own tax list, including entries
                    // that have no matching row in the adapter.
                    taxNames.append(productTaxEntity.getsName());
                    taxNames.append("/");
                    for (ProductTaxEntity p : taxAdapter.taxes) {
                        if (productTaxEntity.getId() == p.getId()) {
                            p.isSelected = true;
                            break;
                        }
                    }
                }
            }
            if (taxNames.length() > 0) {
                taxNames.deleteCharAt(taxNames.length() - 1);
            }
            refreshTaxText();
        }
    }

    /**
     * List adapter over the tax rows loaded from TaxDao. The isSelected flag on each row is the
     * selection state that the sure button reads.
     */
    class TaxAdapter extends BaseAdapter {
        ArrayList<ProductTaxEntity> taxes;

        TaxAdapter() {
            // The first load uses the configured default tax filter; fillTaxes reloads the rows
            // with its own filter text when a product is shown.
            loadTaxes("" + AppConfiguration.getInstance().getDefaultTaxFilter());
        }

        @Override
        public int getCount() {
            return taxes.size();
        }

        @Override
        public ProductTaxEntity getItem(int position) {
            return taxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductTaxEntity item = getItem(position);
            TaxViewHolder viewholder;
            // A recycled row is reused only if its tag holds a holder; otherwise a new row is
            // inflated and tagged.
            if (convertView == null || (viewholder = (TaxViewHolder) convertView.getTag()) == null) {
                convertView = View.inflate(mActivity, R.layout.pos_activity_selected_edit_product_tax_item, null);
                TextView nameView = (TextView) convertView.findViewById(com.ixsalia.db.R.id.name);
                TextView valueView = (TextView) convertView.findViewById(R.id.value);
                viewholder = new TaxViewHolder(nameView, valueView);
                convertView.setTag(viewholder);
            }
            bindTaxItem(convertView, viewholder, item);
            return convertView;
        }


        private void loadTaxes(String text) {
            // Opens a DAO, replaces the taxes reference with the result of listByProduct(0, text),
            // and closes the DAO.
            TaxDao dao = new TaxDao(mActivity);
            taxes = dao.listByProduct(0, text);
            dao.close();
        }

        class TaxViewHolder {

            TextView nameView;
            TextView valueView;

            public TaxViewHolder(TextView nameView, TextView valueView) {
                this.nameView = nameView;
                this.valueView = valueView;
            }
        }

        private void bindTaxItem(View convertView, TaxAdapter.TaxViewHolder viewholder, ProductTaxEntity item) {
            // The activated state mirrors isSelected, so recycled rows show the right selection.
            // The value column shows the tax value followed by "%".
            convertView.setActivated(item.isSelected);
            viewholder.nameView.setText(item.getsName());
            String taxRatio = item.getfValue() + "%";
            viewholder.valueView.setText(taxRatio);
        }

    }
}
