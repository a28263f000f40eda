/*
 * Builds and runs a full-screen picker for the components of a meal set. bindMealSet lays out one
 * titled block of product cells for each selection group, then shows the dialog. Each cell carries
 * an ItemTag that links its views to a product and to its group's shared list of chosen views, so
 * every pick and eviction is tracked per group. A tap checks the sold-out mark, then
 * chooseAttributes either applies no attributes at once or opens MandatoryAttributeDialog, whose
 * callback feeds back into applyAttributeRules. Confirming requires each group's chosen count to
 * equal its required count, writes one quantity-1 item per chosen view into the meal set, and
 * hands it to the Callback if the sell-off check passes.
 */
package com.ixsalia.product;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsalia.db.entity.FoodProductEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductSelection;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.diamond.R;
import com.ixsalia.main.OrderSettleCallback;
import com.ixsalia.main.PosControl;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.CommonUtils;
import com.ixsalia.util.SaleTimeChecker;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bindMealSet must run before any tap or confirm, because the group arrays, the meal set and the
 * cells are only created there.
 */
public class ProductMealSetDialog extends BaseDialog{
    /**
     * 商品窗口的大小、宽度和边距
     */
    int itemSize = 64;
    int itemWidth = 0;
    int itemMargin = 0;
    /**
     * 传给属性选择对话框的收银回调
     */
    OrderSettleCallback posMain;

    /**
     * Created once in the constructor and reused for every tap. Its result callback receives the
     * Pair built in chooseAttributes.
     */
    private MandatoryAttributeDialog attributeDialog;

    // 每组已选商品的视图
    private ArrayList[]selectedViewLists;
    // 当前套餐商品
    private FoodProductEntity mealSet;
    // 每组需要选择的商品数量
    private int[] requiredCounts;
    /**
     * Receives the filled meal set only after every group has passed validation and the sell-off
     * check.
     */
    private final Callback callback;

    /**
     * 点击商品：售罄时提示，否则选择属性并加入已选商品
     */
    View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackViewHelper.trackViewOnClick(v);
            ItemTag itemTag = (ItemTag) v.getTag();
            // Only the text set when a sell-off product's quantity is zero or less blocks the tap.
            // A visible remaining-stock count still lets the product be chosen.
            if (itemTag.stockView.getVisibility() == View.VISIBLE && itemTag.stockView.getText().equals(
                    activity.getString(R.string.pos_sell_off_status_title))) {
                ToastUtils.instance.showText(activity.getString(R.string.pos_sell_off_tip));
                return;
            }

