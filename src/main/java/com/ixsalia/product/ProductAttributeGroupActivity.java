/*
 * Shows a product's attribute rule groups as rows of toggle buttons and, in select mode, collects
 * the chosen attributes with quantities plus an optional portion product, then returns them as an
 * Activity result. onCreate builds the views and the presenter, and readIntentExtras asks the
 * presenter to load groups; the presenter answers through onAttributeGroupsLoaded and
 * onRuleGroupLoaded, which build one header and one container per group. Each row and button
 * carries view tags (attribute id, group id, type, linked name, price and quantity views), and the
 * listeners read these tags to update two shared maps: selectedAttributes (attribute id to
 * quantity) and groupSelections (group id to selected ids). Outside select mode the rows are plain
 * items whose click opens an edit dialog, and the bottom bar is hidden.
 */
package com.ixsalia.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsalia.auth.AuthChecker;
import com.ixsalia.db.R;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.entity.MultiProductSelectEntity;
import com.ixsalia.main.PosControl;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.FlowParentRadioGroup;
import com.ixsalia.ui.container.WindowTitleBar;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.device.DisplayUtil;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;

import app.theme.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the view for ProductAttributeGroupPresenter. All selection state lives in the maps
 * below, keyed by attribute or group id, and the views that show it are found through groupViews.
 */
