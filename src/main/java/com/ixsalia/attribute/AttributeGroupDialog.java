/*
 * Runs a dialog for creating or editing a product attribute group, covering its name, its
 * mandatory and multiple-select toggles, and the product types linked to it. showForGroup loads
 * the group and fills selectedTypes and originalTypes from the types whose comma-separated group
 * ID lists contain it. The type picker flips each type's select flag through toggleSelect, and
 * when the picker closes those flags are read back into selectedTypes. Saving checks the name, may
 * ask whether existing products should change too, then runs persistGroup on an IO thread inside
 * an attribute-group transaction and reports to AttributeGroupListener on the main thread.
 * Deleting first checks for attribute rules that use the group. A successful update or delete also
 * starts a background upload of the "t_string" table.
 */
package com.ixsalia.attribute;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.DbQueryHelper;
import com.ixsalia.db.bpartnercharge.AttributeGroupDao;
import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductTypeEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.infrastructure.R;
import com.ixsalia.product.models.ProductModel;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.logger.LogReporter;
import com.ixsalia.util.log.Logger2;

import app.pay.sync.core.SyncTask;
import app.pay.sync.record.SyncRecordHelper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AttributeGroupDialog extends BaseDialog {

    private Activity activity;
    /**
     * Gates saving an existing group, and sets whether the fields are enabled when the group
     * already exists.
     */
    private boolean canEdit;
    private boolean canDelete;
    /**
     * Sets whether the fields are enabled when the dialog opens for a new group (groupId 0).
     */
    private boolean enabledOnNew;
    private AttributeGroupListener listener;

    private EditText nameInput;
    private ViewGroup mandatoryLayout;
    private IconFontToggleButton mandatoryToggle;
    private ViewGroup multipleLayout;
    private IconFontToggleButton multipleToggle;
    private View typeLayout;
    private TextView typeText;
    private View deleteButton;
    private ArrayList<ProductTypeEntity> productTypes;
    /**
     * 0 means a new group; set only by showForGroup, and it picks the create or update branch in
     * every save path.
     */
    private long groupId;
    /**
     * Set by persistGroup to the ID it gave a newly created group; save's callback parses it back
     * to build the entity passed to onCreated.
     */
    private String newGroupId;
    /**
     * Copied from the shown entity and passed through unchanged into every saved entity.
     */
    private long attributeType;
    /**
     * Type ID to type for the current picker choice; showTypeSelector replaces it each time the
     * picker is dismissed.
     */
    private HashMap<Long, ProductTypeEntity> selectedTypes;
    /**
     * Types linked when the group was loaded; on update, persistGroup removes the kept ones from
     * this map, so afterwards it holds only the deselected types.
     */
    private HashMap<Long, ProductTypeEntity> originalTypes;
    /**
     * Built once on first use by getDeleteDialog and reused after that.
     */
    private ConfirmDialog deleteDialog;


    /**
     * Each callback receives a success or confirm flag, so listeners hear about failures as well
     * as successes.
     */
    public interface AttributeGroupListener {
        void onCreated(boolean success, ProductAttributeGroupEntity entity);
        void onUpdated(boolean success, ProductAttributeGroupEntity entity);
        void onDeleted(boolean confirm, String groupId, String groupName);
    }

    /**
     * Binds the views and wires clicks. No group data is loaded here; groupId and the type maps
     * are filled only by showForGroup.
     */
    public AttributeGroupDialog(Activity context, boolean canEdit, boolean canDelete, boolean enabledOnNew) {
        super(context, R.layout.pos_attribute_group_dialog);
        this.canEdit = canEdit;
        this.canDelete = canDelete;
        this.enabledOnNew = enabledOnNew;
        this.activity = context;
        setPositionTop();

        tvTitle = mView.findViewById(R.id.title);

        ViewGroup attributeGroupInfoLayout = mView.findViewById(R.id.attributeGroupInfo);

        View nameLayout = attributeGroupInfoLayout.findViewById(R.id.llAttributeGroupName);
        nameInput = nameLayout.findViewById(R.id.etAttributeGroupName);
        nameLayout.setOnClickListener(new ToggleClickListener(this.activity, nameInput));

        mandatoryLayout = attributeGroupInfoLayout.findViewById(R.id.llMandatorySelect);
        mandatoryToggle = mandatoryLayout.findViewById(R.id.icMandatorySelect);
        mandatoryLayout.setOnClickListener(new ToggleClickListener(this.activity, mandatoryToggle));

        multipleLayout = attributeGroupInfoLayout.findViewById(R.id.llMultipleSelect);
        multipleToggle = multipleLayout.findViewById(R.id.icMultipleSelect);
        multipleLayout.setOnClickListener(new ToggleClickListener(this.activity, multipleToggle));

        typeLayout = attributeGroupInfoLayout.findViewById(R.id.product_type_l);
        typeText = typeLayout.findViewById(R.id.type);
        typeLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            // Moves focus to the title before the picker opens, so the name field no longer holds
            // it.
            tvTitle.requestFocus();
            showTypeSelector();
        });

        deleteButton = mView.findViewById(R.id.delete);

        mView.findViewById(R.id.canal).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            cancel();
        });

        mView.findViewById(R.id.sure).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            confirmSave();
        });

        deleteButton.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);

            confirmDelete();
        });
    }


    /**
     * Decides whether to ask about updating existing products. There is no prompt for a new group
     * with no types, or when the chosen types match the loaded ones. For example, editing a group
     * loaded with types {A} and saved with {A} saves at once with updateProducts false; changing
     * to {A, B} shows the prompt.
     */
    private void confirmSave() {
        if (CommonUtil.isBusy(activity)) {
            return;
        }
        // Only existing groups need edit rights here; a new group passes even when canEdit is
        // false.
        if (groupId > 0 && !canEdit) {
            CommonUtil.showMessage(R.string.authorization_verification_return);
            return;
        }
        // 是否需要弹提示
        boolean showTip = true;
        // 没有类型,保存
        if (groupId == 0 && (selectedTypes == null || selectedTypes.isEmpty())) {
            showTip = false;
        }
        // 类型没修改
        if (selectedTypes != null && originalTypes != null && originalTypes.isEmpty() && selectedTypes.isEmpty()) {
            showTip = false;
        } else if (selectedTypes != null && originalTypes != null && selectedTypes.equals(originalTypes)) {
            showTip = false;
        }
        // 不需要提示，直接保存
        if (!showTip) {
            save(false);
            return;
        }
        // 显示提示，提示是否同步到商品
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                save(true);
            }

            @Override
            public void onConfirm() {
                save(false);
            }

            @Override
            public void onExtra() {

            }
        });
        confirmDialog.setTitle(getContext().getString(R.string.lqj_exit_all));
        confirmDialog.centerMessage();
        confirmDialog.setLinkedMessage((CharSequence) getContext().getString(R.string.update_existing_products_under_the_category));
        confirmDialog.getPrimaryButton().setText(getContext().getString(R.string.pos_no_title));
        confirmDialog.getRightButton().setText(getContext().getString(R.string.pos_yes_title));
        confirmDialog.show();
    }

    /**
     * showPrompt is passed to persistGroup as its updateProducts flag. The name is trimmed before
     * the checks, so whitespace alone counts as empty; a name containing a single quote is also
     * rejected.
     */
    private void save(boolean showPrompt) {
        String name = nameInput.getText().toString().trim();
        if (name.length() == 0 || name.contains("'")) {
            if (name.length() == 0) {
                ToastUtils.INSTANCE.showResource(activity, R.string.pos_product_not_null);
            } else {
                ToastUtils.INSTANCE.showResource(activity, R.string.pos_product_name_error);
            }
            nameInput.requestFocus();
            SoftInputUtils.INSTANCE.showSoftInput(activity, getCurrentFocus());
            return;
        }
        // persistGroup runs on the IO scheduler and the result is handled on the main thread.
        // pair.first is the success flag and pair.second the message.
        Single.fromCallable(() -> persistGroup(showPrompt, name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (pair.first) {
                        cancel();
                        // groupId stays 0 after a create, because persistGroup keeps the new ID
                        // only in newGroupId. This test therefore tells create from update, and
                        // only an update starts the sync.
                        if (groupId == 0) {
                            ToastUtils.INSTANCE.showResource(activity, R.string.pos_product_created);
                        } else {
                            notifySync();
                            ToastUtils.INSTANCE.showResource(activity, R.string.pos_product_updated);
                        }
                    } else {
                        // pair.second is shown only on failure; on success the toast text comes
                        // from resources instead.
                        ToastUtils.INSTANCE.show3(activity, (CharSequence) pair.second);
                        CommonUtil.moveCursorToEnd(nameInput);
                    }
                    // The listener is told on both success and failure, with an entity built from
                    // the current inputs rather than from the database.
                    AttributeGroupListener listener = AttributeGroupDialog.this.listener;
                    if (listener != null) {
                        if (groupId == 0) {
                            listener.onCreated(pair.first, new ProductAttributeGroupEntity(StringUtils.toLong(newGroupId), name, attributeType, mandatoryToggle.isChecked(), multipleToggle.isChecked()));
                        } else {
                            listener.onUpdated(pair.first, new ProductAttributeGroupEntity(groupId, name, attributeType, mandatoryToggle.isChecked(), multipleToggle.isChecked()));
                        }
                    }
                });
    }

    private void setFieldsEnabled(boolean newGroup) {
        // New groups take enabledOnNew and existing groups take canEdit. This runs after
        // showForGroup's own setEnabled call and overrides it.
        boolean enabled = newGroup ? enabledOnNew : canEdit;
        nameInput.setEnabled(enabled);
        mandatoryToggle.setEnabled(enabled);
        multipleToggle.setEnabled(enabled);
        typeLayout.setEnabled(enabled);
    }

    private void loadProductTypes() {
        // 所属类型
        ProductTypeDao productTypeDao = new ProductTypeDao(getContext());
        // The loaded list is kept as the picker's backing list; its order defines the index that
        // toggleSelect receives.
        productTypes = productTypeDao.loadProductTypes(true, false);
        productTypeDao.close();
        HashMap<Long, ProductTypeEntity> selected = new HashMap<>();
        HashMap<Long, ProductTypeEntity> original = new HashMap<>();
        // A new group (groupId 0) gets two empty maps, so no type starts selected.
        if (groupId > 0 && productTypes != null && !productTypes.isEmpty()) {
            for (ProductTypeEntity type : productTypes) {
                // A type counts as linked when its comma-separated group ID string holds this
                // group's ID as a whole entry.
                if (!StringUtils.isBlank(type.getAttributeGroupIDs()) && CommonUtil.containsWithComma(type.getAttributeGroupIDs(), groupId + "")) {
                    selected.put(type.ID, type);
                    original.put(type.ID, type);
                }
            }
        }
        // Two separate maps, so that persistGroup can remove entries from originalTypes without
        // changing selectedTypes.
        selectedTypes = selected;
        originalTypes = original;
        StringBuilder typesText = new StringBuilder();
        if (productTypes != null) {
            for (ProductTypeEntity type : productTypes) {
                if (selectedTypes != null && selectedTypes.containsKey(type.ID)) {
                    CommonUtil.appendText(typesText, "" + type.name);
                    // The select flags are the working state the picker edits; they start out
                    // matching selectedTypes.
                    type.setSelect(true);
                } else {
                    type.setSelect(false);
                }
            }
        }
        typeText.setText(typesText);
    }

    /**
     * Names are added in productTypes order, so picker row i is productTypes element i. Before the
     * picker opens, each flag is reset from selectedTypes, so flips from a previous picker session
     * are discarded.
     */
    private void showTypeSelector() {
        ArrayList<String> names = new ArrayList<>();
        HashMap<String, Integer> checked = new HashMap<>();
        if (productTypes != null) {
            for (ProductTypeEntity type : productTypes) {
                names.add(type.name);
                if (selectedTypes != null && selectedTypes.containsKey(type.ID)) {
                    // The checked map is keyed by type name with value 1 and marks the rows that
                    // start ticked.
                    checked.put(type.name, 1);
                    type.setSelect(true);
                } else {
                    type.setSelect(false);
                }
            }
        }
        SpinnerDialog2<String> typeDialog = new SpinnerDialog2<>(
                activity,
                names.toArray(new String[0]),
                new ProductTypeSelectListener(this),
                false,
                true,
                checked);
        // Runs on every dismissal and rebuilds selectedTypes from the flags. For example, with
        // flags A on, B off and C on, selectedTypes becomes {A, C} and the label lists A then C.
        typeDialog.setOnDismissListener(dialog -> {
            HashMap<Long, ProductTypeEntity> selected = new HashMap<>();
            StringBuilder typesText = new StringBuilder();
            for (ProductTypeEntity type : productTypes) {
                if (type.isSelect()) {
                    selected.put(type.ID, type);
                    CommonUtil.appendText(typesText, "" + type.name);
                }
            }
            selectedTypes = selected;
            typeText.setText(typesText.toString());
        });
        typeDialog.show();
    }

    /**
     * i is a row index from the picker, and it maps straight onto productTypes because both share
     * the same order.
     */
    public void toggleSelect(int i) {
        ProductTypeEntity type = productTypes.get(i);
        type.setSelect(!type.isSelect());
    }

    /**
     * Runs on the IO thread. Every write happens between beginTransaction and endTransaction on
     * attributeGroupDao. Each loop stops at the first false result, and that result decides
     * whether the transaction is marked successful.
     */
    protected Pair<Boolean, String> persistGroup(boolean updateProducts, String name) {
        AttributeGroupDao attributeGroupDao = new AttributeGroupDao(activity);
        ProductTypeDao productTypeDao = new ProductTypeDao(activity);
        ChargeRecordDb dbProduct = new ChargeRecordDb(activity);
        ProductModel dbProductModel = new ProductModel(activity);
        String message = null;
        boolean result = false;
        attributeGroupDao.beginTransaction();
        if (groupId == 0) {
            // The new group's ID is the current time in milliseconds.
            long id = System.currentTimeMillis();
            result = attributeGroupDao.addGroup(
                    new ProductAttributeGroupEntity(
                            id,
                            name,
                            attributeType,
                            mandatoryToggle.isChecked(),
                            multipleToggle.isChecked()));
            newGroupId = id + "";
            if (result && selectedTypes != null) {
                // 保存到类型
                for (Map.Entry<Long, ProductTypeEntity> productTypeEntry : selectedTypes.entrySet()) {
                    if (!result) {
                        break;
                    }
                    ProductTypeEntity productType = productTypeEntry.getValue();
                    String oldGroupIds = productType.getAttributeGroupIDs();
                    if (StringUtils.isBlank(oldGroupIds)) {
                        result = productTypeDao.updateAttributeGroupIds(productType.ID, id + "");
                    } else {
                        result = productTypeDao.updateAttributeGroupIds(productType.ID, oldGroupIds + "," + id);
                    }
                }
            }
            // Only when the user chose to update products: for each selected type, queries its
            // products with the default filter and appends the new ID to each product's group list
            // in the same way.
            if (updateProducts && result && selectedTypes != null) {
                // 保存到商品
                for (Map.Entry<Long, ProductTypeEntity> productTypeEntry : selectedTypes.entrySet()) {
                    if (!result) {
                        break;
                    }
                    ArrayList<ProductEntity> productList = dbProduct.queryProductsByType(productTypeEntry.getValue().ID, DbQueryHelper.AppConfig.getDefaultFilter());
                    if (productList != null && !productList.isEmpty()) {
                        for (ProductEntity product : productList) {
                            if (!result) {
                                break;
                            }
                            String oldGroupIds = product.getAttributeGroupID();
                            if (StringUtils.isBlank(oldGroupIds)) {
                                result = dbProductModel.updateAttributeGroupId(product.getID() + "", id + "");
                            } else {
                                result = dbProductModel.updateAttributeGroupId(product.getID() + "", oldGroupIds + "," + id);
                            }
                        }
                    }
                }
            }
            // Logs the new group ID for debugging.
            CommonUtil.logDebug((Object) ("新建属性组ID：" + newGroupId));
        } else {
            // Each of the three update phases catches its own exceptions and sets result to false,
            // so the later phases are skipped.
            try {
                result = attributeGroupDao.updateGroup(
                        new ProductAttributeGroupEntity(
                                groupId,
                                name,
                                attributeType,
                                mandatoryToggle.isChecked(),
                                multipleToggle.isChecked()));
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            try {
                if (result && selectedTypes != null) {
                    // 保存到类型
                    for (Map.Entry<Long, ProductTypeEntity> productTypeEntry : selectedTypes.entrySet()) {
                        if (!result) {
                            break;
                        }
                        ProductTypeEntity productType = productTypeEntry.getValue();
                        // Types that were linked before and are still selected are skipped and
                        // removed from originalTypes. For example, originalTypes {A, B} and
                        // selectedTypes {B, C} give C the ID appended, and originalTypes ends as
                        // {A}.
                        if (originalTypes.containsKey(productType.ID)) {
                            originalTypes.remove(productType.ID);
                            // 已有数据不需修改
                            continue;
                        }
                        String oldGroupIds = productType.getAttributeGroupIDs();
                        if (StringUtils.isBlank(oldGroupIds)) {
                            result = productTypeDao.updateAttributeGroupIds(productType.ID, groupId + "");
                        } else {
                            // The whole-entry check stops a second copy of the ID being appended.
                            if (!CommonUtil.containsWithComma(oldGroupIds, groupId + ""))
                                result = productTypeDao.updateAttributeGroupIds(productType.ID, oldGroupIds + "," + groupId);
                        }
                    }
                }
                // originalTypes ^ selectedTypes： 原有，删除
                if (result && originalTypes != null) {
                    // Only the deselected types remain here, and withoutGroupId strips the ID from
                    // their lists.
                    for (Map.Entry<Long, ProductTypeEntity> productTypeEntry :originalTypes.entrySet()) {
                        if (!result) {
                            break;
                        }
                        ProductTypeEntity productType = productTypeEntry.getValue();
                        String oldGroupIds = productType.getAttributeGroupIDs();
                        if (StringUtils.isBlank(oldGroupIds)) {
                            // 原有一定有值
                        } else {
                            if (CommonUtil.containsWithComma(oldGroupIds, groupId + ""))
                                result = productTypeDao.updateAttributeGroupIds(productType.ID, withoutGroupId(oldGroupIds));
                            // 不包含，不用删
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            try {
                // 保存到商品
                if (updateProducts && result) {
                    if (selectedTypes != null) {
                        for (Map.Entry<Long, ProductTypeEntity> productTypeEntry : selectedTypes.entrySet()) {
                            if (!result) {
                                break;
                            }
                            ArrayList<ProductEntity> productList = dbProduct.queryProductsByType(productTypeEntry.getValue().ID, DbQueryHelper.AppConfig.getDefaultFilter());
                            if (productList != null && !productList.isEmpty()) {
                                for (ProductEntity product : productList) {
                                    if (!result) {
                                        break;
                                    }
                                    String oldGroupIds = product.getAttributeGroupID();
                                    if (StringUtils.isBlank(oldGroupIds)) {
                                        result = dbProductModel.updateAttributeGroupId(product.getID() + "", groupId + "");
                                    } else {
                                        if (!CommonUtil.containsWithComma(oldGroupIds, groupId + ""))
                                            result = dbProductModel.updateAttributeGroupId(product.getID() + "", oldGroupIds + "," + groupId);
                                    }
                                }
                            }
                        }
                    }
                    if (result && originalTypes != null && !originalTypes.isEmpty()) {
                        for (Map.Entry<Long, ProductTypeEntity> productTypeEntry : originalTypes.entrySet()) {
                            if (!result) {
                                break;
                            }
                            ArrayList<ProductEntity> productList = dbProduct.queryProductsByType(productTypeEntry.getValue().ID, DbQueryHelper.AppConfig.getDefaultFilter());
                            if (productList != null && !productList.isEmpty()) {
                                for (ProductEntity product : productList) {
                                    if (!result) {
                                        break;
                                    }
                                    String oldGroupIds = product.getAttributeGroupID();
                                    if (StringUtils.isBlank(oldGroupIds)) {
                                        // 无值，无需修改
                                    } else {
                                        if (CommonUtil.containsWithComma(oldGroupIds, groupId + ""))
                                            result = dbProductModel.updateAttributeGroupId(product.getID() + "", withoutGroupId(oldGroupIds));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        // The transaction is marked successful only when every step succeeded; endTransaction runs
        // on both paths. On failure the message comes from attributeGroupDao.
        if (result) {
            attributeGroupDao.setTransactionSuccessful();
            cancel();
            message = groupId == 0 ? RootApplication.getInstance2().getString(R.string.pos_product_created) :  RootApplication.getInstance2().getString(R.string.pos_product_updated);
        } else {
            message = attributeGroupDao.getResultMessage();
        }
        attributeGroupDao.endTransaction();
        productTypeDao.close();
        attributeGroupDao.close();
        return Pair.create(result, message);
    }

    /**
     * Runs on the calling thread. The delete confirmation appears only when
     * ProductAttributeRuleDao reports no rules using this group's ID; otherwise a toast explains
     * the group still has children.
     */
    protected void confirmDelete() {
        ProductAttributeRuleDao productAttributeRuleDao = new ProductAttributeRuleDao(activity);
        boolean existsInIds = productAttributeRuleDao.existsInIds("" + groupId);
        productAttributeRuleDao.close();
        if (existsInIds) {
            ToastUtils.INSTANCE.showResource(activity,R.string.pos_attribute_group_dialog_delete_has_child);
        } else {
            getDeleteDialog().show();
        }
    }

    /**
     * Called from the delete confirmation and runs on the caller's thread. The DAO is closed on
     * both the success and failure paths. Any exception is printed and the method returns false
     * unless result was already set.
     */
    protected boolean deleteGroup() {
        boolean result = false;
        try {
            AttributeGroupDao attributeGroupDao = new AttributeGroupDao(activity);
            try {
                result = attributeGroupDao.deleteGroup(groupId);
                if (result) {
                    notifySync();
                    cancel();
                    ToastUtils.INSTANCE.showResource(activity, R.string.pos_product_deleted);
                } else {
                    ToastUtils.INSTANCE.show3(activity,attributeGroupDao.getResultMessage());
                }
            } catch (Throwable t) {
                try {
                    attributeGroupDao.close();
                } catch (Throwable ignored) {
                }
                throw t;
            }
            attributeGroupDao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private ConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    // In this dialog the onCancel callback is the one that deletes; onConfirm only
                    // closes it. The listener gets the outcome, the ID as a string and the name
                    // currently in the input.
                    boolean success = deleteGroup();
                    deleteDialog.cancel();
                    if (listener != null) {
                        listener.onDeleted(success, groupId + "", nameInput.getText().toString());
                    }
                }

                @Override
                public void onConfirm() {
                    deleteDialog.cancel();
                }

                @Override
                public void onExtra() {
                }
            });
            deleteDialog.setLinkedMessage((CharSequence) activity.getString(R.string.pos_product_dialog_before_delete_type_text));
        }
        return deleteDialog;
    }


    private void notifySync() {
        uploadChanges();
    }


    /**
     * A one-off background task: onPreExecute creates the SyncTask and adds a finish hook, and
     * doInBackground runs a full sync. Its result is only logged and never reaches the dialog or
     * the listener.
     */
    private void uploadChanges() {
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
                    SyncTask conn = null;

                    @Override
                    protected void onPreExecute() {

                        conn = new SyncTask(RootApplication.getInstance2());
                        // 查看未同步记录
                        conn.setOnFinished(() -> SyncRecordHelper.queryMissedRecords(RootApplication.getDbHelper().getDatabase(), Schedulers.io())
                                .filter((Predicate<Map<String, Set<String>>>) v -> SyncRecordHelper.countRecords(v).intValue() != 0)
                                .subscribe(v -> LogReporter.reportMessageForced(v.toString(), "SYNC_MISSED_RECORD", true), Throwable::printStackTrace));
                    }

                    @Override
                    protected Void doInBackground(Void... unused) {
                        conn.getOptions().setFullSync(true);
                        // Adds the "t_string" table with 0 and the current time as the range
                        // arguments.
                        conn.addTable(true, "t_string", 0, System.currentTimeMillis());
                        boolean result = conn.execute();
                        conn.close();
                        Logger2.INSTANCE.log("ContentValues", " 修改类型后实时上传t_string success=" + result);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }

                };
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(AttributeGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Plain show() loads nothing; showForGroup is the entry point that fills the state first and
     * then calls super.show().
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    public void showForGroup(ProductAttributeGroupEntity attributeGroupEntity) {
        // groupId must be set before loadProductTypes, because that method reads it to find the
        // linked types.
        groupId = attributeGroupEntity.getGroupID();
        loadProductTypes();
        attributeType = attributeGroupEntity.getAttributeType();
        nameInput.setText(attributeGroupEntity.getGroupName());
        boolean newGroup = groupId == 0;
        if (newGroup) {
            tvTitle.setText(R.string.pos_attribute_group_title_add);
            deleteButton.setVisibility(View.GONE);
            nameInput.requestFocus();
            nameInput.setEnabled(true);
        } else {
            tvTitle.setText(R.string.pos_product_type_title_update);
            // The delete button is hidden for the default group or when canDelete is false; it is
            // also hidden for a new group.
            if (CommonUtil.isDefaultGroup(groupId) || !canDelete) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                CommonUtil.moveCursorToEnd(nameInput);
            }
        }
        setFieldsEnabled(newGroup);
        multipleToggle.setChecked(attributeGroupEntity.isMultipleSelect());
        mandatoryToggle.setChecked(attributeGroupEntity.isMandatorySelect());
        super.show();
    }

    /**
     * groupIds without this group's ID, removed as a whole entry with one separator. For example,
     * "17,42" becomes "17" for group 42.
     */
    private String withoutGroupId(String groupIds) {
        // Wrapping the list in commas lets the first and last entries match as whole entries, and
        // the regex then trims the outer commas. For group 42, "142,42" becomes ",142,42,", then
        // ",142,", then "142"; "42" alone ends as an empty string.
        return ("," + groupIds + ",").replace("," + groupId + ",", ",").replaceAll("^,|,$", "");
    }
}
