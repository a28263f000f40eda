/*
 * Dialog that creates, edits or deletes one product attribute rule inside a chosen group.
 * bindAndShow fills the fields from an entity, builds parallel group id and name arrays, switches
 * between the create and update button bars and attaches the option rows before showing. Each save
 * validates the fields through readInput, then writes through ProductAttributeRuleDao inside one
 * transaction. When the saved rule is a default choice and its group disallows multiple selection,
 * the default flag is cleared on the group's other rules in that same transaction. Every create,
 * update or delete attempt is reported to the listener, and the picker index goes to preferences
 * after a successful save.
 */
package com.ixsalia.attribute;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductAttributeRuleEntity;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.StringUtils;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.CollectionUtils;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeEditDialog extends BaseDialog {

    /**
     * Each callback carries the outcome in success plus the field values used; id is the rule id,
     * which on create is the freshly generated timestamp id.
     */
    public interface AttributeDialogListener {
        void onDeleted(boolean success, String id, String name, String typeId,
                       String value, boolean isDefaultSelect, boolean isAllowMultipleSelect, String coding);

        void onUpdated(boolean success, String id, String name, String typeId,
                       String value, boolean isDefaultSelect, boolean isAllowMultipleSelect, String coding);

        void onCreated(boolean success, String id, String name, String typeId,
                       String value, boolean isDefaultSelect, boolean isAllowMultipleSelect, String coding);
    }

    private TextView tvTitle;
    private EditText nameEdit;
    private EditText valueEdit;
    private View nameLayout;
    private View typeLayout;
    /**
     * Id of the chosen group as a string; null or empty makes readInput reject any save.
     */
    private String groupId;
    private View deleteButton;
    private AttributeDialogListener listener;
    private ArrayList<ProductAttributeGroupEntity> groups;
    private TextView groupText;
    /**
     * Picker labels, parallel to groupTypeIds by position; built only when bindAndShow runs with
     * genArrays and non-null groups.
     */
    private String[] groupTypeNames;
    private View groupLayout;
    private SpinnerDialog2 groupPicker;
    /**
     * The rule's own id as a string, "0" while a new rule is being entered.
     */
    private String productId;
    private String[] groupTypeIds;
    /**
     * Position in the group arrays of the chosen group, or -1 when none matched.
     */
    private int selectedIndex;
    private View codingLayout;
    private EditText codingEdit;
    private View createBottom; // 创建状态的底部部件外部容器
    private View updateBottom; // 修改状态的底部部件外部容器
    private ViewGroup attributeInfoLayout;
    /**
     * Every option row in its display order; refreshOptionViews relies on this order to reinsert
     * detached rows at the right slot.
     */
    private ArrayList<View> optionViews;
    /**
     * Created lazily on first delete and reused afterwards.
     */
    private ConfirmDialog deleteDialog;
    private boolean canEdit;
    private boolean canDelete;
    private boolean canCreate;
    private ViewGroup defaultSelectLayout;
    private IconFontToggleButton defaultSelectToggle;
    private ViewGroup allowMultipleLayout;
    private IconFontToggleButton allowMultipleToggle;

    /**
     * Looks up each row once, routes a tap on a row to its field through ToggleClickListener, and
     * records the rows in optionViews in display order.
     */
    public AttributeEditDialog(Activity activity, boolean canEdit, boolean canDelete, boolean canCreate) {
        super(activity, R.layout.pos_attribute_dialog);

        this.canEdit = canEdit;
        this.canDelete = canDelete;
        this.canCreate = canCreate;
        // Position at top
        setPositionTop();

        View parameterView = mView.findViewById(R.id.parameter);
        tvTitle = (TextView) parameterView.findViewById(R.id.title);
        attributeInfoLayout = (ViewGroup) parameterView.findViewById(R.id.attribute_info);

        optionViews = new ArrayList<>();

        nameLayout = attributeInfoLayout.findViewById(R.id.llAttributeName);
        nameEdit = (EditText) nameLayout.findViewById(R.id.etAttributeName);
        nameLayout.setOnClickListener(new ToggleClickListener(mActivity, nameEdit));
        optionViews.add(nameLayout);

        typeLayout = attributeInfoLayout.findViewById(R.id.llAttributeType);
        TextView typeText = (TextView) typeLayout.findViewById(R.id.tvAttributeType);
        valueEdit = (EditText) typeLayout.findViewById(R.id.etAttributeValue);
        typeLayout.setOnClickListener(new ToggleClickListener(mActivity, valueEdit));
        optionViews.add(typeLayout);

        groupLayout = attributeInfoLayout.findViewById(R.id.llAttributeGroup);
        groupText = (TextView) groupLayout.findViewById(R.id.tvAttributeGroup);
        // Focus moves to the title so the text fields lose it; a fresh picker is built on every
        // tap, preselected at selectedIndex, and nothing opens until the name array exists.
        groupLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            tvTitle.requestFocus();
            if (groupTypeNames != null) {
                groupPicker = new SpinnerDialog2<String>(mActivity, groupTypeNames, new AttributeDialogGroupPickerListener(AttributeEditDialog.this));
                groupPicker.setSelectedIndex(selectedIndex);
                groupPicker.show();
            }
        });
        optionViews.add(groupLayout);

        defaultSelectLayout = (ViewGroup) attributeInfoLayout.findViewById(R.id.llDefaultSelect);
        defaultSelectToggle = (IconFontToggleButton) defaultSelectLayout.findViewById(R.id.icDefaultSelect);
        defaultSelectLayout.setOnClickListener(new ToggleClickListener(mActivity, defaultSelectToggle));
        optionViews.add(defaultSelectLayout);

        allowMultipleLayout = (ViewGroup) attributeInfoLayout.findViewById(R.id.llAllowMultipleSelect);
        allowMultipleToggle = (IconFontToggleButton) allowMultipleLayout.findViewById(R.id.icAllowMultipleSelect);
        allowMultipleLayout.setOnClickListener(new ToggleClickListener(mActivity, allowMultipleToggle));
        optionViews.add(allowMultipleLayout);

        codingLayout = attributeInfoLayout.findViewById(R.id.llAttributeCoding);
        codingEdit = codingLayout.findViewById(R.id.etAttributeCoding);
        codingLayout.setOnClickListener(new ToggleClickListener(mActivity, codingEdit));
        optionViews.add(codingLayout);
        //---创建---
        createBottom = mView.findViewById(R.id.attribute_create_bottom);
        mView.findViewById(R.id.attribute_create_canal).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            cancel();
        });
        mView.findViewById(R.id.attribute_create_save).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            createAttribute(false);
        });
        // Saves and keeps the dialog open, ready for the next attribute.
        mView.findViewById(R.id.attribute_create_save_new).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            createAttribute(true);
        });
        //---修改---
        updateBottom = mView.findViewById(R.id.attribute_update_bottom);
        mView.findViewById(R.id.canal).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            cancel();
        });
        mView.findViewById(R.id.sure).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            updateAttribute();
        });

        deleteButton = updateBottom.findViewById(R.id.delete);
        // Permission is checked again on tap; without canDelete only a toast is shown.
        deleteButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            if (AttributeEditDialog.this.canDelete) {
                showDeleteDialog();
            } else {
                CommonUtil.showToastById(R.string.authorization_verification_return);
            }
        });
    }

    /**
     * Returns false, without calling the listener, when editing is not allowed, input is invalid
     * or groupId matches no loaded group; otherwise it saves, reports the outcome and closes the
     * dialog on success.
     */
    private boolean updateAttribute() {
        if (!canEdit) {
            CommonUtil.showToastById(R.string.authorization_verification_return);
            return false;
        }

        final String[] input = readInput();
        if (input == null) {
            return false;
        }
        final String name = input[0];
        final String value = input[1];
        // Index 2 of the input array repeats groupId, so only name, value and coding are taken
        // from it.
        final String coding = input[3];
        final boolean isDefaultSelect = defaultSelectToggle.isChecked();
        final boolean isAllowMultipleSelect = allowMultipleToggle.isChecked();

        // Matches by comparing groupId parsed to a long with each group's id; with no match the
        // save is abandoned without any message.
        final ProductAttributeGroupEntity group = CollectionUtils.find(groups, item -> StringUtils.toLong(groupId) == item.getGroupID());
        if (group == null) {
            return false;
        }
		ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        // The rule update and the clearing of other defaults share one transaction, so they are
        // meant to commit together.
        dao.beginTransaction();
        boolean ok = dao.updateAttribute(productId, name, groupId, value, isDefaultSelect, isAllowMultipleSelect, coding);
        if (ok && isDefaultSelect && !group.isMultipleSelect()) { // 本次操作，修改了默认选择；如果分组不支持多选；则需要取消之前的默认选择项
            dao.clearValues();
            ok = updateOtherRules(groupId, productId, dao);
        }
        // The transaction is marked successful only if every step returned true.
        if (ok) dao.setTransactionSuccessful();
        dao.endTransaction();

        // Notified on failure as well as success, with ok as the outcome.
        if (listener != null) {
            listener.onUpdated(ok, productId, name, groupId, value, isDefaultSelect, isAllowMultipleSelect, coding);
        }
        if (ok) {
            persistSelectedIndex();
            cancel();
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_updated);
        } else {
            // On failure the dialog stays open and the DAO's message is shown before the DAO is
            // closed.
            showError(dao.getErrorMessage());
        }
        dao.close();
        return ok;
    }

    /**
     * bindAndShow fills the fields and calls super.show() itself; this override only delegates.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    private ConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    deleteDialog.cancel();
                }

                @Override
                public void onConfirm() {
                    // Stores the picker index and closes the confirm prompt whatever the result;
                    // this dialog closes only when the delete succeeded.
                    boolean deleted = deleteAttribute();

                    persistSelectedIndex();
                    deleteDialog.cancel();
                    if (deleted) {
                        cancel();
                        ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_deleted);
                    }

                    if (listener != null) {
                        // Values are read from the fields at this moment, not from the bound
                        // entity.
                        listener.onDeleted(deleted, productId, nameEdit.getText().toString(),
                                groupId, valueEdit.getText().toString().trim(),
                                defaultSelectToggle.isChecked(), allowMultipleToggle.isChecked(), codingEdit.getText().toString().trim());
                    }
                }

                @Override
                public void onExtra() {

                }
            });
            deleteDialog.setLinkedMessage((CharSequence) mActivity.getString(R.string.pos_product_dialog_before_delete_taste_text));
        }
        return deleteDialog;
    }

    /**
     * Returns {name, value, groupId, coding}, or null after a toast. Name is trimmed and rejected
     * when empty or when it contains a single quote, for example "Chef's", with focus and keyboard
     * returned to it.
     */
    private String[] readInput() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0 || name.contains("'")) {
            if (name.length() == 0) {
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_attribute_name_not_null);
            } else {
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_name_error);
            }
            nameEdit.requestFocus();
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, nameEdit);
            return null;
        }
        String value = null;
        // Checked after the name, so a name error is reported first.
        if (groupId == null || groupId.length() == 0) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_attribute_group_please_select);
            return null;
        }
        // value stays null only when valueEdit has no parent view.
        if (valueEdit.getParent() != null) {
            value = valueEdit.getText().toString().trim();
        }
        String coding = codingEdit.getText().toString().trim();
        return new String[]{name, value, groupId, coding};
    }

    private void showDeleteDialog() {
        getDeleteDialog().show();
    }

    private void persistSelectedIndex() {
        PreferenceManager2 pName = new PreferenceManager2(mActivity);
        pName.setAttributeGroupIndex(selectedIndex);
        pName.close();
    }

    /**
     * Called from the picker with a position that must lie within the group arrays; it keeps the
     * index, id and label in step.
     */
    public void selectGroup(int position) {
        this.selectedIndex = position;
        this.groupId = groupTypeIds[position];
        this.groupText.setText(groupTypeNames[position]);
    }

    /**
     * New rules use canCreate and existing ones use canEdit; for example, canCreate true and
     * canEdit false leaves a new form editable but locks an existing one.
     */
    private void setFieldsEnabled(boolean isNew) {
        boolean enabled = isNew ? canCreate : canEdit;
        nameEdit.setEnabled(enabled);
        valueEdit.setEnabled(enabled);
        defaultSelectToggle.setEnabled(enabled);
        allowMultipleToggle.setEnabled(enabled);
        groupText.setEnabled(enabled);
        codingEdit.setEnabled(enabled);
        groupLayout.setEnabled(enabled);
    }

    /**
     * productId must parse as a long, or Long.parseLong throws NumberFormatException; the DAO
     * result decides which toast appears and is returned.
     */
    protected boolean deleteAttribute() {
        long id = Long.parseLong(productId);
		ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        boolean ok = dao.deleteSpec(id + "");
        if (ok) {
            ToastUtils.INSTANCE.showResource(R.string.pos_product_deleted);
        } else {
            ToastUtils.INSTANCE.showResource(R.string.pos_product_batch_fail);
        }
        dao.close();
        return ok;
    }

    public void setListener(AttributeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the group's rules through a separate DAO that is closed before the loop. Each other
     * rule that is marked default is then rewritten through the transactional dao with default set
     * to false, and the method stops at the first failed write. Example: rules 5 and 7 are default
     * and rule 9 is being saved as default, so 5 and 7 are rewritten and 9 is skipped.
     */
    private boolean updateOtherRules(String typeId, String exceptRuleId, ProductAttributeRuleDao dao) {
        ProductAttributeRuleDao dao2 = new ProductAttributeRuleDao(RootApplication.getInstance2());
        ArrayList<ProductAttributeRuleEntity> rules = dao2.listRulesForEdit(typeId, "", (HashMap<Long, ProductAttributeRuleEntity>) null);
        dao2.close();
        for (ProductAttributeRuleEntity rule : rules) {
            // 跳过当前规则
            if (rule.id == StringUtils.toLong(exceptRuleId)) {
                continue;
            }
            if (rule.isDefaultSelect) {
                boolean ok = dao.updateAttribute(rule.id + "", rule.name, rule.groupTypeID + "", rule.value + "", false, rule.isAllowMultipleSelect, rule.coding);
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the message and selects the name text with the keyboard up, so the user can correct
     * it.
     */
    private void showError(String error) {
        ToastUtils.INSTANCE.show3(mActivity, error);
        CommonUtil.focusAndSelect(nameEdit);
        SoftInputUtils.INSTANCE.showSoftInput(mActivity, nameEdit);
    }

    /**
     * showInputSoft true means save and add another: on success name and value are cleared while
     * group, toggles and coding stay as they are; otherwise the dialog closes.
     */
    private boolean createAttribute(boolean showInputSoft) {
        final String[] input = readInput();
        if (input == null) {
            return false;
        }
        final String name = input[0];
        final String value = input[1];
        final String coding = input[3];
        // The new rule id is the current time in milliseconds, written as a decimal string.
        final String id = System.currentTimeMillis() + "";
        final boolean isDefaultSelect = defaultSelectToggle.isChecked();
        final boolean isAllowMultipleSelect = allowMultipleToggle.isChecked();

        final ProductAttributeGroupEntity group = com.ixsalia.util.helpers.CollectionUtils.find(groups, item -> com.ixsalia.util.StringUtils.toLong(groupId) == item.getGroupID());
        if (group == null) {
            return false;
        }
		ProductAttributeRuleDao dao = new ProductAttributeRuleDao(mActivity);
        dao.beginTransaction();
        // The toggles are read again here, giving the same values captured just above.
        boolean ok = dao.addAttribute(id, name, groupId, value, defaultSelectToggle.isChecked(), allowMultipleToggle.isChecked(), coding);
        if (ok && isDefaultSelect && !group.isMultipleSelect()) { // 本次操作，添加了一个默认选择项；如果分组不支持多选；则需要取消之前的默认选择项
            dao.clearValues();
            ok = updateOtherRules(groupId, id, dao);
        }
        if (ok) dao.setTransactionSuccessful();
        dao.endTransaction();

        if (listener != null) {
            listener.onCreated(ok, id, name, groupId, value, isDefaultSelect, isAllowMultipleSelect, coding);
        }
        if (ok) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_created);
            persistSelectedIndex();
            if (showInputSoft) {
                nameEdit.setText("");
                valueEdit.setText("");
                nameEdit.requestFocus();
                SoftInputUtils.INSTANCE.showSoftInput(mActivity, nameEdit);
            } else {
                cancel();
            }
        } else {
            showError(dao.getErrorMessage());
        }
        dao.close();
        return ok;
    }

    /**
     * 填充对话框中 Item 并显示对话框
     *
     * @param model     要显示的属性
     * @param groupId   属性所属分组 typeId
     * @param groupName 属性所属分组 name
     * @param groups    所有可用分组
     * @param genArrays 是否需要生成 typeGroup id&name 值
     */
    public void bindAndShow(ProductAttributeRuleEntity model, String groupId, String groupName, ArrayList<ProductAttributeGroupEntity> groups, boolean genArrays) {
        // Name and group rows go first; type, default, multiple and coding are appended further
        // down, so all six rows end up listed.
        ArrayList<View> optionsToShow = new ArrayList<>();
        optionsToShow.add(nameLayout);
        optionsToShow.add(groupLayout);

        PreferenceManager2 pName = new PreferenceManager2(mActivity);
        selectedIndex = pName.getAttributeGroupIndex();
        pName.close();

        this.groups = groups;
        this.productId = model.id + "";

        // 如果属性的Id是0表示要添加新属性，否则为更新
        nameEdit.setText(model.name);
        // An id of 0 selects create mode; any other id selects update mode.
        final boolean isNew = model.id == 0;
        if (isNew) {
            tvTitle.setText(R.string.pos_product_attribute_add);
            createBottom.setVisibility(View.VISIBLE);
            updateBottom.setVisibility(View.GONE);
            nameEdit.requestFocus();
        } else {
            tvTitle.setText(R.string.pos_product_attribute_update);
            createBottom.setVisibility(View.GONE);
            updateBottom.setVisibility(View.VISIBLE);
            // In update mode focus leaves any field and the title becomes focusable, so no text
            // field starts focused.
            View focusedChild = getCurrentFocus();
            if (focusedChild != null) {
                focusedChild.clearFocus();
            }
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);
        }

        this.groupId = groupId;
        // A null group shows the placeholder label instead of a name.
        if (this.groupId == null) {
            groupText.setText(R.string.pos_product_please_select);
        } else {
            groupText.setText(groupName);
        }

        // Recomputed by matching groupId against the built ids: groupId "12" with ids ["10", "12"]
        // gives 1. It stays -1 when nothing matches or when the arrays are not rebuilt.
        selectedIndex = -1;
        // With genArrays false, arrays from an earlier call are kept as they were.
        if (groups != null && genArrays) {
            groupTypeNames = new String[groups.size()];
            groupTypeIds = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                ProductAttributeGroupEntity group = groups.get(i);
                groupTypeNames[i] = group.getGroupName();
                String id = group.getGroupID() + "";
                groupTypeIds[i] = id;
                if (id.equals(groupId)) {
                    selectedIndex = i;
                }
            }
        }

        if (model.id > 0 && canDelete) { // 已有属性且有删除权限时才显示
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        optionsToShow.add(typeLayout);
        defaultSelectToggle.setChecked(model.isDefaultSelect);
        optionsToShow.add(defaultSelectLayout);

        allowMultipleToggle.setChecked(model.isAllowMultipleSelect);
        optionsToShow.add(allowMultipleLayout);

        codingEdit.setText(model.coding);
        optionsToShow.add(codingLayout);

        valueEdit.setText(model.value + "");

        // 禁止编辑；那么全部不允许编辑
        setFieldsEnabled(isNew);

        // Rows are attached before super.show() so the dialog appears with its final layout.
        refreshOptionViews(optionsToShow);
        super.show();
    }

    /**
     * Walks optionViews in order while index counts the shown rows passed so far, so a detached
     * row is inserted right after the shown rows before it. Example: A attached, B detached, C
     * attached, all to show: A moves index to 1, B is added at 1, and C moves index to 3.
     */
    private void refreshOptionViews(ArrayList<View> optionsToShow) {
        int index = 0;
        for (View childView : optionViews) {
            ViewParent parent = childView.getParent();
            boolean hasParent = parent != null;
            boolean inShowing = optionsToShow.contains(childView);
            if (hasParent && inShowing) {// should show and shown
                index++;
                continue;
            } else if (hasParent) {// shown now hide
                ((ViewGroup) parent).removeView(childView);
            } else if (inShowing) {// hide now show
                attributeInfoLayout.addView(childView, index);
                index++;
            }
        }
    }
}
