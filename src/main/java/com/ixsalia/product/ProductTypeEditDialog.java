/*
 * A dialog for adding, editing and deleting product types (categories), with fields for a name, an
 * optional second name, a stock switch, an "upper" switch, a hot-sale rule and attribute groups.
 * Callers open it through showEditor, showEditorWithHotSale or showEditorForAttribute, which set
 * permissions, typeId and the visible rows before showing; the confirm button then calls create()
 * when typeId is null and update() otherwise. Each write runs on the io scheduler: it opens a
 * ProductTypeDao transaction, writes locally, sends a sync request through DbSyncHelper, and marks
 * the transaction successful only when that request succeeds. The result returns on the main
 * thread to show a toast and notify TypeSaveListener. Attribute groups are loaded from
 * ProductAttributeRuleDao into groups, and their select flags and the groupIds string are shared
 * by loadGroups, the group picker and the writes.
 */
package com.ixsalia.product;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.bpartnercharge.ProductTypeDao;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.LoadingDialog;
import com.ixsalia.ui.dialog.SpinnerDialog2;
import com.ixsalia.ui.togglebutton.IconFontToggleButton;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.NetworkUtils;
import com.ixsalia.util.ToggleClickListener;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.StringUtils;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.network.model.LqkDataResponse;
import com.ixsalia.util.network.model.LqkResponse;

import app.theme.ThemeHelper;

import app.jaldevia.TrackLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance is reused across shows. Each showEditor variant resets the permission flags,
 * typeId, typeCode and group selection before calling super.show(), so state from an earlier
 * session does not carry into these fields.
 */
public class ProductTypeEditDialog extends BaseDialog {

    private EditText nameEdit;
    // 副名称输入框
    @Nullable
    private EditText name2Edit;
    /**
     * Passed unchanged into every DAO write. A value that parses to 92 selects the layout with the
     * upper row and without the stock row.
     */
    private String typeCode;
    /**
     * May be null; every result consumer checks it before calling, and it is notified whether the
     * write succeeded or failed.
     */
    private TypeSaveListener callback;
    private View deleteButton;
    //是否能新增
    private boolean canAdd;
    //是否能修改
    private boolean canUpdate;
    //是否能删除
    private boolean canDelete;

    /**
     * A null typeId means the dialog is in add mode. newTypeId is set on the io thread inside
     * create() and then read by create's main-thread consumer.
     */
    private String typeId, newTypeId;
    /**
     * The stock flag as it was when the dialog opened. update() compares it with the toggle so the
     * DAO knows whether the stock setting changed.
     */
    private boolean originalQtyChecked;
    private ViewGroup qtyLayout;
    /**
     * Flipped only through the confirm dialog in showStockConfirm; its touch listener consumes
     * every touch.
     */
    private IconFontToggleButton qtyToggle;
    /**
     * Null whenever the current show hides the upper row, so create() and update() test it before
     * reading it.
     */
    private IconFontToggleButton upperToggle;
    private ViewGroup upperLayout;
    private ViewGroup hotSaleRuleLayout;
    private TextView hotSaleRuleText;
    /**
     * Index into the three hot-sale rule entries, 0 to 2. It is passed to the DAO on update and to
     * onUpdated.
     */
    private int hotSaleRuleIndex;
    private ConfirmDialog deleteDialog;
    private LoadingDialog progressDialog;
    private SpinnerDialog2 hotSaleRuleDialog;

    private TextView attributeText;
    private View attributeLayout;    //分组菜单
    /**
     * Shared list whose select flags are set by loadGroups and showAttributeDialog and toggled by
     * picker taps. The picker's dismiss listener reads the flags back into groupIds.
     */
    private ArrayList<ProductAttributeGroupEntity> groups;
    /**
     * Selected group ids, joined as the text CommonUtil.containsWithComma checks. A blank value is
     * written to the DAO as an empty string.
     */
    private String groupIds;
    SpinnerDialog2 attributeDialog;
    AddSpecListener attributeCallback;


    /**
     * Returns true when the network is unavailable, after showing an error toast, so each caller
     * returns early on true.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.INSTANCE.showResource(R.string.pos_upgrade_network_err);
            return true;
        }
        return false;
    }

    /**
     * Sent only after a delete succeeds, so other screens listening for this action can refresh
     * their type lists.
     */
    private void sendChangeBroadcast() {
        mActivity.sendBroadcast(new Intent("pos_activity_change_data_producttype"));
    }