public class ProductAttributeGroupActivity extends ActivityRoot implements ProductAttributeGroupView {
    public ProductAttributeGroupActivity() {
        // Looks up the checked button by its id and forwards its checked state to the same
        // type-based dispatch that attributeCheckListener uses.
        FlowParentRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new FlowParentRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowParentRadioGroup group, int checkedId) {
                // Finding the button by id works because every item builder sets each button's id
                // to its own hashCode.
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton != null) {
                    boolean isChecked = radioButton.isChecked();
                    onCheckChangeByType(radioButton, isChecked);
                }
            }
        };
    }

    /**
     * Created in onCreate and released last in onDestroy.
     */
    ProductAttributeGroupPresenter presenter;
    RuleViews viewHolder;
    WindowTitleBar contentViews;
    /**
     * 是否为选择模式
     **/
    boolean selectMode;
    String productName;
    private boolean hasAddRight;
    private boolean hasEditRight;
    private boolean hasDeleteRight;
    LoadingDialog loadingDialog;
    /**
     * 如果选择多规格多口味,选择的商品id
     **/
    public long selectedProductId = 0;
    /**
     * 如果选择多规格多口味,商品列表
     **/
    public ArrayList<MultiProductSelectEntity> multiProductList = null;
    /**
     * Maps attribute id to chosen quantity. Quantity rows count upward from 1, while other rows
     * store 1. readIntentExtras replaces this map with the ATTRIBUTE_SELECTION extra, which
     * createIntent always puts.
     */
    HashMap<Long, Integer> selectedAttributes = new HashMap<>();
    /**
     * Holds the attribute ids of each mandatory group. The linked map keeps insertion order, so
     * hasMissingSelection reports the first unmet group in the order the groups were added.
     */
    LinkedHashMap<Long, List<Long>> mandatoryGroups = new LinkedHashMap<>();
    /**
     * Holds mandatory group names, used only in the missing-selection toast.
     */
    HashMap<Long, String> groupNames = new HashMap<>();
    /**
     * Maps group id to the ids currently selected in it; the clear button uses it to find the
     * buttons to uncheck. Ids are appended without de-duplication, and removal drops one
     * occurrence.
     */
    Map<Long, List<Long>> groupSelections = new HashMap<>();
    /**
     * Maps group id to its container view. The clear button, removeAttributeView and
     * onRuleGroupLoaded all locate groups through it.
     */
    HashMap<Long, ViewGroup> groupViews = new HashMap<>();
    /**
     * Full rows are 161x80 dp and half rows 161x50 dp, both with zero margins; they stay null
     * until onCreate builds them.
     */
    ViewGroup.MarginLayoutParams fullParams = null;
    ViewGroup.MarginLayoutParams halfParams = null;
    /**
     * Wired only to the portion buttons built by addProductItem.
     */
    CompoundButton.OnCheckedChangeListener productCheckListener = (buttonView, isChecked) -> {
        TrackViewHelper.trackViewOnClick(buttonView);
        onProductChecked(buttonView, isChecked);
    };
    /**
     * Wired to every attribute button; onCheckChangeByType picks the handler from the button's
     * type tag.
     */
    CompoundButton.OnCheckedChangeListener attributeCheckListener = (buttonView, isChecked) -> {
        TrackViewHelper.trackViewOnClick(buttonView);
        onCheckChangeByType(buttonView, isChecked);
    };
    /**
     * Set on the whole row of quantity items, so tapping anywhere on the row adds one more.
     */
    View.OnClickListener qtyClickListener = v -> {
        TrackViewHelper.trackViewOnClick(v);
        ProductAttributeGroupActivity.this.onQtyButtonClick(v);
    };
    /**
     * 编辑点击事件
     **/
    View.OnClickListener ruleClickListener = v -> {
        // Only rows built by addPlainItem carry the entity tag, so clicks on any other view return
        // early. The edit dialog needs at least an edit or a delete right.
        TrackViewHelper.trackViewOnClick(v);
        Object entityObj = v.getTag(R.id.item_attribute_group_entity);
        if (null == entityObj || !(entityObj instanceof ProductAttributeRuleEntity)) {
            return;
        }
        if (!hasEditRight && !hasDeleteRight) {
            CommonUtil.showWarning(com.ixsalia.vip.R.string.tv_Insufficient_employee_rights);
            return;
        }
        ProductAttributeRuleEntity ruleEntity = (ProductAttributeRuleEntity) entityObj;
        AttributeSelectDialog dialog = new AttributeSelectDialog(getActivity(), hasAddRight, hasEditRight, hasDeleteRight);
        // Inside the lambda, this is the activity, so the callback can reach removeRuleView later.
        dialog.setCallback(new AttributeRuleEditCallback(this, ruleEntity, v));
        // The dialog takes its ids and values as strings; "" + value turns a null into "null".
        dialog.show("" + ruleEntity.id, ruleEntity.name, "" + ruleEntity.typeID, "" + ruleEntity.value, ruleEntity.commodityType, ruleEntity.coding);
    };

    private int dpToPx(int dp) {
        // Converts through the application context's display metrics.
        return DisplayUtil.instance.dpToPx(getApplicationContext(), dp);
    }

    /**
     * Appends a 24 dp blank text view after the groups. The cast to LinearLayout.LayoutParams
     * holds only because the params are read after addView into the LinearLayout attribute list.
     */
    private void addSpacerView() {
        TextView spacer = (TextView) LayoutInflater.from(getApplicationContext()).inflate(com.ixsalia.vip.R.layout.attribute_textview_item, null);
        viewHolder.attributeListLayout.addView(spacer);
        ViewGroup.LayoutParams lp = spacer.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).height = dpToPx(24);
        spacer.setLayoutParams(lp);
    }

    //region Intent 初始化
    private void readIntentExtras() {
        // Reads the launch Intent and starts the load. It relies on onCreate having built
        // viewHolder, contentViews, presenter and halfParams first.
        Intent intent = getIntent();
        selectMode = intent.getBooleanExtra("SELECT_MODE", false);
        String title = intent.getStringExtra("PRODUCT_NAME");
        // productName takes the PRODUCT_TYPE_ID extra as it stands; this same value goes to the
        // presenter for loading and for adding attributes.
        productName = intent.getStringExtra("PRODUCT_TYPE_ID");
        String attrGroupIds = intent.getStringExtra("PRODUCT_ATTRIBUTE_GROUP_IDS");
        selectedProductId = intent.getLongExtra("SELECT_PRODUCT_ID", 0);
        multiProductList = (ArrayList<MultiProductSelectEntity>) intent.getSerializableExtra("KEY_MULTI_PRODUCT_LIST");
        // The unchecked casts depend on createIntent having put an ArrayList and a HashMap under
        // these keys.
        selectedAttributes = (HashMap<Long, Integer>) intent.getSerializableExtra("ATTRIBUTE_SELECTION");

        // setupViews runs after this method and sets the same title view to a fixed string.
        contentViews.backButton.titleText.setText(title);

        // A non-empty portion list hides "apply to all" with INVISIBLE, which keeps its space in
        // the bar, and adds the portion section above the attributes.
        if (multiProductList != null && !multiProductList.isEmpty()) {
            viewHolder.bottomBar.applyAllButton.setVisibility(View.INVISIBLE);
            addMultiProductSection();
        } else {
            viewHolder.bottomBar.applyAllButton.setVisibility(View.VISIBLE);
        }

        // Clears the attribute list so that only the groups from this load are shown.
        viewHolder.attributeListLayout.removeAllViews();
        if (!selectMode) {
            viewHolder.bottomBar.rootLayout.setVisibility(View.GONE);
        }
        // Appending "" turns a null productName into the string "null".
        presenter.loadGroups(selectMode, "", productName + "", attrGroupIds, true);
    }
    //endregion

    private void loadPermissions() {
        // The permission array is fetched before the checker is released; only the flags at
        // positions 13, 14 and 15 are used, as add, edit and delete rights.
        AuthChecker checker = new AuthChecker(this);
        Boolean[] permissions = checker.getPermissions();
        checker.release();
        hasAddRight = permissions[13];
        hasEditRight = permissions[14];
        hasDeleteRight = permissions[15];
    }

    /**
     * Builds a mandatory-looking header and a radio group of portion products. The group is not
     * put into groupViews or mandatoryGroups, so the clear button leaves it alone, and
     * hasMissingSelection enforces it through selectedProductId instead.
     */
    private void addMultiProductSection() {
        ProductAttributeGroupEntity multiGroup = new ProductAttributeGroupEntity();
        multiGroup.setGroupName(getString(com.ixsalia.diamond.R.string.product_portion));
        multiGroup.setMandatorySelect(true);
        addGroupHeader(multiGroup, false, viewHolder.productListLayout, 0, true);
        FlowParentRadioGroup radioGroup = (FlowParentRadioGroup) LayoutInflater.from(getApplicationContext())
                .inflate(com.ixsalia.vip.R.layout.attribute_radio_group_layout_item, null);
        for (MultiProductSelectEntity entity : multiProductList) {
            // Uses halfParams (50 dp rows) and productCheckListener for each portion. The group id
            // 0 is passed in, but addProductItem sets no group tag.
            addProductItem(0, getApplicationContext(), com.ixsalia.vip.R.layout.attribute_group_radio_button_item, productCheckListener, halfParams, entity, radioGroup);
        }
        viewHolder.productListLayout.addView(radioGroup);
    }

    //region 添加属性
    //添加属性按钮
    private void showAddAttributeDialog() {
        // Only the add callback acts here. The edit and remove callbacks are empty because
        // existing rules are edited through ruleClickListener.
        AttributeSelectDialog dialog = new AttributeSelectDialog(this, hasAddRight, hasEditRight, hasDeleteRight);
        dialog.setCallback(new AttributeSelectDialog.Callback() {
            @Override
            public void onAttributeEdited(boolean isMandatorySelect, String baseName, String displayName,
                                          String attributeValue, String selectionRules, String typeFlag) {

            }

            @Override
            public void onAttributeAdded(boolean isMandatorySelect, String baseName, String displayName,
                                         String attributeValue, String selectionRules, String typeFlag, String groupId) {
                // Sends the dialog's base name and value together with productName to the
                // presenter.
                presenter.addAttribute(baseName, productName, attributeValue);
            }

            @Override
            public void onAttributeRemoved(boolean isMandatorySelect, String baseName, String displayName,
                                           String attributeValue, String selectionRules, String groupId, String typeFlag) {

            }
        });
        // Null ids and values with an empty last argument open the dialog for a new attribute.
        dialog.show(null, null, null, null, null, "");
    }
    //endregion

    /**
     * 供编辑回调删除规则视图
     */
    static void removeRuleView(ProductAttributeGroupActivity activity, String ruleId, View clickView) {
        // Static entry point for the edit callback, which holds the activity and the clicked row.
        activity.removeAttributeView(ruleId, clickView);
    }

    //region 多商品选项监听
    private void onProductChecked(CompoundButton buttonView, boolean isChecked) {
        // Gives the portion group radio behaviour. Checking stores the product id. Unchecking
        // clears it only if it still matches, so the order of events doesn't matter: switching
        // from 5 to 7 stores 7 first, then the uncheck of 5 leaves 7 because 7 != 5.
        TextView nameView = (TextView) buttonView.getTag(R.id.item_attribute_group_name_view);
        TextView priceView = (TextView) buttonView.getTag(R.id.item_attribute_group_price_view);
        Long attrID = (Long) buttonView.getTag(R.id.item_attribute_id);
        if (isChecked) {
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
            ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.first_text_color);
            selectedProductId = attrID;
        } else {
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.second_text_color);
            ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.second_text_color);
            // The Long tag is unboxed here, so the ids are compared by numeric value.
            if (selectedProductId == attrID) {
                selectedProductId = 0;
            }
        }
    }
    //endregion

    //region 数量增减逻辑
    private void onQtyButtonClick(View qtyLayout) {

        // Handles a tap on a quantity row. A checked row gains one: "x3" has its x removed, is
        // parsed as 3, becomes 4, is shown as "x4" and stored as 4. An unchecked row is toggled on
        // through its button.
        Object checkboxTag = qtyLayout.getTag(R.id.item_attribute_group_checkbox_view);
        if (checkboxTag == null || !(checkboxTag instanceof CompoundButton)) {
            return;
        }
        CompoundButton checkBox = (CompoundButton) checkboxTag;
        if (checkBox.isChecked()) {
            Object qtyViewTag = qtyLayout.getTag(R.id.item_attribute_group_qty);
            Long attrID = (Long) qtyLayout.getTag(R.id.item_attribute_id);
            if (qtyViewTag instanceof TextView) {
                TextView qtyView = (TextView) qtyViewTag;
                String qtyText = qtyView.getText().toString().replace("x", "");
                int qty = StringUtils.toInt(qtyText) + 1;
                qtyView.setText("x" + qty);
                selectedAttributes.put(attrID, qty);
            }
        } else {
            // performClick toggles the button to checked, which runs onQtyAttributeChecked and
            // stores quantity 1. The button is then shown again because unchecking had hidden it.
            checkBox.performClick();
            checkBox.setVisibility(View.VISIBLE);
            //再次选择
            Object qtyViewTag = qtyLayout.getTag(R.id.item_attribute_group_qty);
            if (qtyViewTag != null && qtyViewTag instanceof TextView) {
                TextView qtyView = (TextView) qtyViewTag;
                qtyView.setText("x1");
            }
        }
    }
    //endregion

    //region 初始化视图
    // 初始化视图
    private void setupViews() {

        // Runs after readIntentExtras and wires the title bar and the bottom bar buttons.
        contentViews.backButton.titleText.setText(R.string.pos_product_attribute_rule);

        contentViews.backButton.root.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            onBackPressed();
        });
        // The add button needs the edit right, not the add right, and the rule-edit switch in
        // AppConfiguration.
        if (hasEditRight && AppConfiguration.getInstance().isAttributeRuleEditable()) {
            initAddButton();
        }

        initSettingButton();
        viewHolder.noDataView.setText(getString(R.string.pos_product_attribute_no_data));

        viewHolder.bottomBar.clearButton.setText(com.ixsalia.diamond.R.string.clear_selection);
        // Unchecks every selected button in each group, which fires the listeners and so removes
        // each entry from selectedAttributes and groupSelections. Each child row must carry an
        // attribute id tag, because the cast to long fails on null.
        viewHolder.bottomBar.clearButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            for (Map.Entry<Long, List<Long>> groupEntry : groupSelections.entrySet()) {
                List<Long> attributeIDs = groupEntry.getValue();
                if (attributeIDs.isEmpty()) {
                    continue;
                }
                ViewGroup group = groupViews.get(groupEntry.getKey());
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = group.getChildAt(i);
                    long tagID = (long) childView.getTag(R.id.item_attribute_id);
                    if (attributeIDs.contains(tagID)) {
                        CompoundButton cb = (CompoundButton) childView.getTag(R.id.item_attribute_group_checkbox_view);
                        cb.setChecked(false);
                    }
                }
                // Radio groups also keep their own checked id, which is reset to none with -1.
                if (group instanceof FlowParentRadioGroup) {
                    ((FlowParentRadioGroup) group).setCheckedId(-1);
                }
            }
        });
        viewHolder.bottomBar.cancelButton.setText(com.ixsalia.diamond.R.string.cancelButton);
        viewHolder.bottomBar.cancelButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Outside select mode no result is set before finishing.
            if (selectMode) {
                setResult(RESULT_CANCELED);
            }
            finish();
        });
        viewHolder.bottomBar.confirmButton.setText(R.string.pos_confirm);
        viewHolder.bottomBar.confirmButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // A missing mandatory choice shows a toast inside hasMissingSelection and keeps the
            // screen open. Otherwise the selection map, the portion id and APPLY_TO_ALL=false are
            // returned.
            if (selectMode) {
                if (!hasMissingSelection()) {
                    Intent data = new Intent();
                    data.putExtra("ATTRIBUTE_SELECTION", selectedAttributes);
                    data.putExtra("APPLY_TO_ALL", false);
                    data.putExtra("SELECT_PRODUCT_ID", selectedProductId);
                    setResult(RESULT_OK, data);
                } else {
                    return;
                }
            }
            finish();
        });
        viewHolder.bottomBar.applyAllButton.setText(com.ixsalia.diamond.R.string.label_attribute_apply_to_all);
        viewHolder.bottomBar.applyAllButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Same as confirm except that APPLY_TO_ALL is true. This button is INVISIBLE when a
            // portion list exists.
            if (selectMode) {
                if (!hasMissingSelection()) {
                    Intent intent = new Intent();
                    intent.putExtra("ATTRIBUTE_SELECTION", selectedAttributes);
                    intent.putExtra("APPLY_TO_ALL", true);
                    intent.putExtra("SELECT_PRODUCT_ID", selectedProductId);
                    setResult(RESULT_OK, intent);
                } else {
                    return;
                }
            }
            finish();
        });
    }

    @NotNull
    private TextView initAddButton() {
        // Reuses the title bar's refresh slot as an icon-font "+" button that opens the
        // add-attribute dialog.
        contentViews.refreshLayout.setVisibility(View.VISIBLE);
        TextView addButton = contentViews.refreshText;
        addButton.setText(getResources().getString(R.string.iconfont_add));
        addButton.setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.iconfont_arrow_first_color));
        ThemeHelper.setThemedBackground(getApplicationContext(), addButton, R.drawable.pos_eleventh_state_item_background);
        addButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showAddAttributeDialog();
        });
        return addButton;
    }

    @NotNull
    private TextView initSettingButton() {
        // Uses the title bar's right text as an icon-font settings button that opens the rule
        // settings screen.
        TextView settingButton = contentViews.rightText;
        settingButton.setText(getResources().getString(R.string.iconfont_setting));
        settingButton.setTextColor(ThemeHelper.getThemedColor(getApplicationContext(), R.color.iconfont_arrow_first_color));
        ThemeHelper.setThemedBackground(getApplicationContext(), settingButton, R.drawable.pos_eleventh_state_item_background);
        settingButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            startActivity(ProductAttributeRuleSettingActivity.createIntent(ProductAttributeGroupActivity.this.getActivity()));
        });
        return settingButton;
    }
    //endregion

    //region 选择状态监听
    private void onAttributeChecked(CompoundButton buttonView, boolean isChecked) {
        // Handles rows of types other than 0 and 4. Only the name colour changes, and a checked
        // row stores quantity 1.
        TextView nameView = (TextView) buttonView.getTag(R.id.item_attribute_group_name_view);
        Long groupID = (Long) buttonView.getTag(R.id.item_attribute_group_id);
        Long attrID = (Long) buttonView.getTag(R.id.item_attribute_id);
        if (isChecked) {
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
            addSelectedAttribute(groupID, attrID);
            selectedAttributes.put(attrID, 1);
        } else {
            removeSelectedAttribute(groupID, attrID);
            selectedAttributes.remove(attrID);
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.second_text_color);
        }
    }

    /**
     * Handles quantity rows. Unchecking clears the "xN" text, hides the button and drops the
     * attribute, so only a row tap can bring it back. Checking stores quantity 1, and
     * onQtyButtonClick then shows "x1".
     */
    private void onQtyAttributeChecked(CompoundButton buttonView, boolean isChecked) {
        Long groupID = (Long) buttonView.getTag(R.id.item_attribute_group_id);
        Long attrID = (Long) buttonView.getTag(R.id.item_attribute_id);
        if (!isChecked) {
            Object qtyViewTag = buttonView.getTag(R.id.item_attribute_group_qty);
            if (qtyViewTag != null && qtyViewTag instanceof TextView) {
                TextView qtyView = (TextView) qtyViewTag;
                qtyView.setText("");
            }
            buttonView.setVisibility(View.GONE);
            removeSelectedAttribute(groupID, attrID);
            selectedAttributes.remove(attrID);
        } else {
            addSelectedAttribute(groupID, attrID);
            selectedAttributes.put(attrID, 1);
        }
    }

    public void removeSelectedAttribute(long groupID, long attrID) {
        if (groupSelections.containsKey(groupID)) {
            // Long.valueOf makes this List.remove(Object); a bare long would pick remove(int
            // index) and remove by position.
            groupSelections.get(groupID).remove(Long.valueOf(attrID));
        }
    }

    /**
     * Routes by the type tag, parsed from its string form. Type 0 always uses quantity handling.
     * Type 4 uses it only when the allow-multi tag reads true, which addQtyCheckboxItem always
     * sets; other type-4 rows get checkbox handling. Every other type, and any row without the
     * tag, goes to onAttributeChecked. Buttons without a type tag, such as portion buttons, are
     * ignored.
     */
    private void onCheckChangeByType(CompoundButton buttonView, boolean isChecked) {
        Object attributeType = buttonView.getTag(R.id.item_attribute_group_type);
        if (attributeType == null) {
            return;
        }
        if (StringUtils.toInt(attributeType.toString()) == 0) {
            onQtyAttributeChecked(buttonView, isChecked);
        } else if (StringUtils.toInt(attributeType.toString()) == 4) {
            Object isAllowMultiObj = buttonView.getTag(R.id.item_attribute_allow_multi);
            if (isAllowMultiObj != null && StringUtils.toBoolean(isAllowMultiObj.toString())) {
                onQtyAttributeChecked(buttonView, isChecked);
            } else {
                onCheckboxChecked(buttonView, isChecked);
            }
        } else {
            onAttributeChecked(buttonView, isChecked);
        }
    }

    private void addCheckboxItem(long groupID, Context context, int layoutID,
                                 CompoundButton.OnCheckedChangeListener listener, ViewGroup.MarginLayoutParams params, ProductAttributeRuleEntity entity, ViewGroup group) {
        // In select mode, builds a toggle row with name and price. Outside select mode it falls
        // back to a plain editable row.
        if (selectMode) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutID, null);
            CompoundButton checkbox = layout.findViewById(com.ixsalia.vip.R.id.rb_attribute);
            TextView nameView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_name);
            TextView priceView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_price);
            nameView.setText(entity.name);
            priceView.setText(entity.valueShow);
            layout.setTag(R.id.item_attribute_id, entity.id);
            layout.setTag(R.id.item_attribute_group_id, groupID);
            layout.setTag(R.id.item_attribute_group_type, entity.typeID);
            layout.setTag(R.id.item_attribute_group_checkbox_view, checkbox);
            // A per-instance id is what lets a FlowParentRadioGroup report and find this button.
            checkbox.setId(checkbox.hashCode());
            checkbox.setTag(R.id.item_attribute_group_name_view, nameView);
            checkbox.setTag(R.id.item_attribute_group_price_view, priceView);
            checkbox.setTag(R.id.item_attribute_group_id, groupID);
            checkbox.setTag(R.id.item_attribute_id, entity.id);
            checkbox.setTag(R.id.item_attribute_group_type, entity.typeID);

            // Restores the state of a previously chosen attribute with quantity above 0. The
            // listener is attached only afterwards, so this setChecked does not run the handlers.
            // The group selection is therefore recorded by hand.
            if (selectedAttributes.containsKey(entity.id) && selectedAttributes.get(entity.id) > 0) {
                checkbox.setChecked(true);
                addSelectedAttribute(groupID, entity.id);
                ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
                ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.first_text_color);
            }
            ThemeHelper.setThemedBackground(getApplicationContext(), checkbox, R.drawable.pos_updown_thirteenth_state_item_background);
            checkbox.setOnCheckedChangeListener(listener);
            group.addView(layout, params);
        } else {
            addPlainItem(groupID, context, layoutID, params, entity, group);
        }
    }
    //endregion

    //region Intent 构建
    public static Intent createIntent(Context context, String productName, long productTypeID, String attributeGroupIds,
                                      HashMap<Long, Integer> selectedAttributes, long selectProductID, ArrayList<MultiProductSelectEntity> productList) {
        // Always opens in select mode. The type id travels as a string under PRODUCT_TYPE_ID.
        Intent intent = new Intent(context, ProductAttributeGroupActivity.class);
        intent.putExtra("SELECT_MODE", true);
        intent.putExtra("PRODUCT_NAME", productName);
        intent.putExtra("PRODUCT_TYPE_ID", productTypeID + "");
        intent.putExtra("PRODUCT_ATTRIBUTE_GROUP_IDS", attributeGroupIds); //属性组ID
        intent.putExtra("ATTRIBUTE_SELECTION", selectedAttributes);
        intent.putExtra("SELECT_PRODUCT_ID", selectProductID);
        intent.putExtra("KEY_MULTI_PRODUCT_LIST", productList);
        return intent;
    }
    //endregion

    @Override
    public void onAttributeGroupsLoaded(ArrayList<ProductAttributeGroupEntity> groups) {
        // Index -1 appends every group in order, and the spacer always follows them. An empty list
        // also shows the no-data label.
        addAttributeGroups(groups, -1);
        addSpacerView();
        if (groups == null || groups.isEmpty()) {
            viewHolder.noDataView.setVisibility(View.VISIBLE);
        }
    }

    //region 复选框选中监听
    private void onCheckboxChecked(CompoundButton buttonView, boolean isChecked) {
        // Same as onAttributeChecked, but also recolours the price.
        TextView nameView = (TextView) buttonView.getTag(R.id.item_attribute_group_name_view);
        TextView priceView = (TextView) buttonView.getTag(R.id.item_attribute_group_price_view);
        Long groupID = (Long) buttonView.getTag(R.id.item_attribute_group_id);
        Long attrID = (Long) buttonView.getTag(R.id.item_attribute_id);
        if (isChecked) {
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
            ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.first_text_color);
            addSelectedAttribute(groupID, attrID);
            selectedAttributes.put(attrID, 1);
        } else {
            removeSelectedAttribute(groupID, attrID);
            selectedAttributes.remove(attrID);
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.second_text_color);
            ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.second_text_color);
        }

    }
    //endregion

    //region 生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom title feature has to be requested before RuleViews.attachTo sets the content
        // view. Permissions and row params come first because setupViews and the portion section
        // read them.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        CommonUtil.setupActivity(this);


        loadPermissions();
        fullParams = new ViewGroup.MarginLayoutParams(dpToPx(161), dpToPx(80));
        fullParams.setMargins(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        halfParams = new ViewGroup.MarginLayoutParams(dpToPx(161), dpToPx(50));
        halfParams.setMargins(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));
        viewHolder = RuleViews.attachTo(getWindow());
        contentViews = WindowTitleBar.attachToWindow(getWindow());
        presenter = new ProductAttributeGroupPresenter(this, getApplicationContext());
        readIntentExtras();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Detaches views and listeners and nulls the shared maps. The presenter is released last,
        // just before the superclass call.
        viewHolder.productListLayout.removeAllViews();
        viewHolder.attributeListLayout.removeAllViews();
        groupViews = null;
        groupSelections = null;
        selectedAttributes = null;
        contentViews.rightCustomLayout.removeAllViews();
        contentViews.backButton.root.setOnClickListener(null);
        viewHolder.bottomBar.confirmButton.setOnClickListener(null);
        viewHolder.bottomBar.applyAllButton.setOnClickListener(null);
        viewHolder.bottomBar.clearButton.setOnClickListener(null);


        viewHolder = null;
        contentViews = null;
        mandatoryGroups = null;
        groupNames = null;
        attributeCheckListener = null;
        qtyClickListener = null;
        loadingDialog = null;
        presenter.release();
        super.onDestroy();
    }
    //endregion

    @Override
    public void showLoading(boolean toShow) {
        // Creates the dialog on first use. show() runs only if the dialog is not already showing,
        // and false always dismisses.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);

        if (toShow && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (!toShow) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 通过ProductEntity等实体类创建Intent
     */
    public static Intent createIntentFromEntities(Context context, String productName, long productTypeID, long productId, ArrayList<ProductEntity> productList, String groupIds, Collection<ProductAttributeRuleEntity> selectedRules) {
        // Converts rule entities into an id-to-quantity map, where a repeated id keeps the last
        // quantity. Products are converted into portion entries with their prices as strings. A
        // null or empty product list gives an empty portion list, which readIntentExtras treats as
        // having no portions.
        HashMap<Long, Integer> selectedMap = new HashMap<>();
        for (ProductAttributeRuleEntity rule : selectedRules) {
            selectedMap.put(rule.id, rule.qty);
        }
        ArrayList<MultiProductSelectEntity> multiList = new ArrayList<MultiProductSelectEntity>();
        if (productList != null && !productList.isEmpty()) {
            for (ProductEntity product : productList) {
                multiList.add(new MultiProductSelectEntity(product.ID, product.name, product.name2, product.getPrice() + "", product.getMemberPrice() + ""));
            }
        }
        return createIntent(context, productName, productTypeID, groupIds, selectedMap, productId, multiList);
    }

    //region 多商品选项
    private void addProductItem(long groupID, Context context, int layoutID,
                                CompoundButton.OnCheckedChangeListener listener, ViewGroup.MarginLayoutParams params, MultiProductSelectEntity entity, ViewGroup group) {
        // Builds one portion radio button. Only name, price and product-id tags are set, so these
        // buttons are handled only by productCheckListener.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutID, null);
        CompoundButton checkbox = layout.findViewById(com.ixsalia.vip.R.id.rb_attribute);
        TextView nameView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_name);
        TextView priceView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_price);
        nameView.setText(entity.getProductName());
        priceView.setText(entity.getProductPrice() + "");
        layout.setTag(R.id.item_attribute_id, Long.valueOf(entity.getProductId()));
        layout.setTag(R.id.item_attribute_group_checkbox_view, checkbox);
        checkbox.setId(checkbox.hashCode());
        checkbox.setTag(R.id.item_attribute_group_name_view, nameView);
        checkbox.setTag(R.id.item_attribute_group_price_view, priceView);
        checkbox.setTag(R.id.item_attribute_id, Long.valueOf(entity.getProductId()));
        // Pre-checks the portion passed in as SELECT_PRODUCT_ID. The listener is attached
        // afterwards, so this does not fire onProductChecked.
        if (selectedProductId == entity.getProductId()) {
            checkbox.setChecked(true);
            ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
            ThemeHelper.setThemedTextColor(getApplicationContext(), priceView, R.color.first_text_color);
        }
        ThemeHelper.setThemedBackground(getApplicationContext(), checkbox, R.drawable.pos_updown_thirteenth_state_item_background);
        checkbox.setOnCheckedChangeListener(listener);
        group.addView(layout, params);
    }

    private void addQtyCheckboxItem(long groupID, Context context, int layoutID,
                                    CompoundButton.OnCheckedChangeListener listener, ViewGroup.MarginLayoutParams params, ProductAttributeRuleEntity entity, ViewGroup group) {
        // In select mode, builds a quantity row: the row click adds one and the button toggles the
        // item. Outside select mode it falls back to a plain editable row.
        if (selectMode) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutID, null);
            CompoundButton checkbox = layout.findViewById(com.ixsalia.vip.R.id.rb_attribute);
            TextView nameView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_name);
            TextView priceView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_price);
            nameView.setText(entity.name);
            priceView.setText(entity.valueShow);
            layout.setTag(R.id.item_attribute_id, entity.id);

            TextView qtyView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_qty);
            checkbox.setId(checkbox.hashCode());
            checkbox.setTag(R.id.item_attribute_group_id, groupID);
            checkbox.setTag(R.id.item_attribute_id, entity.id);
            checkbox.setTag(R.id.item_attribute_group_qty, qtyView);
            checkbox.setTag(R.id.item_attribute_group_type, entity.typeID);
            checkbox.setTag(R.id.item_attribute_group_name_view, nameView);
            checkbox.setTag(R.id.item_attribute_group_price_view, priceView);
            // This tag makes type-4 rows built here take the quantity path in onCheckChangeByType.
            checkbox.setTag(R.id.item_attribute_allow_multi, true);
            layout.setTag(R.id.item_attribute_group_checkbox_view, checkbox);
            layout.setTag(R.id.item_attribute_group_qty, qtyView);
            layout.setOnClickListener(qtyClickListener);
            ThemeHelper.setThemedTextColor(getApplicationContext(), qtyView, R.color.caveat_text_color);
            ThemeHelper.setThemedBackground(getApplicationContext(), checkbox, R.drawable.pos_round_second_state_item_background);
            ThemeHelper.setThemedBackground(getApplicationContext(), layout, R.drawable.pos_updown_thirteenth_state_item_background);
            // Restores a stored quantity such as 3 as a checked, visible button showing "x3".
            // Because the listener is attached later, the stored 3 is not reset to 1.
            if (selectedAttributes.containsKey(entity.id)) {
                Integer qty = selectedAttributes.get(entity.id);
                if (qty != null && qty > 0) {
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(true);
                    qtyView.setText("x" + qty);

                    addSelectedAttribute(groupID, entity.id);
                }
            }
            checkbox.setOnCheckedChangeListener(listener);
            group.addView(layout, params);
        } else {
            addPlainItem(groupID, context, layoutID, params, entity, group);
        }
    }
    //endregion

    //region 属性组视图
    private ViewGroup createGroupView(ProductAttributeGroupEntity group, ArrayList<ProductAttributeRuleEntity> attributes, boolean isCheckbox) {
        // A multiple-select group (isCheckbox) gets a plain container where each rule's type picks
        // the row kind. Any other group gets a FlowParentRadioGroup where rules that allow
        // multiple selection become quantity rows. isMultiple picks 80 dp instead of 50 dp rows
        // for checkbox items.
        boolean isMultiple = AttributeRuleUtils.hasMultipleSelect(attributes);
        ViewGroup groupLayout;
        if (isCheckbox) {
            groupLayout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(com.ixsalia.vip.R.layout.attribute_group_item, null);
            for (ProductAttributeRuleEntity attr : attributes) {
                if (attr.typeID == 0) {
                    addQtyCheckboxItem(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item, this.attributeCheckListener, fullParams, attr, groupLayout);
                } else if (attr.typeID == 4) {
                    if (attr.isAllowMultipleSelect) {
                        addQtyCheckboxItem(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item, this.attributeCheckListener, fullParams, attr, groupLayout);
                    } else {
                        addCheckboxItem(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_checkbox_group_item, this.attributeCheckListener, isMultiple ? fullParams : halfParams, attr, groupLayout);
                    }
                } else {
                    addPlainItemWithListener(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_rule_taste_checkbox_group_item, this.attributeCheckListener, halfParams, attr, groupLayout);
                }
            }
        } else {
            groupLayout = (FlowParentRadioGroup) LayoutInflater.from(getApplicationContext()).inflate(com.ixsalia.vip.R.layout.attribute_radio_group_layout_item, null);
            for (ProductAttributeRuleEntity attr : attributes) {
                if (attr.isAllowMultipleSelect) {
                    addQtyCheckboxItem(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_qty_group_radio_button_item, this.attributeCheckListener, fullParams, attr, groupLayout);
                } else {
                    addCheckboxItem(group.getGroupID(), getApplicationContext(), com.ixsalia.vip.R.layout.attribute_group_radio_button_item, this.attributeCheckListener, isMultiple ? fullParams : halfParams, attr, groupLayout);
                }
            }
        }
        return groupLayout;
    }

    /**
     * A mandatory group counts as satisfied when any one of its attribute ids is in
     * selectedAttributes. Recording the same group id again replaces its list.
     */
    private void recordMandatoryGroup(ProductAttributeGroupEntity group, ArrayList<ProductAttributeRuleEntity> attributes) {
        if (group.isMandatorySelect()) {
            List<Long> idList = new ArrayList<>();
            for (ProductAttributeRuleEntity attr : attributes) {
                idList.add(attr.id);
            }
            mandatoryGroups.put(group.getGroupID(), idList);
            groupNames.put(group.getGroupID(), group.getGroupName());
        }
    }

    /**
     * Groups with a null rule list get no header or container. With index ≥ 0 the header goes at
     * index and the container right after it; for a single group at 2, the header lands at 2 and
     * the container at 3. With -1 both are appended.
     */
    public void addAttributeGroups(ArrayList<ProductAttributeGroupEntity> groups, int index) {
        for (ProductAttributeGroupEntity group : groups) {
            ArrayList<ProductAttributeRuleEntity> attributes = group.getProductAttributeRuleEntities();
            if (attributes == null) {
                continue;
            }
            boolean isMultiple = group.isMultipleSelect();
            group.getAttributeType();
            addGroupHeader(group, isMultiple, viewHolder.attributeListLayout, index, true);
            ViewGroup groupLayout = createGroupView(group, attributes, isMultiple);
            if (index >= 0) {
                index++;
                viewHolder.attributeListLayout.addView(groupLayout, index);
            } else {
                viewHolder.attributeListLayout.addView(groupLayout);
            }
            recordMandatoryGroup(group, attributes);
            this.groupViews.put(group.getGroupID(), groupLayout);
        }
    }
    //endregion

    @Override
    public void onRuleGroupLoaded(ArrayList<ProductAttributeGroupEntity> groups) {
        // Uses only the first group and returns early when there are no groups or no rules.
        if (groups.isEmpty())
            return;
        ProductAttributeGroupEntity group = groups.get(0);
        ArrayList<ProductAttributeRuleEntity> attributes = group.getProductAttributeRuleEntities();
        if (attributes.isEmpty())
            return;
        long groupID = group.getGroupID();
        // When AttributeRuleUtils.isKnownType accepts the id, the rules join an existing
        // container, preferring 1 over 2 over 3 because later checks overwrite earlier ones. With
        // containers 2 and 3 present, the rules go to 2.
        if (AttributeRuleUtils.isKnownType(groupID)) {
            if (groupViews.containsKey(3L)) {
                groupID = 3L;
            }
            if (groupViews.containsKey(2L)) {
                groupID = 2L;
            }
            if (groupViews.containsKey(1L)) {
                groupID = 1L;
            }
        }
        // Adds the new rules to the existing container, picking row kinds as createGroupView does.
        if (groupViews.containsKey(groupID)) {
            boolean isMultiple = AttributeRuleUtils.hasMultipleSelect(attributes);
            for (ProductAttributeRuleEntity attr : attributes) {
                ViewGroup targetGroup = groupViews.get(groupID);
                long attrType = attr.typeID;
                if (attrType == 0) {
                    this.addQtyCheckboxItem(groupID, getApplicationContext(), com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item, this.attributeCheckListener, fullParams, attr, targetGroup);
                } else if (attrType == 4) {
                    if (attr.isAllowMultipleSelect) {
                        this.addQtyCheckboxItem(groupID, getApplicationContext(), com.ixsalia.vip.R.layout.attribute_qty_checkbox_group_item, this.attributeCheckListener, fullParams, attr, targetGroup);
                    } else {
                        addCheckboxItem(groupID, getApplicationContext(), com.ixsalia.vip.R.layout.attribute_checkbox_group_item, this.attributeCheckListener, isMultiple ? fullParams : halfParams, attr, targetGroup);
                    }
                } else {
                    this.addPlainItemWithListener(groupID, getApplicationContext(), com.ixsalia.vip.R.layout.attribute_rule_taste_checkbox_group_item, this.attributeCheckListener, halfParams, attr, targetGroup);
                }
            }
        } else {
            // A new group 0 goes before the last child, which is the spacer from
            // onAttributeGroupsLoaded. Group 4 goes after the first header and container pair when
            // a group 1, 2 or 3 exists, and otherwise at the top. Any other group goes at the top.
            if (groupID == 0) {
                addAttributeGroups(groups, viewHolder.attributeListLayout.getChildCount() - 1);
            } else if (groupID == 4) {
                if (groupViews.containsKey(3L) || groupViews.containsKey(2L) || groupViews.containsKey(1L)) {
                    addAttributeGroups(groups, 2);
                } else {
                    addAttributeGroups(groups, 0);
                }
            } else {
                addAttributeGroups(groups, 0);
            }
        }
        // Hides the no-data label once a rule has been shown.
        if (viewHolder.noDataView.getVisibility() == View.VISIBLE) {
            viewHolder.noDataView.setVisibility(View.GONE);
        }
    }

    //region 属性项视图
    private void addGroupHeader(ProductAttributeGroupEntity group, boolean isCheckbox,
                                LinearLayout layout, int index, boolean isCheckbox2) {
        // Inserts the header first so that its params are LinearLayout params before they are
        // resized.
        TextView header = (TextView) LayoutInflater.from(getApplicationContext()).inflate(com.ixsalia.vip.R.layout.attribute_textview_item, null);
        ThemeHelper.setThemedTextColor(getApplicationContext(), header, R.color.info_text_color);
        if (index >= 0) {
            layout.addView(header, index);
        } else {
            layout.addView(header);
        }

        // A labelled header is 50 dp tall and a blank one is 24 dp. The label is HTML built from
        // the group name, its mandatory flag and isCheckbox.
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        ((LinearLayout.LayoutParams) lp).height = isCheckbox2 ? dpToPx(50) : dpToPx(24);
        header.setLayoutParams(lp);
        if (isCheckbox2) {
            header.setText(Html.fromHtml(AttributeRuleUtils.buildRuleLabel(getApplicationContext(), group.getGroupName(), group.isMandatorySelect(), isCheckbox)));
        }
    }

    /**
     * Creates the group's list on first use and always appends, so the same id can appear twice.
     */
    public void addSelectedAttribute(long groupID, long attrID) {
        if (groupSelections.containsKey(groupID)) {
            groupSelections.get(groupID).add(attrID);
        } else {
            List<Long> list = new ArrayList<>();
            list.add(attrID);
            groupSelections.put(groupID, list);
        }
    }

    private void addPlainItemWithListener(long groupID, Context context, int layoutID,
                                          CompoundButton.OnCheckedChangeListener listener, ViewGroup.MarginLayoutParams params, ProductAttributeRuleEntity entity, ViewGroup group) {
        // Like addCheckboxItem, but only the name view is filled and coloured, and the price view
        // is left as the layout inflates it.
        if (selectMode) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutID, null);
            CompoundButton checkbox = layout.findViewById(com.ixsalia.vip.R.id.rb_attribute);
            TextView nameView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_name);
            nameView.setText(entity.name);
            layout.setTag(R.id.item_attribute_id, entity.id);
            layout.setTag(R.id.item_attribute_group_id, groupID);
            layout.setTag(R.id.item_attribute_group_type, entity.typeID);
            layout.setTag(R.id.item_attribute_group_checkbox_view, checkbox);
            checkbox.setId(checkbox.hashCode());
            checkbox.setTag(R.id.item_attribute_group_name_view, nameView);
            checkbox.setTag(R.id.item_attribute_group_id, groupID);
            checkbox.setTag(R.id.item_attribute_id, entity.id);
            checkbox.setTag(R.id.item_attribute_group_type, entity.typeID);

            // Restores a stored choice before the listener is attached, so no handler runs for it.
            if (selectedAttributes.containsKey(entity.id) && selectedAttributes.get(entity.id) > 0) {
                checkbox.setChecked(true);
                addSelectedAttribute(groupID, entity.id);
                ThemeHelper.setThemedTextColor(getApplicationContext(), nameView, R.color.first_text_color);
            }
            ThemeHelper.setThemedBackground(getApplicationContext(), checkbox, R.drawable.pos_updown_thirteenth_state_item_background);
            checkbox.setOnCheckedChangeListener(listener);
            group.addView(layout, params);
        } else {
            addPlainItem(groupID, context, layoutID, params, entity, group);
        }
    }

    /**
     * Builds a browse-mode row with its toggle hidden. The rule entity is tagged on the row so
     * ruleClickListener can open the edit dialog for it.
     */
    private void addPlainItem(long groupID, Context context, int layoutID,
                              ViewGroup.MarginLayoutParams params, ProductAttributeRuleEntity entity, ViewGroup group) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutID, null);
        CompoundButton checkbox = layout.findViewById(com.ixsalia.vip.R.id.rb_attribute);
        TextView nameView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_name);
        TextView priceView = layout.findViewById(com.ixsalia.vip.R.id.tv_attribute_price);

        nameView.setText(entity.name);
        priceView.setText(entity.valueShow);
        layout.setTag(R.id.item_attribute_id, entity.id);
        layout.setTag(R.id.item_attribute_group_id, groupID);
        layout.setTag(R.id.item_attribute_group_entity, entity);

        layout.setTag(R.id.item_attribute_group_name_view, nameView);
        layout.setTag(R.id.item_attribute_group_price_view, priceView);

        layout.setOnClickListener(ruleClickListener);
        ThemeHelper.setThemedBackground(getApplicationContext(), layout, R.drawable.pos_updown_thirteenth_state_item_background);
        checkbox.setVisibility(View.GONE);
        group.addView(layout, params);
    }

    /**
     * 删除规则视图
     *
     * @param ruleId 规格id
     */
    private void removeAttributeView(String ruleId, View clickView) {
        // Finds the group through the clicked row's group tag, then removes the first child whose
        // attribute id equals ruleId parsed as a long. Nothing happens if no child matches. Each
        // child must carry an attribute id tag for the cast to succeed.
        Long groupID = (Long) clickView.getTag(R.id.item_attribute_group_id);
        ViewGroup group = groupViews.get(groupID);
        int childCount = group.getChildCount();
        View targetView = null;
        for (int i = 0; i < childCount; i++) {
            View childView = group.getChildAt(i);
            long childAttributeId = (long) childView.getTag(R.id.item_attribute_id);
            if (StringUtils.toLong(ruleId) == childAttributeId) {
                targetView = childView;
                break;
            }
        }
        if (targetView != null) {
            group.removeView(targetView);
        }
    }
    //endregion

    //region 必选是否已选（校验）
    private boolean hasMissingSelection() {
        // With no mandatory groups recorded, nothing is checked.
        if (mandatoryGroups == null || mandatoryGroups.isEmpty()) {
            return false;
        }
        // Only presence counts, not quantity. For a group with ids [101, 102], a selection of
        // {102: 1} satisfies it. The first unmet group stops the check and shows a toast with its
        // name.
        for (Map.Entry<Long, List<Long>> groupEntry : mandatoryGroups.entrySet()) {
            boolean isSelected = false;
            List<Long> attrIds = groupEntry.getValue();
            for (Long id : attrIds) {
                if (selectedAttributes.containsKey(id))
                    isSelected = true;
            }
            if (!isSelected) {
                ToastUtils.instance.showText(getActivity().getString(com.ixsalia.diamond.R.string.pos_attribute_select, groupNames.get(groupEntry.getKey())));
                return true;
            }
        }
        // With portions on offer, a selected product id of 0 means no portion was chosen.
        if (multiProductList != null && !(multiProductList.isEmpty())) {
            if (selectedProductId == 0) {
                ToastUtils.instance.showText(getActivity().getString(com.ixsalia.diamond.R.string.select_product_portion));

                return true;
            }
        }
        return false;
    }
   //endregion

    //region 视图绑定类
    private static final class RuleViews {
        RelativeLayout rootLayout;
        BottomBarViews bottomBar;
        TextView noDataView;
        LinearLayout productListLayout;
        LinearLayout attributeListLayout;

        RuleViews(View root) {
            rootLayout = (RelativeLayout) root;
            bottomBar = new BottomBarViews(root.findViewById(com.ixsalia.diamond.R.id.layout_bottom));
            noDataView = root.findViewById(com.ixsalia.diamond.R.id.tv_no_data);
            productListLayout = root.findViewById(com.ixsalia.diamond.R.id.multiply_product_list);
            attributeListLayout = root.findViewById(com.ixsalia.diamond.R.id.attribute_list);
        }

        static ProductAttributeGroupActivity.RuleViews inflateFrom(LayoutInflater inflater) {
            View root = inflater.inflate(com.ixsalia.diamond.R.layout.pos_product_attribute_group_rule, null);
            return new ProductAttributeGroupActivity.RuleViews(root);
        }

        /**
         * Inflates the layout with the window's context and makes it the window's content view.
         */
        static ProductAttributeGroupActivity.RuleViews attachTo(Window window) {
            LayoutInflater inflater = LayoutInflater.from(window.getContext());
            ProductAttributeGroupActivity.RuleViews views = inflateFrom(inflater);
            window.setContentView(views.rootLayout);
            return views;
        }

        /**
         * Binds the bottom bar. Its root must be a RelativeLayout, and it is hidden outside select
         * mode.
         */
        static final class BottomBarViews {
            RelativeLayout rootLayout;
            TextView clearButton;
            TextView confirmButton;
            TextView applyAllButton;
            TextView cancelButton;

            BottomBarViews(View root) {
                rootLayout = (RelativeLayout) root;
                clearButton = root.findViewById(com.ixsalia.diamond.R.id.tv_clear);
                confirmButton = root.findViewById(R.id.tv_confirm);
                applyAllButton = root.findViewById(com.ixsalia.diamond.R.id.tv_apply_to_all);
                cancelButton = root.findViewById(R.id.tv_cancel);
            }
        }
    }
    //endregion
}