            // 判断是否需要查询并设置属性
            chooseAttributes(v, itemTag);
        }
    };

    private TextView titleView;
    private ViewGroup listContainer;
    private Activity activity;

    public ProductMealSetDialog(Activity activity, Callback callback) {
        super(activity, R.layout.pos_product_mealset_select_product, com.ixsalia.db.R.style.dialog_fullscreenTranslucent);

        // The tag is the Pair(clickView, ItemTag) passed in chooseAttributes. For a single-product
        // group (needsAttributeChoice) the rules are applied requiredCount times, so one pick
        // fills every slot. For example, with selectCount 2 and nothing chosen, the first call
        // adds one view and the second fills the group.
        attributeDialog = new MandatoryAttributeDialog(activity, (name, selectedRules, groupId, viewItemTag) -> {
            if (viewItemTag != null) {
                Pair viewItemTagPair = (Pair) viewItemTag;
                View clickView = (View) viewItemTagPair.first;
                if (((ItemTag)viewItemTagPair.second).needsAttributeChoice) {
                    for (int i = 0; i < ((ItemTag)viewItemTagPair.second).requiredCount; i++) {
                        applyAttributeRules(selectedRules, clickView, (ItemTag) viewItemTagPair.second);
                    }
                } else {
                    applyAttributeRules(selectedRules, clickView, (ItemTag) viewItemTagPair.second);
                }
            }
        });

        // 点击取消按钮，直接关闭对话框
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        };

        View backTitleL=mView.findViewById(com.ixsalia.wallet.R.id.title_l);

        View back=backTitleL.findViewById(com.ixsalia.vip.R.id.back);
        back.setOnClickListener(cancelListener);

        titleView = (TextView) back.findViewById(com.ixsalia.db.R.id.title);

        this.activity = activity;
        this.callback = callback;
        listContainer = (ViewGroup) mView.findViewById(R.id.product_list);

        View bottom=mView.findViewById(com.ixsalia.db.R.id.bottom);
        bottom.findViewById(com.ixsalia.db.R.id.canal).setOnClickListener(cancelListener);
        View sure = bottom.findViewById(com.ixsalia.db.R.id.sure);
        sure.setSelected(true);
        // 点击确定按钮，校验每组的已选数量并生成套餐明细
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ArrayList<ProductEntity> listNewItems = new ArrayList<>();
                Map<Long, String> mapAttributeIDByProductID = new HashMap<>();
                // beginAppendProductItem runs on every confirm tap, but endProductItemListString
                // only runs once all groups pass.
                mealSet.beginAppendProductItem();
                boolean productNotSelected = false;

                for (int pos = 0; pos < selectedViewLists.length; pos++) {
                    ArrayList selectedViewList = selectedViewLists[pos];
                    int expectedCount = requiredCounts[pos];
                    // The count must match exactly. The first group that does not match stops the
                    // loop, and the items built so far are dropped.
                    if (selectedViewList.size() != expectedCount) {
                        productNotSelected = true;
                        break;
                    } else {
                        for (Object item1 : selectedViewList) {
                            View view1 = (View) item1;
                            ItemTag itemTag = (ItemTag)view1.getTag();
                            // Each chosen view becomes its own item of quantity 1, so a product
                            // picked twice yields two items. Each item carries the attribute rules
                            // last applied to that cell.
                            ProductEntity newEntity = new ProductEntity(itemTag.productId,
                                    itemTag.nameView
                                            .getText().toString(),
                                    1d
                            );
                            newEntity.setAttributeRuleEntities(itemTag.attributeRules);
                            listNewItems.add(newEntity);
                        }
                    }
                }
                if (productNotSelected) {
                    ToastUtils.instance.showResource(R.string.pos_product_mealset_product_no_selected);
                } else {
                    mealSet.setProductListOfMealSet(
                            null,
                            listNewItems);
                    mealSet.endProductItemListString();

                    // 检查套餐内商品是否售罄
                    if (PosControl.checkSellOffMealSet(activity,mealSet)) {
                        ProductMealSetDialog.this.callback.onConfirm(mealSet);
                    } else {
                        return;
                    }
                    cancel();
                }
            }
        });
    }

    /**
     * bindMealSet is the entry point: it fills the cells and group arrays and calls super.show()
     * itself.
     */
    @Deprecated
    @Override
    public void show() {
        super.show();
    }

    /**
     * 将dp单位转换为像素值
     */
    private int dp(int dp) {
        return CommonUtils.dpToPx(getContext(), dp);
    }

    /**
     * Stores the rules on the tapped cell, then evicts the group's oldest picks until fewer than
     * requiredCount remain, and adds the tapped cell as a new pick. Example: a group needing 2
     * holds [A, B]; tapping C removes A, lowers A's count and appends C, giving [B, C].
     */
    private void applyAttributeRules(ArrayList<ProductAttributeRuleEntity> rules, View clickView, ItemTag itemTag) {
        // A group asking for zero picks can never accept one, so a toast is shown and the
        // selection stays unchanged.
        if (itemTag.requiredCount < 1) {
            ToastUtils.instance.showText("\u53ef\u9009\u5546\u54c1\u6570\u91cf\u4e3a0");
            return;
        }
        // This is null when the product has no attribute group or no groups were found. The tag
        // object is reused, so a later pick of this cell overwrites earlier rules.
        itemTag.attributeRules = rules;

        while (itemTag.requiredCount <= itemTag.selectedViews.size()) {
            View view = itemTag.selectedViews.remove(0);
            ItemTag viewTag = (ItemTag)view.getTag();
            // A view can sit in the list more than once, so its count drops by one per removed
            // entry. The clamp keeps it from going negative.
            viewTag.selectedCount--;
            if (viewTag.selectedCount < 0) {
                viewTag.selectedCount = 0;
            }
            // Refreshes the evicted view so its label and selected look match its reduced count.
            setAttributeNames(viewTag.attributeView, viewTag.attributeRules);
            updateSelectionState(view, viewTag.quantityView, viewTag.stockView, viewTag.selectedCount);
        }

        increaseCount(clickView);
    }

    /**
     * Rebuilds the content for one meal set. It clears old cells, scrolls to the top and resets
     * the per-group arrays to one slot per ProductSelection. It then reads stock and lays out
     * cells for each group, and finally shows the dialog.
     */
    public void bindMealSet(FoodProductEntity entity, ArrayList<ProductSelection> productSelections, List<SaleDateLimitEntity> saleDateLimitList, OrderSettleCallback posMain) {
        this.mealSet = entity;
        this.posMain = posMain;

        titleView.setText(entity.nameOfListShow);

        listContainer.removeAllViews();
        ((ScrollView) mView.findViewById(R.id.product_list_l)).smoothScrollTo(0, 0);
        int selectionCount = productSelections.size();
        selectedViewLists = new ArrayList[selectionCount];
        requiredCounts = new int[selectionCount];

        // 布局参数
        ViewGroup.MarginLayoutParams rowLayoutParameters = new ViewGroup.MarginLayoutParams(itemWidth * 5, dp(itemSize));

        // 每个商品的布局参数
        ViewGroup.MarginLayoutParams cellLayoutParameters = new ViewGroup.MarginLayoutParams(itemWidth, dp(itemSize));
        cellLayoutParameters.setMargins(dp(itemMargin), dp(itemMargin), dp(0), dp(0));

        ChargeRecordDb chargeRecordDb = new ChargeRecordDb(activity);

        for (int selectionPos = 0; selectionPos < selectionCount; selectionPos++) {
            ProductSelection productSelection = productSelections.get(selectionPos);
            // One query per group fetches stock entries keyed by product id for the comma-joined
            // ids. Products missing from the map get no stock label.
            HashMap<Long, ProductEntity> stockProductList = chargeRecordDb.queryProductMap(StringUtils.toCommaString(productSelection.productIDs), true);

            View groupLayout = View.inflate(activity, R.layout.pos_product_mealset_select_product_item_title, null);
            TextView groupTitle = (TextView) groupLayout.findViewById(R.id.item_title);
            int idCount = productSelection.productIDs.length;
            // The title joins the number of candidate products, a resource text and the number to
            // pick.
            groupTitle.setText(
                    CommonUtil.concat(
                            idCount,
                            activity.getString(R.string.pos_mealset_selected),
                            productSelection.selectCount));
            listContainer.addView(groupLayout);

            // singleSetup holds when the group offers exactly one product, needs at least one pick
            // and has no mandatory attribute, so it is filled without a tap. autoSelect drops the
            // attribute condition and later marks cells whose attribute choice must fill all
            // slots.
            boolean singleSetup = !productSelection.isMandatoryAttribute() && productSelection.selectCount >= idCount && idCount == 1;
            boolean autoSelect = productSelection.selectCount >= idCount && idCount == 1;

            ArrayList<View> selectedViewList = new ArrayList<>();

            // The index selectionPos ties the view list to the required count, and the confirm
            // handler walks both arrays by the same index.
            selectedViewLists[selectionPos] = selectedViewList;
            requiredCounts[selectionPos] = productSelection.selectCount;

            ViewGroup groupItem = null;
            int rowPos = 0;
            for (int columnPos = 0; columnPos < idCount; columnPos++) {
                long typeID = productSelection.productNamesTypeID[columnPos];
                boolean autoSelectionAvailable = SaleTimeChecker.instance.isTypeAvailable(typeID, saleDateLimitList);
                // groupItem is reset for each group, so each group starts a new row. The inflated
                // row template's child count decides wrapping: with four cells, products 0-3 fill
                // the first row, and product 4 gets rowPos 0 and a new row.
                if (groupItem == null) {
                    rowPos = 0;
                } else {
                    rowPos = columnPos % groupItem.getChildCount();
                }
                if (rowPos == 0) {
                    groupItem = (ViewGroup)View.inflate(activity, R.layout.pos_product_mealset_select_product_item, null);
                    listContainer.addView(groupItem);
                }

                View cellView = groupItem.getChildAt(rowPos);
                TextView cellNameView = (TextView) cellView.findViewById(com.ixsalia.db.R.id.product_name);
                TextView cellAttributeView = (TextView) cellView.findViewById(R.id.product_attribute);
                TextView cellQuantityView = (TextView) cellView.findViewById(com.ixsalia.db.R.id.product_qty);
                TextView cellStockView = (TextView) cellView.findViewById(R.id.product_stock_qty);

                // All cells of one group share selectedViewList, and each takes the group's
                // selectCount as its requiredCount.
                ItemTag itemTag = new ItemTag(cellNameView, cellQuantityView, cellAttributeView, cellStockView, productSelection.productIDs[columnPos], productSelection.attributeIDs[columnPos], selectedViewList, productSelection.selectCount);
                String productName = productSelection.productNames[columnPos];
                cellAttributeView.setText(ProductAttributeRuleEntity.getNames(itemTag.attributeRules));
                // Products outside their sale period are relabelled with the limit text and
                // disabled below, so they cannot be tapped.
                if (!autoSelectionAvailable) {
                    productName = String.format(activity.getString(R.string.pos_mealset_product_sale_date_limit), productName);
                }
                cellNameView.setText(productName);

                if (stockProductList.containsKey(productSelection.productIDs[columnPos])) {
                    ProductEntity stockEntity = stockProductList.get((productSelection.productIDs[columnPos]));
                    // Only products flagged as sell-off show a stock label: either the sold-out
                    // title or the remaining quantity.
                    if (stockEntity.isSellOff) {
                        cellStockView.setVisibility(View.VISIBLE);
                        if (stockEntity.getQuantity() <= 0) {
                            // This exact text is what the click listener checks to refuse a
                            // sold-out product.
                            cellStockView.setText(activity.getString(R.string.pos_sell_off_status_title));
                        } else {
                            cellStockView.setText(CommonUtil.concat(
                                    activity.getString(R.string.pos_sell_off_stock_title2)
                                    , stockEntity.getQuantity()));
                        }
                    } else {
                        cellStockView.setVisibility(View.GONE);
                    }
                } else {
                    cellStockView.setVisibility(View.GONE);
                }

                cellView.setTag(itemTag);

                cellView.setEnabled(autoSelectionAvailable);

                // Pre-fills the group by calling increaseCount selectCount times. This bypasses
                // applyAttributeRules, so no eviction happens and the cell keeps its empty rule
                // list.
                if (singleSetup && autoSelectionAvailable) {
                    groupTitle.setText(activity.getString(R.string.meal_set_required));
                    if (idCount == 1) {
                        for (int i = 0; i < productSelection.selectCount; i++) {
                            increaseCount(cellView);
                        }
                    } else if (idCount == productSelection.selectCount) {
                        increaseCount(cellView);
                    }
                }

                // Only available cells in a single-product group get the fill-all behaviour in the
                // attribute dialog callback.
                itemTag.needsAttributeChoice = autoSelect && autoSelectionAvailable;
                cellView.setOnClickListener(productClickListener);
            }

            // 隐藏最后一行多余的格子
            if (groupItem != null) {
                // rowPos is the index of the last filled cell in the final row, so hiding starts
                // just after it.
                for (int i = rowPos + 1; i < groupItem.getChildCount(); i++) {
                    // 隐藏而不去除，保持各个商品规格一致占一定比例
                    groupItem.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        // Closed once all groups have been queried and before the dialog is shown.
        chargeRecordDb.close();
        super.show();
    }

    /**
     * Builds a ProductEntity from the cell to look up its attribute groups. Without an attribute
     * group id, or with no groups found, the pick is applied at once with null rules. Otherwise
     * the attribute dialog opens with the cell's current rules and returns through the
     * constructor's callback.
     */
    private void chooseAttributes(View clickView, ItemTag clickTag) {
        ArrayList groups = null;
        ProductEntity productEntity = new ProductEntity(clickTag.productId, clickTag.nameView.getText().toString(), StringUtils.DoubleParser.parseDouble(clickTag.quantityView.getText().toString()));
        productEntity.setAttributeGroupID(clickTag.attributeGroupId);
        String attributeGroupId = productEntity.getAttributeGroupID();
        if (StringUtils.isBlank(attributeGroupId)) {
            // Applied once here, even for cells with needsAttributeChoice; only the dialog
            // callback repeats it.
            applyAttributeRules(null, clickView, clickTag);
            return;
        }

        // Any failure while loading groups is printed and treated as an empty result, so the tap
        // still adds the product without attributes. The DAO is closed in finally even when the
        // query throws.
        try {
            ProductAttributeRuleDao productAttributeRuleDao = new ProductAttributeRuleDao(activity);
            try {
                groups = productAttributeRuleDao.listGroupsWithAttributes("", productEntity.typeID + "", attributeGroupId, true);
            } finally {
                productAttributeRuleDao.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            groups = new ArrayList<>();
        }

        if (groups == null || groups.isEmpty()) {
            applyAttributeRules(null, clickView, clickTag);
        } else {
            attributeDialog.showForProduct(productEntity,
                    StringUtils.isBlank(productEntity.getAttributeGroupID()) ? "" : productEntity.getAttributeGroupID(),
                    clickTag.attributeRules,
                    true,
                    posMain,
                    Pair.create(clickView, clickTag)
            );
        }
    }

    /**
     * Appends the view to its group's shared list and raises its own count, so the same view may
     * appear once per pick. It then refreshes the attribute text and the selected look.
     */
    private void increaseCount(View view) {
        ItemTag viewTag = (ItemTag)view.getTag();
        viewTag.selectedViews.add(view);
        viewTag.selectedCount++;
        // Guarantees a count of at least 1 once the view has been added.
        if (viewTag.selectedCount < 1) {
            viewTag.selectedCount = 1;
        }
        setAttributeNames(viewTag.attributeView, viewTag.attributeRules);
        updateSelectionState(view, viewTag.quantityView, viewTag.stockView, viewTag.selectedCount);
    }

    /**
     * 设置多规格的显示名称
     *
     * @param tvView 商品控件
     * @param data   商品属性
     */
    private void setAttributeNames(TextView tvView, ArrayList<ProductAttributeRuleEntity> data) {
        tvView.setText(ProductAttributeRuleEntity.getNames(data));
    }

    /**
     * 商品元素被选中后，显示选中后的信息
     *
     * @param che       商品控件
     * @param mTvQty    数量控件
     * @param stockView 库存控件
     * @param qty       已选数量
     */
    private void updateSelectionState(View che, TextView mTvQty, TextView stockView, int qty) {
        // A qty below 1 leaves the cell unselected and colours the stock text with the caveat
        // colour. Otherwise the cell is selected and a qty above 1 shows "x" plus the count, so 3
        // gives "x3", while exactly 1 clears the label.
        if (qty < 1) {
            che.setSelected(false);
            stockView.setTextColor(ThemeHelper.getThemedColor(activity, com.ixsalia.db.R.color.caveat_text_color));
        } else {
            che.setSelected(true);
            stockView.setTextColor(ThemeHelper.getThemedColor(activity, com.ixsalia.db.R.color.first_text_color));
            if (qty > 1) {
                mTvQty.setText(CommonUtil.concat("x", qty));
            } else {
                mTvQty.setText("");
            }
        }
    }

    /**
     * Per-cell state stored as the view's tag. selectedViews and requiredCount are shared by every
     * cell of the group, while selectedCount counts this cell's entries in that list.
     */
    class ItemTag {
        TextView attributeView;
        TextView nameView;
        TextView quantityView;
        long productId;
        String attributeGroupId;
        ArrayList<ProductAttributeRuleEntity> attributeRules;
        int requiredCount;
        int selectedCount;
        ArrayList<View> selectedViews;
        boolean needsAttributeChoice;
        TextView stockView;

        public ItemTag(TextView itemName, TextView itemQty, TextView attributeView,
                       TextView stockView, long itemProductId, String attributeGroupId, ArrayList<View> sList, int selectCount) {
            this.nameView = itemName;
            this.attributeView = attributeView;
            this.quantityView = itemQty;
            this.productId = itemProductId;
            this.selectedViews = sList;
            this.requiredCount = selectCount;
            this.selectedCount = 0;
            this.stockView = stockView;
            this.attributeGroupId = attributeGroupId;
            this.attributeRules = new ArrayList<>();
        }
    }

    /**
     * Implemented by the caller of the constructor; onConfirm fires at most once per successful
     * confirm, just before the dialog is cancelled.
     */
    public interface Callback {
        void onConfirm(FoodProductEntity mealSet);
    }
}