    /**
     * Builds every view reference once. name2 may be removed from the layout here, and name2Edit
     * is null from then on. upperToggle is null while a show hides the upper row.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ProductTypeEditDialog(Activity activity, AddSpecListener attributeCallback) {
        super(activity, R.layout.pos_product_main_type_dialog);
        setPositionTop();
        this.attributeCallback = attributeCallback;

        tvTitle = (TextView) mView.findViewById(R.id.title);

        ViewGroup infoView = mView.findViewById(R.id.mealset_info);
        View name = infoView.findViewById(R.id.type_name_l);
        nameEdit = (EditText) name.findViewById(R.id.name);
        name.setOnClickListener(new ToggleClickListener(mActivity, nameEdit));
        // 初始化副名称
        View name2 = infoView.findViewById(R.id.name2_l);
        // A resource flag decides whether a second name is offered. When it is false the row is
        // removed from its parent, and every later use of name2Edit checks for null.
        if (mActivity.getResources().getBoolean(R.bool.has_second_product_name)) {
            name2Edit = name2.findViewById(R.id.name2);
            name2.setOnClickListener(new ToggleClickListener(mActivity, name2Edit));
        } else {
            //如果没有副标题则完全移除相关的输入部件
            name2Edit = null;
            ViewGroup parent = (ViewGroup)name2.getParent();
            parent.removeView(name2);
        }

        upperLayout = (ViewGroup) infoView.findViewById(R.id.upper_l);
        upperToggle = (IconFontToggleButton) upperLayout.findViewById(R.id.cb_upper);
        upperLayout.setOnClickListener(new ToggleClickListener(mActivity, upperToggle));

        hotSaleRuleLayout = (ViewGroup) infoView.findViewById(R.id.hot_sale_rule_l);
        hotSaleRuleText = hotSaleRuleLayout.findViewById(R.id.tv_hot_sale_rule);
        hotSaleRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showHotSaleRuleDialog();
            }
        });

        qtyLayout = (ViewGroup) infoView.findViewById(R.id.qty_l);
        qtyToggle = (IconFontToggleButton) qtyLayout.findViewById(R.id.qty);
        qtyLayout.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            showStockConfirm();
        });
        // Returning true consumes every touch, so the toggle never flips on its own. On
        // ACTION_DOWN the confirm dialog opens, and only that dialog changes the checked state.
        qtyToggle.setOnTouchListener((v, event) -> {
            boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;
            if (isDown) {
                showStockConfirm();
            }
            return true;
        });

        deleteButton = mView.findViewById(R.id.delete);

        mView.findViewById(R.id.canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        mView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // typeId was set by the last showEditor call, so a null value routes to create()
                // and an id routes to update().
                if (typeId == null) {
                    create();
                } else {
                    update();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                if (canDelete) {//判断员工是否有无删除权限
                    confirmDelete();
                } else {
                    CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
                }
            }
        });


        attributeLayout = infoView.findViewById(R.id.llAttributeGroup);
        attributeText = (TextView) attributeLayout.findViewById(R.id.tvAttributeGroup);
        attributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Moves focus onto the title before the picker opens, so neither text field keeps
                // focus.
                tvTitle.requestFocus();
                showAttributeDialog();
            }
        });

    }

    /**
     * Chooses the message from the current state: a checked toggle asks about turning stock off,
     * and an unchecked one asks about turning it on. The dialog flips the toggle afterwards if the
     * user agrees.
     */
    private void showStockConfirm() {
        if (qtyToggle.isChecked()) {
            showConfirmDialog(getContext().getString(R.string.stock_disable_confirm_message));
        } else {
            showConfirmDialog(getContext().getString(R.string.stock_enable_init_message));
        }
    }

    /**
     * Created lazily once and reused for each delete.
     */
    private ConfirmDialog getDeleteDialog() {
        if (null == deleteDialog) {
            deleteDialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // In this listener onConfirm only closes the dialog.
                    deleteDialog.cancel();
                }

                @Override
                public void onCancel() {
                    // The onCancel callback is the one that starts deleteType().
                    deleteType();
                }

                @Override
                public void onExtra() {

                }
            });
            deleteDialog.setLinkedMessage(mActivity.getString(R.string.pos_product_dialog_before_delete_type_text));
        }
        return deleteDialog;
    }

    private void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.cancel();
        }
    }

    /**
     * Builds a fresh multi-select picker on every call. Entry 0 is a fixed "add spec" item, and
     * entries 1..n follow the order of groups.
     */
    private void showAttributeDialog() {
        ArrayList<String> mStrings = new ArrayList<>();
        mStrings.add("+ 添加规格");
        HashMap<String, Integer> checkedIndex = new HashMap<>();
        if (groups != null) {
            for (int index = 0, length = groups.size(); index < length; index++) {
                ProductAttributeGroupEntity group = groups.get(index);
                mStrings.add(group.getGroupName());
                // Pre-selection is keyed by group name with value 1. For example, if groups hold
                // ids 3, 5 and 8 and groupIds contains 3 and 8, those two names go into
                // checkedIndex and their select flags become true.
                if (CommonUtil.containsWithComma(groupIds, group.getGroupID() + "")) {
                    checkedIndex.put(group.getGroupName(), 1);
                    group.setSelect(true);
                } else {
                    group.setSelect(false);
                }
            }
        }
        attributeDialog = new SpinnerDialog2(mActivity, mStrings.toArray(new String[0]), new SpinnerDialog2.SpinnerDialogListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 is the add entry. It closes the picker and hands off to
                // attributeCallback, and does nothing when no callback was given.
                if (position == 0) {
                    if (attributeCallback != null) {
                        if (attributeDialog != null) {
                            attributeDialog.dismiss();
                        }
                        attributeCallback.onAddSpec();
                    }
                } else {
                    // Picker positions are offset by the fixed add entry, so position 2 toggles
                    // groups.get(1).
                    ProductAttributeGroupEntity group = groups.get(position - 1);
                    group.setSelect(!group.isSelect());
                }
            }
        }, false, true, checkedIndex);
        attributeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On every dismissal, groupIds and the label are rebuilt from the select flags, so
                // taps count even if the user closes the picker without confirming.
                StringBuilder ids = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (ProductAttributeGroupEntity group : groups) {
                    if (group.isSelect()) {
                        CommonUtil.appendWithSeparator(ids, group.getGroupID() + "");
                        CommonUtil.appendWithSeparator(names, group.getGroupName() + "");

                    }
                }
                groupIds = ids.toString();
                attributeText.setText(names.toString());
            }
        });
        attributeDialog.show();
    }

    /**
     * Built once with three fixed rules. Each later call restores hotSaleRuleIndex as the selected
     * entry before showing.
     */
    private void showHotSaleRuleDialog() {
        if (null == hotSaleRuleDialog) {
            hotSaleRuleDialog = new SpinnerDialog2(
                    getContext(),
                    new String[]{
                            getContext().getString(R.string.hot_sale_rules_by_one_month_sale_top_10),
                            getContext().getString(R.string.hot_sale_rules_by_every_type),
                            getContext().getString(R.string.hot_sale_rules_by_custom)
                    },
                    new SpinnerDialog2.SpinnerDialogListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The chosen position is saved as the rule index that update() writes,
                            // and the label is set to that rule's text.
                            hotSaleRuleIndex = position;
                            switch (position) {
                                case 0:
                                    hotSaleRuleText.setText(getContext().getString(R.string.hot_sale_rules_by_one_month_sale_top_10));
                                    break;
                                case 1:
                                    hotSaleRuleText.setText(getContext().getString(R.string.hot_sale_rules_by_every_type));
                                    break;
                                case 2:
                                    hotSaleRuleText.setText(getContext().getString(R.string.hot_sale_rules_by_custom));
                                    break;
                            }
                        }
                    }
            );
        }
        hotSaleRuleDialog.setSelectedIndex(hotSaleRuleIndex);
        hotSaleRuleDialog.show();
    }

    /**
     * Reused across calls. It cannot be cancelled and blocks touches, so the user cannot start a
     * second write while one is running.
     */
    private void showProgress() {
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setTouchBlocked(true);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Validates the form on the main thread, then inserts and syncs the new type on an io thread
     * and reports back on the main thread.
     */
    @Override
    public void create() {
        if (!canAdd) {
            CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
            return;
        }

        if (checkNetwork()) return;

        final String typeName = nameEdit.getText().toString().trim();

        // Rejects an empty name and any name containing an apostrophe. Each case shows its own
        // toast and puts focus and the keyboard back on the name field.
        if (typeName.length() == 0 || typeName.contains("'")) {
            if (typeName.length() == 0)
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_not_null);
            else
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_name_error);
            nameEdit.requestFocus();
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, getCurrentFocus());
            return;
        }
        // 添加副标题变量
        final String typeName2 = null != name2Edit ? name2Edit.getText().toString().trim() : null;
        if (null!=name2Edit && typeName2.contains("'")) {
            name2Edit.requestFocus();
            ToastUtils.INSTANCE.showResource(R.string.pos_product_name_error);
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, getCurrentFocus());
            return;
        }

        // Read before the background task starts so it always sees the toggle state at the moment
        // of submission. The stock flag is written as "1" for checked and "0" for unchecked.
        final boolean isCheck = qtyToggle.isChecked();
        final String isStockEditStr = isCheck ? "1" : "0";
        showProgress();
        // 本地和在线同时记录typeName2
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            ProductTypeDao dao = new ProductTypeDao(mActivity);

            LqkResponse lqkResponse;
            try {
                String strIsUpper;
                // The stored upper flag is the inverse of the toggle: checked gives "0" and
                // unchecked gives "1". With the row hidden it defaults to "0".
                if (upperToggle != null) {
                    boolean is_upper = upperToggle.isChecked();
                    strIsUpper = is_upper ? "0" : "1";
                } else {
                    strIsUpper = "0";
                }
                // The insert, the read of the new id and the sync all happen inside one DAO
                // transaction.
                dao.beginTransaction();
                boolean boolSaveSucess = dao.insertType(typeName, typeName2, isStockEditStr, typeCode, strIsUpper, StringUtils.isBlank(groupIds) ? "" : groupIds);
                // Reads the id of the row just inserted, which is then used for the sync payload
                // and returned through onCreated.
                newTypeId = dao.getLastValue("_id");

                CommonUtil.log("新建的商品类型ID：" + newTypeId);
                if (!boolSaveSucess) {
                    lqkResponse = new LqkResponse(false, 0, dao.getErrorMessage());
                } else if (boolSaveSucess) {
                    // Builds sync info for the new id and sends it. Only a successful reply marks
                    // the local transaction successful.
                    DbInfoEntity infoEntity = DbSyncHelper2.INSTANCE.loadCategoryInfo(newTypeId, 1);
                    LqkDataResponse<DbInfoEntity> responseInfoEntity = DbSyncHelper.INSTANCE.request(infoEntity, true, false);
                    if (responseInfoEntity.getLqkResponse().isResult()) {
                        dao.setTransactionSuccessful();
                        lqkResponse = new LqkResponse(true, 0, "");
                    } else {
                        lqkResponse = new LqkResponse(false, 0, responseInfoEntity.getLqkResponse().getMessage());
                    }
                } else {
                    lqkResponse = new LqkResponse(false, 0, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new LqkResponse(false, 0, e.getMessage());
            } finally {
                dao.endTransaction();
                dao.close();
            }
            return lqkResponse;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<LqkResponse>) lqkResponse -> {
            dismissProgress();
            if (lqkResponse.isSuccess()) {
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_created);
                cancel();
            } else {
                if (!StringUtils.isBlank(lqkResponse.getMessage())) {
                    ToastUtils.INSTANCE.show3(mActivity, lqkResponse.getMessage());
                } else {
                    ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_batch_fail);
                }
                CommonUtil.moveCursorToEnd(nameEdit);
            }
            // Called for both outcomes, with the id the background task read.
            if (callback != null) {
                callback.onCreated(lqkResponse.isSuccess(), newTypeId, typeName, isCheck);
            }
        }, throwable -> {
            dismissProgress();
            ToastUtils.INSTANCE.show3(mActivity, throwable.getMessage());
        });
    }

    /**
     * Follows the same validate, write, sync and report flow as create(), but edits the row named
     * by typeId and picks a DAO method from the rows that are visible.
     */
    public void update() {
        if (!canUpdate) {
            CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
            return;
        }

        if (checkNetwork()) return;

        final String typeName = nameEdit.getText().toString().trim();
        if (typeName.length() == 0 || typeName.contains("'")) {
            if (typeName.length() == 0)
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_not_null);
            else
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_name_error);
            nameEdit.requestFocus();
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, getCurrentFocus());
            return;
        }
        // 添加副标题变量
        final String typeName2 = null != name2Edit ? name2Edit.getText().toString().trim() : null;
        if (null!=name2Edit && typeName2.contains("'")) {
            name2Edit.requestFocus();
            ToastUtils.INSTANCE.showResource(R.string.pos_product_name_error);
            SoftInputUtils.INSTANCE.showSoftInput(mActivity, getCurrentFocus());
            return;
        }

        final boolean isCheck = qtyToggle.isChecked();
        final String isStockEditStr = isCheck ? "1" : "0";

        showProgress();
        // 本地和在线同时记录typeName2
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            ProductTypeDao dao = new ProductTypeDao(mActivity);

            LqkResponse lqkResponse;
            try {
                dao.beginTransaction();
                // Parsed inside the try block, so a typeId that is not a number becomes a failed
                // response instead of reaching the error handler.
                final long id = Long.parseLong(typeId);
                Pair<Boolean, ArrayList<com.ixsalia.db.sync.SyncRequest>> result;
                // Three write paths: the upper row shown with the stock row hidden, the upper row
                // shown with the stock row visible, and the upper row hidden, which uses the
                // overload without the upper flag.
                if (upperToggle != null) {
                    boolean is_upper = upperToggle.isChecked();
                    String strIsUpper = is_upper ? "0" : "1";
                    // With the stock row hidden, the stock flag is not written at all.
                    if (qtyLayout.getVisibility() == View.GONE) {
                        boolean boolSaveSucess = dao.updateType(
                                id,
                                typeName,
                                typeName2,
                                typeCode,
                                strIsUpper,
                                hotSaleRuleIndex,
                                StringUtils.isBlank(groupIds) ? "" : groupIds);

                        // No extra sync requests are produced on this path, so an empty list goes
                        // into the sync payload.
                        result = new Pair<> (boolSaveSucess,new ArrayList<>() );
                    } else {
                        // The extra boolean tells the DAO whether the stock setting differs from
                        // the value the dialog opened with. For example, opening with stock on and
                        // submitting with it off passes true.
                        result = dao.updateTypeWithStock(
                                id,
                                typeName,
                                typeName2,
                                isStockEditStr,
                                originalQtyChecked != isCheck,
                                typeCode,
                                strIsUpper,
                                hotSaleRuleIndex,
                                StringUtils.isBlank(groupIds) ? "" : groupIds);
                    }
                } else {
                    result = dao.updateTypeWithStock(
                            id,
                            typeName,
                            typeName2,
                            isStockEditStr,
                            originalQtyChecked != isCheck,
                            typeCode,
                            hotSaleRuleIndex,
                            StringUtils.isBlank(groupIds) ? "" : groupIds);
                }

                if (result.first) {
                    // The sync requests returned by the stock-aware update travel with the sync
                    // payload for this type.
                    DbInfoEntity infoEntity = DbSyncHelper2.INSTANCE.loadStringInfo(typeId, 2, result.second);
                    LqkDataResponse<DbInfoEntity> responseInfoEntity = DbSyncHelper.INSTANCE.request(infoEntity, true, false);
                    if (responseInfoEntity.getLqkResponse().isResult()) {
                        if (result.first) {
                            dao.setTransactionSuccessful();
                        }
                        lqkResponse = new LqkResponse(true, 0, "");
                    } else {
                        lqkResponse = new LqkResponse(false, 0, responseInfoEntity.getLqkResponse().getMessage());
                    }
                } else {
                    lqkResponse = new LqkResponse(false, 0, dao.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new LqkResponse(false, 0, e.getMessage());
            } finally {
                dao.endTransaction();
                dao.close();
            }
            return lqkResponse;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<LqkResponse>) lqkResponse -> {
            if (lqkResponse.isSuccess()) {
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_updated);
                cancel();
            } else {
                if (!StringUtils.isBlank(lqkResponse.getMessage())) {
                    ToastUtils.INSTANCE.show3(mActivity, lqkResponse.getMessage());
                } else {
                    ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_batch_fail);
                }
                CommonUtil.moveCursorToEnd(nameEdit);
            }
            // The upper value reported is true when the row is hidden, and otherwise the toggle
            // state. This is not the inverted string that was stored.
            if (callback != null) {
                callback.onUpdated(
                        lqkResponse.isSuccess(),
                        typeId,
                        typeName,
                        qtyToggle.isChecked(),
                        hotSaleRuleIndex,
                        upperToggle == null || upperToggle.isChecked()
                );
            }
            // Here the progress dialog is hidden only after the toast, the close and the callback,
            // which is later than in create().
            dismissProgress();
        }, throwable -> {
            dismissProgress();
            ToastUtils.INSTANCE.show3(mActivity, throwable.getMessage());
        });
    }

    /**
     * Only forwards to the base show. The showEditor variants set the dialog's state first and
     * then call super.show() directly.
     */
    @Deprecated
    @Override
    public void show() {
        super.show();
    }

    /**
     * Builds a new confirm dialog on each call. Only its onCancel callback changes state, by
     * flipping the stock toggle to the opposite of its current value.
     */
    private void showConfirmDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                qtyToggle.setChecked(!qtyToggle.isChecked());
            }

            @Override
            public void onExtra() {
            }
        });
        dialog.setTitle(R.string.settlement_dialog_title);
        dialog.setLinkedMessage(message);
        dialog.getRightButton().setText(R.string.pos_confirm);
        dialog.getPrimaryButton().setText(R.string.lqj_cancel);
        dialog.show();
    }

    /**
     * Deletes the type locally inside a transaction, then syncs the deletion, and commits the
     * local delete only when the sync succeeds.
     */
    public void deleteType() {
        if (checkNetwork()) return;

        showProgress();
        Observable.fromCallable((Callable<LqkResponse>) () -> {
            ProductTypeDao dao = new ProductTypeDao(mActivity);
            // Parsed before the try block, so a typeId that is not a number ends in the error
            // handler rather than in a failed response.
            long id = Long.parseLong(typeId);

            LqkResponse lqkResponse;
            try {
                dao.beginTransaction();
                boolean result = dao.deleteType(id);
                if (result) {
                    DbInfoEntity infoEntity = DbSyncHelper2.INSTANCE.loadCategoryInfo(typeId, 2);
                    LqkDataResponse<DbInfoEntity> responseInfoEntity = DbSyncHelper.INSTANCE.request(infoEntity, true, false);
                    if (responseInfoEntity.getLqkResponse().isResult()) {
                        dao.setTransactionSuccessful();
                        lqkResponse = new LqkResponse(true, 0, "");
                    } else {
                        lqkResponse = new LqkResponse(false, 0, responseInfoEntity.getLqkResponse().getMessage());
                    }
                } else {
                    lqkResponse = new LqkResponse(false, 0, dao.getErrorMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new LqkResponse(false, 0, e.getMessage());
            } finally {
                dao.endTransaction();
                dao.close();
            }
            return lqkResponse;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<LqkResponse>) lqkResponse -> {
            dismissProgress();
            if (lqkResponse.isSuccess()) {
                // The change broadcast goes out only on success, before the dialog closes.
                sendChangeBroadcast();
                cancel();
                ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_deleted);
            } else {
                if (!StringUtils.isBlank(lqkResponse.getMessage())) {
                    ToastUtils.INSTANCE.show3(mActivity, lqkResponse.getMessage());
                } else {
                    ToastUtils.INSTANCE.showResource(R.string.pos_product_batch_fail);
                }
            }
            // The delete confirmation was shown through getDeleteDialog, and it is closed here for
            // either outcome.
            deleteDialog.cancel();
            if (callback != null) {
                callback.onDeleted(lqkResponse.isSuccess(), typeId, nameEdit.getText().toString());
            }
        }, throwable -> {
            dismissProgress();
            ToastUtils.INSTANCE.show3(mActivity, throwable.getMessage());
        });

    }//End of deleteType.


    /**
     * Refuses to delete while ChargeRecordDb reports child types under this typeId, and otherwise
     * asks for confirmation first.
     */
    protected void confirmDelete() {
        boolean hasChild = new ChargeRecordDb(mActivity).hasChildType(typeId);
        if (hasChild) {
            ToastUtils.INSTANCE.showResource(mActivity, R.string.pos_product_dialog_delete_has_child);
            return;
        }
        getDeleteDialog().show();
    }

    /**
     * Reads the group list again and reopens the picker. A non-blank cancel-button text from the
     * previous picker is copied onto the new one, so the rebuilt picker keeps that label.
     */
    public void reloadGroups() {
        try {
            ProductAttributeRuleDao groupDao = new ProductAttributeRuleDao(getContext());
            groups = groupDao.listAttributeGroups();
            groupDao.close();
            tvTitle.requestFocus();

            String cancelText = "";
            if (attributeDialog != null) {
                Button cancelButton = attributeDialog.getCancelButton();
                if (cancelButton != null) {
                    cancelText = cancelButton.getText().toString();
                }
            }

            showAttributeDialog();

            if (attributeDialog != null) {
                Button cancelButton = attributeDialog.getCancelButton();
                if (cancelButton != null) {
                    if (!StringUtils.isBlank(cancelText)) {
                        cancelButton.setText(cancelText);
                    }
                }
            }
        } catch (Exception e) {
            TrackLogger.INSTANCE.logThrowable(e);
        }
    }


    /**
     * Results of the three writes. Each method receives the success flag together with the id and
     * name the dialog used.
     */
    public interface TypeSaveListener{
        void onDeleted(boolean success, String typeId, String typeName);

        void onCreated(boolean success, String typeId, String typeName, boolean enableStock);

        void onUpdated(boolean success, String typeId, String typeName, boolean enableStock,int hotSale ,boolean upper);
    }


    //此回调用于唤起规格维护界面
    public interface AddSpecListener {
        void onAddSpec();
    }

    public void setCallback(TypeSaveListener mCallback) {
        this.callback = mCallback;
    }

    /**
     * Maps a rule index to its label, and any index outside 0 to 2 falls back to the first rule's
     * text.
     */
    private String hotSaleRuleName(int hotSaleRuleIndex) {
        switch (hotSaleRuleIndex) {
            case 0:
                return getContext().getString(R.string.hot_sale_rules_by_one_month_sale_top_10);
            case 1:
                return getContext().getString(R.string.hot_sale_rules_by_every_type);
            case 2:
                return getContext().getString(R.string.hot_sale_rules_by_custom);
            default:
                return getContext().getString(R.string.hot_sale_rules_by_one_month_sale_top_10);
        }
    }

    /**
     * Opens the editor with no preselected groups, because a null hot-sale value leaves groupIds
     * null.
     */
    public void showEditor(String typeId, String typeName,  String typeName2, boolean isStockEdit, String typeCode, boolean canAdd, boolean canUpdate, boolean canDelete) {
        showEditorWithHotSale(typeId, typeName, typeName2, isStockEdit, typeCode, null , canAdd, canUpdate, canDelete);
    }

    /** 编辑产品类别弹窗
     * @param typeId        类别ID(为{@code null}时为新增)
     * @param typeName      类别名称
     * @param typeName2     菜单副标题
     * @param isStockEdit   会影响 {@link #update()} 更新在线数据
     * @param typeCode      类别编码, 值为92时显示upperLayout, 否则隐藏
     */
    public void showEditorWithHotSale(String typeId, String typeName, String typeName2, boolean isStockEdit, String typeCode, String hotSale, boolean canAdd, boolean canUpdate, boolean canDelete) {
        this.canAdd = canAdd;
        this.canUpdate = canUpdate;
        this.canDelete = canDelete;
        this.typeId = typeId;
        // The hotSale argument becomes groupIds and sets the initial group selection and the group
        // label.
        loadGroups(hotSale);
        nameEdit.setText(typeName);
        if (typeId == null) {//新增
            tvTitle.setText(R.string.pos_product_type_title_add);
            deleteButton.setVisibility(View.GONE);
            nameEdit.requestFocus();
            nameEdit.setEnabled(true);
            if (null!=name2Edit) name2Edit.setText(null);
        } else {//编辑
            tvTitle.setText(R.string.pos_product_type_title_update);
            // In edit mode, the return-goods right from AppConfiguration decides whether the names
            // and groups can be edited. The delete button appears only when both that right and
            // canDelete hold.
            boolean returnGoodsRights = AppConfiguration.getInstance().hasReturnGoodsRights();
            nameEdit.setEnabled(returnGoodsRights);
            attributeLayout.setEnabled(returnGoodsRights);

            if (null!=name2Edit){
                name2Edit.setEnabled(returnGoodsRights);
                name2Edit.setText(typeName2);
            }
            if (returnGoodsRights && canDelete) {
                deleteButton.setVisibility(View.VISIBLE);
                CommonUtil.moveCursorToEnd(nameEdit);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            setEditable(returnGoodsRights);
        }
        // Saved so that update() can tell whether the user changed the stock flag.
        originalQtyChecked = isStockEdit;
        qtyToggle.setChecked(isStockEdit);
        this.typeCode = typeCode;

        // Only type code 92 shows the upper row. For any other code, upperLayout is hidden and
        // upperToggle is nulled until a later show brings the row back.
        // create() and update() then take their branches without the upper row.
        if (typeCode != null && CommonUtil.parseLong(typeCode) == 92L) {
            qtyLayout.setVisibility(View.GONE);
            upperLayout.setVisibility(View.VISIBLE);
            upperToggle = (IconFontToggleButton) upperLayout.findViewById(R.id.cb_upper);
            upperToggle.setChecked(true);
        } else {
            upperToggle = null;
            upperLayout.setVisibility(View.GONE);
        }
        // This entry point never shows the hot-sale row; only showEditorForAttribute can show it.
        hotSaleRuleLayout.setVisibility(View.GONE);
        super.show();
    }

    /**
     * Applies only in edit mode. The fields stay enabled only when b holds and the user may update
     * or add. For example, b true with both canUpdate and canAdd false disables the names, the
     * stock toggle and the group row.
     */
    private void setEditable(boolean b) {
        if (typeId != null) {
            b = b && (canUpdate || canAdd);
            nameEdit.setEnabled(b);
            qtyToggle.setEnabled(b);
            if (null!=name2Edit) name2Edit.setEnabled(b);
            attributeLayout.setEnabled(b);
        }
    }

    //加载分组
    private void loadGroups(String hotSale) {
        // Replaces groups with a fresh list from the DAO and marks each group selected when its id
        // appears in groupIds. The label joins the names of the selected groups.
        groupIds = hotSale;
        ProductAttributeRuleDao groupDao = new ProductAttributeRuleDao(getContext());
        groups = groupDao.listAttributeGroups();
        groupDao.close();
        StringBuilder groupText = new StringBuilder();
        if (groups != null) {
            for (int index = 0, length = groups.size(); index < length; index++) {
                ProductAttributeGroupEntity group = groups.get(index);
                if (CommonUtil.containsWithComma(groupIds, group.getGroupID() + "")) {
                    CommonUtil.appendWithSeparator(groupText, group.getGroupName() + "");
                    group.setSelect(true);
                } else {
                    group.setSelect(false);
                }
            }
        }

        attributeText.setText(groupText);
    }

    //编辑菜单
    public void showEditorForAttribute(String typeId, String typeName, String typeName2, boolean isStockEdit, String typeCode, int hotSaleRuleIndex, String hotSale, boolean canAdd, boolean canUpdate, boolean canDelete) {
        // Variant used to edit types by attribute. It always shows the upper row, hides the stock
        // and group rows, and shows the hot-sale row only for type code 91.
        this.canAdd = canAdd;
        this.canUpdate = canUpdate;
        this.canDelete = canDelete;
        this.typeCode = typeCode;
        this.typeId = typeId;
        loadGroups(hotSale);

        // Because the stock row is hidden here, update() takes one of the upper-flag paths, and
        // the upper toggle is looked up again because an earlier show may have nulled it.
        attributeLayout.setVisibility(View.GONE);   //隐藏菜单分组布局
        upperLayout.setVisibility(View.VISIBLE);
        upperToggle = (IconFontToggleButton) upperLayout.findViewById(R.id.cb_upper);
        qtyLayout.setVisibility(View.GONE);         //将是否记录库存隐藏
        
        nameEdit.setText(typeName);
        if (typeId == null) {//新增
            tvTitle.setText(R.string.pos_product_type_title_add);
            deleteButton.setVisibility(View.GONE);
            nameEdit.requestFocus();
            nameEdit.setEnabled(true);
            if (null!=name2Edit) name2Edit.setText(null);

        } else {//编辑
            tvTitle.setText(R.string.pos_product_type_title_update);
            boolean returnGoodsRights = AppConfiguration.getInstance().hasReturnGoodsRights();
            nameEdit.setEnabled(returnGoodsRights);
            // The delete button can appear only for type code 92 or a null code. Any other code
            // uses the main text colour and hides delete.
            if (typeCode != null && CommonUtil.parseLong(typeCode) != 92L) {
                nameEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), R.color.main_text_color));
                deleteButton.setVisibility(View.GONE);
            } else {
                nameEdit.setTextColor(ThemeHelper.getThemedColor(getContext(), R.color.edit_text_color));
                if (returnGoodsRights && canDelete) {//判断员工是否有无删除权限
                    deleteButton.setVisibility(View.VISIBLE);
                    CommonUtil.moveCursorToEnd(nameEdit);
                }
            }

            if (null!=name2Edit){
                name2Edit.setEnabled(returnGoodsRights);
                name2Edit.setText(typeName2);
            }
            // Only for code 91 the stored rule index is restored, so the picker and update() start
            // from the current rule.
            if (typeCode != null && CommonUtil.parseLong(typeCode) == 91L) {
                hotSaleRuleLayout.setVisibility(View.VISIBLE);
                hotSaleRuleText.setText(hotSaleRuleName(hotSaleRuleIndex));
                this.hotSaleRuleIndex = hotSaleRuleIndex;
                nameEdit.setEnabled(false);
            } else if (typeCode != null && CommonUtil.parseLong(typeCode) == 92L) {
                hotSaleRuleLayout.setVisibility(View.GONE);
            } else {
                hotSaleRuleLayout.setVisibility(View.GONE);
                nameEdit.setEnabled(false);
            }
            setEditable(returnGoodsRights);
        }
        // Here isStockEdit sets the upper toggle, since this layout has no stock row.
        upperToggle.setChecked(isStockEdit);
        super.show();
    }
}
