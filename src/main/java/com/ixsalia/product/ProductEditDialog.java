/*
 * Runs a modal product editor that creates, updates and deletes one product. Form validation
 * happens on the UI thread, while database writes and a sync request run on an RxJava io thread.
 * populate, called directly or through loadProduct, fills the form from a snapshot, decides which
 * rows of the ordered optionalRows list are attached to the layout, loads units and then shows the
 * dialog. Save and update check permission and network, turn the form into a nine-string array
 * through collectInput, and run one ChargeRecordDb transaction that is marked successful only
 * after the sync request succeeds; delete runs the same pattern without the form. Every job
 * reports back on the main thread to the ProductChangeListener, and whether a row has a parent is
 * the shared signal that tells collectInput which inputs to read.
 */
package com.ixsalia.product;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.entity.DbInfoEntity;
import com.ixsalia.db.entity.ProductEntity;
import com.ixsalia.db.entity.ProductUnitEntity;
import com.ixsalia.db.entity.ProductAttributeGroupEntity;
import com.ixsalia.db.productext.ChargeRecordDb;
import com.ixsalia.db.productext.ProductExtDb;
import com.ixsalia.db.schema.ProductAttributeRuleDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.db.sync.DbSyncHelper;
import com.ixsalia.db.sync.DbSyncHelper2;
import com.ixsalia.infrastructure.R;
import com.ixsalia.product.models.ProductAttributeWriter;
import com.ixsalia.product.unit.OnUnitSelectedListener;
import com.ixsalia.product.unit.ProductUnitSelectDialog;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.DialogCallbacks;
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
import com.ixsalia.util.view.InputFilterUtil;

import app.pay.config.AppConfig;

import app.pay.tracking.ButtonTracker;

import app.jaldevia.TrackLogger;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog state lives in fields that populate sets and that the click handlers and the three
 * background jobs read later; the permission flags come only from the constructor.
 */
public class ProductEditDialog extends BaseDialog {
    private final View updateBottom;
    private final View createBottom;
    private final View deleteButton;
    private View nameRow;
    private View priceRow;
    private View typeRow;
    private View unitRow;
    private View qtyRow;
    private View codeRow;
    private View memberPriceRow;
    /**
     * Rows that may be attached to or detached from productInfoLayout, in the order they must
     * appear: platform, weight, name, second name, price, type, unit, quantity, code, member
     * price. updateVisibleRows and showOptionalRow both work out insert positions from this order.
     */
    private final ArrayList<View> optionalRows;
    private ActivityRoot activity;
    private EditText nameInput;
    private EditText name2Input;
    private TextView priceInput;
    private TextView qtyInput;
    private TextView typeText;
    private TextView priceTypeText;
    /**
     * Index into the sale_price_type string array; populate sets it only for an existing product,
     * and the price type picker writes the chosen position back here.
     */
    private int priceType;
    /**
     * Id of the chosen product type; collectInput refuses to continue while it is null or empty,
     * and updateProduct compares it with the snapshot to detect a type change.
     */
    private String typeId;
    private TextView unitText;
    private EditText codeInput;
    private EditText memberPriceInput;
    private final View weightRow;
    private final IconFontToggleButton weightSwitch;
    private final View platformRow;
    private final IconFontToggleButton platformSwitch;
    private View name2Row;
    private View attributeGroupRow;
    /**
     * Comma-separated ids of the chosen attribute groups, tested with CommonUtil.containsWithComma
     * and rebuilt from the groups' select flags when the group dialog closes.
     */
    private String selectedGroupIds;
    /**
     * Parallel arrays: typeNames[i], typeIds[i] and typeIsQty[i] describe the same type, as do
     * unitNames[i] and unitIds[i].
     */
    private String[] typeNames, typeIds, unitNames, unitIds;
    /**
     * Quantity parsed in populate from the incoming text with commas stripped, so "1,250.5" gives
     * 1250.5; updateProduct passes it to the database call next to the typed quantity string.
     */
    private double qty;
    /**
     * Text form of populate's stock argument, which loadUnits uses as the unit id to preselect.
     */
    private String stockText;
    /**
     * Permissions given to the constructor; setFieldsEnabled uses canCreate for a new product and
     * canEdit otherwise, and each save, update or delete action checks its own flag first.
     */
    private boolean canCreate, canEdit, canDelete, qtyEditable;
    private ProductChangeListener changeListener;
    private String productId;
    private LoadingDialog progressDialog;
    /**
     * Field values as populate received them; isUnchanged compares against them field by field,
     * and updateProduct reads the old type and the linked specification products from here.
     */
    ProductInfo productSnapshot;
    private ConfirmDialog deleteDialog;

    /**
     * Attribute groups read from ProductAttributeRuleDao; each entity's select flag holds the
     * current tick state while the group dialog is open.
     */
    private ArrayList<ProductAttributeGroupEntity> attributeGroups;
    private TextView attributeGroupText;
    /**
     * 类型的下标，选中类型时，用来记录下标，在下次编辑弹出框时
     * 恢复上次选中的状态
     */
    private int typeIndex;
    /**
     * true at position i when that type's map had isQty equal to "1"; choosing such a type
     * attaches the quantity row, and choosing any other type detaches it.
     */
    private boolean[] typeIsQty;
    Callback callback;

    SpinnerDialog2 attributeGroupDialog = null;
    /**
     * Unit picked in the unit dialog, or null; collectInput sends its id, or 400001 when it is
     * null.
     */
    private ProductUnitEntity selectedUnit;
    private ProductUnitSelectDialog unitSelectDialog;
    private SpinnerDialog2 typeDialog;
    private ViewGroup productInfoLayout;

    /**
     * Returns true, after a toast, when NetworkUtils reports no network; every caller aborts its
     * action when this returns true.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.instance.showResource(R.string.pos_upgrade_network_err);
            return true;
        }
        return false;
    }

    /**
     * Creates the loading dialog once, non-cancelable and blocking, and shows it only when it is
     * not already showing, so overlapping jobs such as loadUnits during populate reuse one dialog.
     * All jobs share this instance, so the first job to finish dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setBlocking(true);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Only passes through to the base class; populate calls super.show() itself, and that is the
     * path that fills the form first.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    /**
     * isNew picks canCreate or canEdit as the single enable flag for every input, and the quantity
     * input also needs qtyEditable. For a new product whose quantity cannot be typed, the field is
     * forced to "0" so collectInput's empty-quantity check still passes. Because populate calls
     * this after its own setEnabled calls, these values replace the earlier ones for the views set
     * here.
     */
    private void setFieldsEnabled(boolean isNew) {
        boolean enableEdit = (isNew ? canCreate : canEdit);
        nameInput.setEnabled(enableEdit);
        priceInput.setEnabled(enableEdit);
        qtyInput.setEnabled(enableEdit && qtyEditable);
        if (isNew && (!enableEdit || !qtyEditable)) {
            qtyInput.setText("0");
        }
        typeRow.setEnabled(enableEdit);
        codeInput.setEnabled(enableEdit);
        memberPriceInput.setEnabled(enableEdit);
        weightSwitch.setEnabled(enableEdit);
        platformSwitch.setEnabled(enableEdit);
        unitRow.setEnabled(enableEdit);
        attributeGroupRow.setEnabled(enableEdit);
        priceTypeText.setEnabled(enableEdit);
        if (name2Input != null) {
            name2Input.setEnabled(enableEdit);
        }
    }

    /**
     * Tells other components through an implicit broadcast with this action string that product
     * data changed; it is sent after a successful create or update.
     */
    private void sendProductChangedBroadcast() {
        mActivity.sendBroadcast(new Intent("pos_activity_change_data_product"));
    }

    /**
     * Built lazily once and then reused; confirming runs deleteProduct, whose result handler
     * cancels this dialog, and the message is set only at creation.
     */
    private ConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(mActivity, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    deleteDialog.cancel();
                }

                @Override
                public void onConfirm() {
                    deleteProduct();
                }

                @Override
                public void onDismiss() {

                }
            });
            deleteDialog.setLinkedMessage((CharSequence) mActivity.getString(R.string.pos_product_dialog_before_delete_product_text));
        }
        return deleteDialog;
    }

    /**
     * Validates the visible inputs in order; at the first failure it shows a toast, focuses the
     * field with the keyboard open and returns null. On success it returns nine strings in this
     * order: name, price, quantity, code, member price, second name, weight flag "1" or "0",
     * platform flag "1" or "0", and unit id. saveProduct, updateProduct and isUnchanged read them
     * by these indexes.
     */
    @SuppressLint("StringFormatInvalid")
    private String[] collectInput() {
        //名字
        String name = nameInput.getText().toString().trim();
        // An empty name and a name containing an apostrophe are both rejected, each with its own
        // message.
        if (name.length() == 0 || name.contains("'")) {
            if (name.length() == 0) {
                ToastUtils.instance.showResource(mActivity, R.string.pos_product_productname_not_null);
            } else {
                ToastUtils.instance.showResource(mActivity, R.string.pos_product_name_error);
            }
            nameInput.requestFocus();
            SoftInputUtils.instance.showSoftInput(mActivity, nameInput);
            return null;
        }
        // Applies only when AppConfig limits name length; it repeats at save time the 15-character
        // cap that the constructor puts on typing.
        if (AppConfig.getInstance().isNameLengthLimited() && name.length() > 15) {
            ToastUtils.instance.showResource(R.string.name_should_not_exceed_15_characters);
            nameInput.requestFocus();
            SoftInputUtils.instance.showSoftInput(mActivity, nameInput);
            return null;
        }
        //价格
        String price = priceInput.getText().toString();
        if (price.length() == 0) {
            ToastUtils.instance.showResource(mActivity, R.string.pos_product_productprice_not_null);
            priceInput.requestFocus();
            SoftInputUtils.instance.showSoftInput(mActivity, priceInput);
            return null;
        }
        int priceDotIndex = price.indexOf(".");
        // Rejects more than 99 digits before the decimal point. With no dot the whole length
        // counts; otherwise the dot's index is the number of integer digits, so "12.5" has its dot
        // at index 2 and passes.
        if (priceDotIndex == -1 && price.length() > 99 || priceDotIndex > 99) {
            ToastUtils.instance.showMessage(mActivity, mActivity.getString(R.string.pos_product_productprice_too_big, Math.round(Math.pow(10, 99))));
            priceInput.requestFocus();
            SoftInputUtils.instance.showSoftInput(mActivity, priceInput);
            return null;
        }

        // Stays "0" when the quantity row is detached, which happens when the chosen type is not a
        // quantity type or populate got no quantity text.
        String qty = "0";
        //库存
        if (qtyRow.getParent() != null) {
            qty = qtyInput.getText().toString().trim();
            if (qty.length() == 0) {
                ToastUtils.instance.showResource(mActivity, R.string.pos_product_productqty_not_null);
                qtyInput.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, qtyInput);
                return null;
            }
            // A lone decimal point becomes "0".
            if (".".equals(qty)) {
                qty = "0";
            }
        }

        //类型
        if (typeId == null || typeId.length() == 0) {
            ToastUtils.instance.showResource(mActivity, R.string.pos_product_producttype_please_select);
            return null;
        }
        //商品条码
        String code;
        // The code is null, not an empty string, when the barcode row is not attached.
        if (codeRow.getParent() != null) {
            code = codeInput.getText().toString().trim();
        } else {
            code = null;
        }

        String memberPrice;
        //会员价
        if (memberPriceRow.getParent() != null) {
            memberPrice = memberPriceInput.getText().toString();
            if (memberPrice.length() == 0) {
                memberPrice = price;
                memberPriceInput.setText(memberPrice);
            }
            int memberPriceDotIndex = memberPrice.indexOf(".");
            if (memberPriceDotIndex == -1 && memberPrice.length() > 99 || memberPriceDotIndex > 99) {
                ToastUtils.instance.showMessage(mActivity, mActivity.getString(R.string.pos_product_productprice_too_big, Math.round(Math.pow(10, 99))));
                memberPriceInput.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, memberPriceInput);
                return null;
            }

        } else {
            memberPrice = price; //会员价默认即为售价
        }

        String name2;
        // The second name is null when its row is detached; when the row is shown, the text is
        // trimmed and, like the name, may not contain an apostrophe.
        if (name2Row.getParent() != null) {
            name2 = name2Input.getText().toString().trim();
            if (name2.contains("'")) {
                ToastUtils.instance.showResource(R.string.pos_product_name_error);
                name2Input.requestFocus();
                SoftInputUtils.instance.showSoftInput(mActivity, name2Input);
                return null;
            }

        } else {
            name2 = null;
        }


        // Both switches are read even when their rows are detached, so a hidden switch still
        // contributes its checked state.
        String isWeight;
        if (weightSwitch.isChecked()) {
            isWeight = "1";
        } else {
            isWeight = "0";
        }

        String isPlatform;
        if (platformSwitch.isChecked()) {
            isPlatform = "1";
        } else {
            isPlatform = "0";
        }

        long specificationsUnitId = 400001L;
        if (selectedUnit != null) {
            specificationsUnitId = selectedUnit.getId();
        }

        return new String[]{name, price, qty, code, memberPrice, name2, isWeight, isPlatform, specificationsUnitId + ""};
    }

    private void showDeleteDialog() {
        getDeleteDialog().show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Persists typeIndex through PreferenceManager2. It runs after each create or update that
     * succeeded, and after every delete attempt that reaches the result handler.
     */
    private void saveSelectedType() {
        // 保存修改后的类型位置
        PreferenceManager2 preferenceManager = new PreferenceManager2(mActivity);
        preferenceManager.setProductTypeIndex(typeIndex);
        preferenceManager.close();
    }

    /**
     * Builds a new multi-select SpinnerDialog2 on each call. Position 0 is a fixed add entry, so
     * group i of attributeGroups sits at position i + 1, and onAttributeGroupItemClick subtracts
     * that one back. Each group's select flag is reset from selectedGroupIds, and selectMap, keyed
     * by group name with value 1, tells the dialog which names start ticked.
     */
    private void showAttributeGroupDialog() {

        ArrayList<String> groupList = new ArrayList<String>();
        groupList.add("+ 添加规格");
        HashMap<String, Integer> selectMap = new HashMap<>();

        if (attributeGroups != null) {
            for (ProductAttributeGroupEntity groupEntity : attributeGroups) {
                groupList.add(groupEntity.getGroupName());
                if (CommonUtil.containsWithComma(selectedGroupIds, groupEntity.getGroupID() + "")) {
                    selectMap.put(groupEntity.getGroupName(), 1);
                    groupEntity.setSelect(true);
                } else {
                    groupEntity.setSelect(false);
                }
            }
        }
        String[] groupNames = new String[groupList.size()];


        attributeGroupDialog = new SpinnerDialog2(mActivity, groupList.toArray(groupNames), new AttributeGroupSelectListener(this), false, true, selectMap);

        // Closing the dialog is the only point after populate where selectedGroupIds and the shown
        // names are rebuilt, in list order, from the groups whose select flag is set.
        attributeGroupDialog.setOnDismissListener(dialog -> {

            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (ProductAttributeGroupEntity groupEntity : attributeGroups) {
                if (groupEntity.isSelect()) {
                    CommonUtil.appendWithComma(ids, "" + groupEntity.getGroupID());
                    CommonUtil.appendWithComma(names, "" + groupEntity.getGroupName());
                }
            }
            selectedGroupIds = ids.toString();
            attributeGroupText.setText(names.toString());
        });
        attributeGroupDialog.show();
    }


    /**
     * Creates the unit picker once; its listener stores the chosen unit, or null with a fallback
     * label, and collectInput reads that unit later.
     */
    private void showUnitSelectDialog() {
        if (unitSelectDialog == null) {
            unitSelectDialog = new ProductUnitSelectDialog(new OnUnitSelectedListener() {
                @Override
                public void onUnitSelected(@Nullable ProductUnitEntity unit) {

                    selectedUnit = unit;
                    if (unit == null) {
                        unitText.setText(R.string.pos_no_taste);
                    } else {
                        unitText.setText(unit.getName());
                    }
                }
            });
        }

        // The picker is shown through the activity's support fragment manager, so nothing happens
        // when the activity is missing or finishing; the first argument depends on the weight
        // switch.
        if (activity != null && !activity.isFinishing()) {
            if (weightSwitch.isChecked()) {
                //称重
                unitSelectDialog.showForUnit(254, selectedUnit, activity.getSupportFragmentManager(), "");
            } else {
                //非称重
                unitSelectDialog.showForUnit(255, selectedUnit, activity.getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * 删除商品
     */
    @SuppressLint("CheckResult")
    public void deleteProduct() {
        //判断是否有删除权限
        if (!canDelete) {
            // Without delete permission only a toast is shown.
            CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
            return;
        }
        if (checkNetwork()) {
            return;
        }
        // The database work runs on an io thread inside one ChargeRecordDb transaction. The
        // result, a LqkDataResponse whose data is a Pair of error text and a flag for
        // showErrorAndFocus, is handled on the main thread.
        showProgressDialog();
        Observable.fromCallable((Callable<LqkDataResponse>) () -> {

            long delTime = System.currentTimeMillis();
            String delDatetime = CommonUtil.formatDateTime(new Date(delTime));
            ChargeRecordDb mChargeRecordDb = new ChargeRecordDb(RootApplication.getAppContext());
            // productId must hold a number here; a null or non-numeric id throws inside the try
            // block and comes back as a failed response.
            long productIdValue = Long.parseLong(productId);
            LqkDataResponse response;
            try {
                mChargeRecordDb.beginTransaction();
                // The product is deleted only when queryComboParentIds returns no ids for it in
                // the current shop; otherwise the response fails with the set-meal message and
                // nothing is deleted.
                boolean isComboProduct = mChargeRecordDb.queryComboParentIds(productIdValue, RootApplication.getPreferenceManager().getShopId()).length == 0;
                if (isComboProduct) {
                    //不是套餐商品
                    if (mChargeRecordDb.deleteProducts(new long[]{productIdValue}, delTime, delDatetime)) {
                        // After the local delete, a sync record carrying the delete time is sent.
                        // A failed request returns before setTransactionSuccessful, so the finally
                        // block ends the transaction without it having been marked successful.
                        DbInfoEntity dbInfoEntity = DbSyncHelper2.INSTANCE.createProductInfo(productId, 2, null, null, "" + delDatetime, 1);
                        LqkDataResponse dataResponse = DbSyncHelper.INSTANCE.request(dbInfoEntity, true, false);

                        if (!dataResponse.getLqkResponse().isSuccess()) {
                            return new LqkDataResponse<>(new LqkResponse(false, 0, dataResponse.getLqkResponse().getMessage()), Pair.create("", false));
                        }


                        mChargeRecordDb.setTransactionSuccessful();
                        response = new LqkDataResponse<>(new LqkResponse(true, 0, ""), Pair.create("", false));


                    } else {
                        //商品删除失败
                        response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(mChargeRecordDb.getErrorMessage(), mChargeRecordDb.nameError));
                    }
                } else {
                    //是套餐商品
                    response = new LqkDataResponse<>(new LqkResponse(false, 0, mActivity.getString(R.string.pos_product_delete_fail_mealset)), Pair.create(mChargeRecordDb.getErrorMessage(), mChargeRecordDb.nameError));

                }
                return response;

            } catch (Exception e) {
                // Any exception inside the try block becomes a failed response carrying its
                // message, so the subscriber's error consumer only sees failures from outside this
                // block.
                e.printStackTrace();
                response = new LqkDataResponse<>(new LqkResponse(false, 0, e.getMessage()), Pair.create("", false));
            } finally {
                // Runs on every path out of the try block, including the early return, so the
                // transaction is ended and the database closed each time.
                mChargeRecordDb.endTransaction();

                mChargeRecordDb.close();
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkDataResponse>) result -> {
                    // saveSelectedType and closing the confirm dialog run whatever the outcome;
                    // the listener gets the success flag together with the name currently in the
                    // input.
                    dismissProgressDialog();

                    // 保存修改后的类型位置
                    saveSelectedType();
                    deleteDialog.cancel();

                    if (changeListener != null) {
                        changeListener.onProductDeleted(result.getLqkResponse().isResult(), productId, nameInput.getText().toString(), typeId);
                    }

                    // Errors are shown in a fixed order: a non-blank response message is toasted
                    // as it is; otherwise the Pair's text is shown, and its flag picks which input
                    // gets focus.
                    if (result.getLqkResponse().isResult()) {
                        cancel();
                        ToastUtils.instance.showResource(mActivity, R.string.pos_product_deleted);

                    } else if (!StringUtils.isBlank(result.getLqkResponse().getMessage())) {
                        ToastUtils.instance.showMessage(mActivity, result.getLqkResponse().getMessage());
                    } else {
                        showErrorAndFocus((String) ((Pair) result.getData()).first, ((Boolean) ((Pair) result.getData()).second).booleanValue());
                    }
                }, (Consumer<Throwable>) e -> {
                    dismissProgressDialog();
                    ToastUtils.instance.showMessage(mActivity, e.getMessage());
                });
    }


    /**
     * Re-reads the attribute groups and rebuilds the group dialog, carrying the previous dialog's
     * cancel button text over when it was not blank. Focus moves to the title first, and any
     * exception is reported to TrackLogger instead of being thrown.
     */
    public void reloadAttributeGroups() {
        try {
            ProductAttributeRuleDao productAttributeRuleDao = new ProductAttributeRuleDao(getContext());
            attributeGroups = productAttributeRuleDao.listAttributeGroups();
            productAttributeRuleDao.close();
            tvTitle.requestFocus();

            String value = "";
            if (attributeGroupDialog != null) {
                Button button = attributeGroupDialog.getCancelButton();

                if (button != null) {
                    value = button.getText().toString();
                }
            }
            showAttributeGroupDialog();

            if (attributeGroupDialog != null) {
                Button button = attributeGroupDialog.getCancelButton();
                if (button != null && !StringUtils.isBlank(value)) {
                    button.setText(value);
                }
            }
        } catch (Exception e) {
            TrackLogger.INSTANCE.report(e);
        }

    }


    /**
     * 更新商品
     */
    public void updateProduct() {
        //判断是否有更新权限
        if (!canEdit) {
            // Without edit permission only a toast is shown and no input is read.
            CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
            return;
        }
        if (checkNetwork()) {
            return;
        }
        // collectInput has already shown its own message when it returns null.
        String[] params = collectInput();
        if (params == null) {
            return;
        }
        String productName = params[0];
        String price = params[1];
        String weightFlag = params[6];
        String unitId = params[8];


        showProgressDialog();
        // Three stores are opened on the io thread: product rows through ChargeRecordDb, attribute
        // data through ProductAttributeWriter and extra fields through ProductExtDb; the finally
        // block closes all of them.
        Observable.fromCallable((Callable<LqkDataResponse>) () -> {

            ChargeRecordDb mChargeRecordDb = new ChargeRecordDb(mActivity);
            ProductAttributeWriter attributeWriter = new ProductAttributeWriter(mActivity);
            ProductExtDb productExtDb = new ProductExtDb(getContext());
            LqkDataResponse response;
            try {
                mChargeRecordDb.beginTransaction();
                long updatetime = System.currentTimeMillis();
                // Passes the typed quantity params[2] together with the parsed qty field, and
                // passes isUnchanged(params), which is true only when no form value differs from
                // the snapshot.
                boolean addSuccess = mChargeRecordDb.updateProduct(productId, productName, typeId, price, params[2], qty, params[3],
                        params[4], params[5] /*第二名称*/, isUnchanged(params), unitId, updatetime);

                // Type ids are compared after StringUtils.toLong. When they differ and the
                // snapshot has specification products, their IDs are joined with commas, for
                // example "12,15", and passed with the new type id to unbindComboChildren.
                if (StringUtils.toLong(productSnapshot.getTypeId()) != StringUtils.toLong(typeId)) {
                    // 当商品的类型发生变化时，进行相应的解除绑定操作
                    List<ProductEntity> specificationEntities = productSnapshot.getSpecificationEntities();
                    if (specificationEntities != null && !specificationEntities.isEmpty()) {
                        StringBuilder parentsProductids = new StringBuilder();
                        for (ProductEntity parentProductInfo : specificationEntities) {
                            if (parentsProductids.length() != 0) {
                                parentsProductids.append(",");
                            }
                            parentsProductids.append(parentProductInfo.getID());
                        }
                        mChargeRecordDb.unbindComboChildren(parentsProductids.toString(), typeId);
                    }
                }


                if (addSuccess) {
                    // updateAttributes returns a Pair of result and changed flags, and
                    // saveSpareField returns the same shape. A sync record is sent only when
                    // saveSpareField reports a change, with isStandard 2 when the attributes
                    // changed and 1 otherwise, and isBoxQty 2 when saveSpareField's result was
                    // true and 1 otherwise. With no change, the response fails and carries the
                    // attribute writer's error text.
                    Pair attPair = attributeWriter.updateAttributes(productId, priceType, weightFlag, params[7], selectedGroupIds);
                    boolean attResult = (Boolean) attPair.first;
                    boolean attChanged = (Boolean) attPair.second;
                    if (attResult) {
                        android.util.Pair extData = productExtDb.saveSpareField(productId, System.currentTimeMillis());
                        boolean extChanged = (Boolean) extData.second;
                        boolean extResult = (Boolean) extData.first;
                        if (extChanged) {
                            int isStandard = attChanged ? 2 : 1;
                            int isBoxQty = extResult ? 2 : 1;
                            DbInfoEntity dbInfoEntity = DbSyncHelper2.INSTANCE.createProductInfo(productId, 2, isStandard, isBoxQty, updatetime + "", 1);
                            LqkDataResponse dataResponse = DbSyncHelper.INSTANCE.request(dbInfoEntity, true, false);

                            // As in deleteProduct, a failed sync returns before the transaction is
                            // marked successful.
                            if (!dataResponse.getLqkResponse().isSuccess()) {
                                return new LqkDataResponse<>(new LqkResponse(false, 0, dataResponse.getLqkResponse().getMessage()), Pair.create("", false));
                            }

                            mChargeRecordDb.setTransactionSuccessful();
                            response = new LqkDataResponse<>(new LqkResponse(true, 0, ""), Pair.create("", false));


                        } else {
                            response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(attributeWriter.getErrorMessage(), mChargeRecordDb.nameError));
                        }
                    } else {
                        response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(mChargeRecordDb.getErrorMessage(), mChargeRecordDb.nameError));
                    }


                } else {
                    response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(mChargeRecordDb.getErrorMessage(), mChargeRecordDb.nameError));
                }

            } catch (Exception e) {
                e.printStackTrace();
                response = new LqkDataResponse<>(new LqkResponse(false, 0, e.getMessage()), Pair.create("", false));
            } finally {
                mChargeRecordDb.endTransaction();
                mChargeRecordDb.close();
                attributeWriter.close();
                productExtDb.close();
            }

            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkDataResponse>) result -> {

                    if (changeListener != null) {
                        // Called with the result whether or not the update succeeded.
                        changeListener.onProductUpdated(result.getLqkResponse().isResult(), productId, productName, typeId);
                    }

                    // On success the broadcast, the type save and the close run before the toast;
                    // the progress dialog is dismissed after the result has been handled on every
                    // path.
                    if (result.getLqkResponse().isResult()) {
                        sendProductChangedBroadcast();
                        saveSelectedType();
                        cancel();
                        ToastUtils.instance.showResource(mActivity, R.string.pos_product_updated);

                    } else if (!StringUtils.isBlank(result.getLqkResponse().getMessage())) {
                        ToastUtils.instance.showMessage(mActivity, result.getLqkResponse().getMessage());
                    } else {
                        showErrorAndFocus((String) ((Pair) result.getData()).first, ((Boolean) ((Pair) result.getData()).second).booleanValue());
                    }

                    dismissProgressDialog();

                }, (Consumer<Throwable>) e -> {
                    dismissProgressDialog();
                    ToastUtils.instance.showMessage(mActivity,
                            e.getMessage());
                });


    }


    /**
     * 在已显示的行中按顺序插入指定行
     */
    private void showOptionalRow(View row) {
        // Returns at once when qtyRow is already attached; the only caller passes qtyRow, and
        // Android rejects addView for a view that already has a parent.
        if (qtyRow.getParent() != null) {
            return;
        }
        // The insert index counts only the attached rows that come before the target in
        // optionalRows. For example, with platform and second name detached, the rows attached
        // before qty are weight, name, price, type and unit, so qtyRow goes in at index 5.
        int viewIndex = 0;
        for (View optionalRow : optionalRows) {
            if (optionalRow == row) {
                productInfoLayout.addView(optionalRow, viewIndex);
                return;
            }
            //已显示的行才计入插入位置
            if (optionalRow.getParent() != null) {
                viewIndex++;
            }
        }
    }

    //region response callback

    public void onAttributeGroupItemClick(int position) {
        // Position 0 is the add entry. It closes the group dialog, whose dismiss listener saves
        // the current ticks, and then asks the callback to add a group; with no callback, nothing
        // happens. Any other position toggles the select flag of group position - 1, and that
        // change reaches selectedGroupIds only when the dialog closes.
        if (position == 0) {
            if (callback != null) {
                if (attributeGroupDialog != null) {
                    attributeGroupDialog.dismiss();
                }
                callback.onAddAttributeGroup();
            }

        } else {
            position--;
            ProductAttributeGroupEntity groupEntity = attributeGroups.get(position);
            groupEntity.setSelect(!groupEntity.isSelect());
        }
    }
    //endregion

    public interface Callback {
        /**
         * Invoked when the add entry at the top of the attribute group dialog is picked.
         */
        void onAddAttributeGroup();
    }

    /**
     * Looks up every row once, fills optionalRows in display order and attaches the click
     * handlers; no product data is loaded until populate or loadProduct. The permission flags are
     * fixed here for the dialog's whole life.
     */
    public ProductEditDialog(ActivityRoot activity,
                             Callback callback, boolean canCreate, boolean canEdit, boolean canDelete, boolean qtyEditable) {
        super(activity, R.layout.pos_product_main_product_dialog);
        this.activity = activity;
        this.callback = callback;
        this.canCreate = canCreate;
        this.canEdit = canEdit;
        this.canDelete = canDelete;
        this.qtyEditable = qtyEditable;

        setPositionTop();

        View parameterGroup = mView.findViewById(R.id.parameter);
        tvTitle = parameterGroup.findViewById(R.id.title);
        this.productInfoLayout = parameterGroup.findViewById(R.id.product_info);
        this.optionalRows = new ArrayList<>();

        platformRow = productInfoLayout.findViewById(R.id.ll_product_equity_platform);
        platformSwitch = platformRow.findViewById(R.id.product_equity_platform);
        optionalRows.add(platformRow);
        //商品称重
        weightRow = productInfoLayout.findViewById(R.id.ll_product_weight_switch);
        weightSwitch = weightRow.findViewById(R.id.product_weight_switch);
        optionalRows.add(weightRow);


        View nameRow = productInfoLayout.findViewById(R.id.product_name_l);
        this.nameRow = nameRow;
        nameInput = nameRow.findViewById(R.id.name);
        // Clicks anywhere on a row go through ToggleClickListener together with that row's input.
        nameRow.setOnClickListener(new ToggleClickListener(mActivity, nameInput));
        // When name length is limited, typing is capped at 15 characters and the hint shows the
        // limit.
        if (AppConfig.getInstance().isNameLengthLimited()) {
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            nameInput.setHint(activity.getString(R.string.name_should_not_exceed_15_characters));
        }
        optionalRows.add(nameRow);

        View name2Row = productInfoLayout.findViewById(R.id.product_name2_l);
        this.name2Row = name2Row;
        name2Input = name2Row.findViewById(R.id.name2);
        name2Row.setOnClickListener(new ToggleClickListener(mActivity, name2Input));
        optionalRows.add(name2Row);



        View priceRow = productInfoLayout.findViewById(R.id.product_price_l);
        this.priceRow = priceRow;
        priceInput = priceRow.findViewById(R.id.price);
        priceRow.setOnClickListener(new ToggleClickListener(mActivity, priceInput));
        optionalRows.add(priceRow);

        priceTypeText = productInfoLayout.findViewById(R.id.price_t);
        // Each click builds a new picker over the sale_price_type array, preselects the current
        // priceType, and writes the chosen position and label back.
        priceTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                final String[] priceTypes = mActivity.getResources().getStringArray(R.array.sale_price_type);
                SpinnerDialog2 priceTypeDialog = new SpinnerDialog2<String>(mActivity, priceTypes, new SpinnerDialog2.SpinnerDialogListener() {
                    @Override
                    public void onItemSelected(int position) {
                        priceType = position;
                        priceTypeText.setText(priceTypes[position]);
                    }

                    @Override
                    public void onConfirm(boolean result) {
                        DialogCallbacks.onResult(this, result);
                    }
                });
                priceTypeDialog.setSelectedIndex(priceType);
                priceTypeDialog.show();

            }
        });


        View typeRow = productInfoLayout.findViewById(R.id.product_type_l);
        this.typeRow = typeRow;
        typeText = typeRow.findViewById(R.id.type);
        typeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                // Focus moves to the title before the picker opens, and the picker opens only
                // after populate has filled typeNames. A pick updates typeIndex, typeId and the
                // label, then attaches or detaches the quantity row according to typeIsQty;
                // detaching also clears the quantity text, so the row comes back empty when it is
                // shown again.
                tvTitle.requestFocus();
                if (typeNames != null) {
                    typeDialog = new SpinnerDialog2<>(mActivity, typeNames, new SpinnerDialog2.SpinnerDialogListener() {
                        @Override
                        public void onItemSelected(int position) {
                            typeIndex = position;
                            typeId = typeIds[position];
                            typeText.setText(typeNames[position]);
                            if (typeIsQty[position]) {
                                showOptionalRow(qtyRow);
                            } else {
                                ViewParent parent = qtyRow.getParent();
                                if (parent != null) {
                                    ((ViewGroup) parent).removeView(qtyRow);
                                    qtyInput.setText("");
                                }
                            }
                        }

                        @Override
                        public void onConfirm(boolean bSuccess) {
                            DialogCallbacks.onResult(this, bSuccess);
                        }
                    });
                    typeDialog.setSelectedIndex(typeIndex);
                    typeDialog.show();
                }

            }
        });
        optionalRows.add(typeRow);

        unitRow = productInfoLayout.findViewById(R.id.ll_product_unit);
        unitText = unitRow.findViewById(R.id.tv_product_unit_name);
        unitRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            tvTitle.requestFocus();
            showUnitSelectDialog();
        });
        optionalRows.add(unitRow);


        View qtyRow = productInfoLayout.findViewById(R.id.product_qty_l);
        this.qtyRow = qtyRow;
        qtyInput = qtyRow.findViewById(R.id.qty);
        qtyRow.setOnClickListener(new ToggleClickListener(mActivity, qtyInput));

        optionalRows.add(qtyRow);

        View codeRow = productInfoLayout.findViewById(R.id.product_code_l);
        this.codeRow = codeRow;
        codeInput = codeRow.findViewById(R.id.code);
        // The accepted characters come from the qrcodeChar string resource, read on each key
        // check, and the reported input type is the password text variation.
        codeInput.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getContext().getString(R.string.qrcodeChar).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        codeRow.setOnClickListener(new ToggleClickListener(mActivity, codeInput));
        optionalRows.add(codeRow);

        View memberPriceRow = productInfoLayout.findViewById(R.id.product_member_price_l);
        this.memberPriceRow = memberPriceRow;
        memberPriceInput = memberPriceRow.findViewById(R.id.member_price);
        memberPriceRow.setOnClickListener(new ToggleClickListener(mActivity, memberPriceInput));
        optionalRows.add(memberPriceRow);

        // Create mode uses the create bar: save closes the dialog after success, and save-new
        // keeps it open for the next product. Update mode uses the update bar, with confirm and
        // delete.
        createBottom = mView.findViewById(R.id.product_create_bottom);
        mView.findViewById(R.id.product_create_canal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                cancel();
            }
        });
        mView.findViewById(R.id.product_create_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ButtonTracker.trackButton(mActivity, "保存");
                saveProduct(false);
            }
        });

        mView.findViewById(R.id.product_create_save_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                ButtonTracker.trackButton(mActivity, "保存新增");
                saveProduct(true);
            }
        });


        updateBottom = mView.findViewById(R.id.product_update_bottom);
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
                updateProduct();
            }
        });

        // From this button, deletion runs only after the confirm dialog's confirm button is
        // pressed.
        deleteButton = updateBottom.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                showDeleteDialog();
            }
        });

        View attributeGroupRow = productInfoLayout.findViewById(R.id.llAttributeGroup);
        this.attributeGroupRow = attributeGroupRow;
        attributeGroupText = attributeGroupRow.findViewById(R.id.tvAttributeGroup);
        attributeGroupRow.setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            tvTitle.requestFocus();
            showAttributeGroupDialog();
        });

    }

    //region modify callback

    public void setChangeListener(ProductChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    //endregion

    /**
     * @param productId       商品id，新增时为null
     * @param name            名字
     * @param name2           第二名字
     * @param typeId          类型
     * @param typeName        类型名字
     * @param qtyText         数量
     * @param typeSelectable  类型是否可选
     * @param priceText       价格
     * @param code            code
     * @param memberPriceText 会员价
     * @param priceType       价格类型
     */
    public void populate(String productId, String name, String name2, String typeId, String typeName, String qtyText, boolean typeSelectable,
                         String priceText, String code, String memberPriceText, long stock,
                         ArrayList<HashMap<String, String>> typeList, int priceType, boolean productWeightFlag, boolean productPlatformVerification,
                         String attributeGroupIds, ArrayList<ProductEntity> specificationEntities) {
        // The snapshot and group selection are set first, then the rows. validVisibles collects
        // the rows to show, starting with name, price, type and weight, and other rows join only
        // when config or data allows; for example, the quantity row joins only when qtyText is not
        // null.
        productSnapshot = new ProductInfo(productId, name, typeId, priceText, qtyText, code, productWeightFlag, memberPriceText, name2, productPlatformVerification, stock, specificationEntities);
        restoreAttributeGroupSelection(attributeGroupIds);
        //number of visible (when differentiate show&hide,use this to make sure next sibling)
        ArrayList<View> validVisibles = new ArrayList<>();
        validVisibles.add(nameRow);
        validVisibles.add(priceRow);
        validVisibles.add(typeRow);
        weightSwitch.setChecked(productWeightFlag);
        validVisibles.add(weightRow);

        if (AppConfig.getInstance().isPlatformVerificationEnabled()) {
            platformSwitch.setChecked(productPlatformVerification);
            validVisibles.add(platformRow);
        }


        PreferenceManager2 preferenceManager = new PreferenceManager2(mActivity);
        typeIndex = preferenceManager.getProductTypeIndex();
        preferenceManager.close();

        this.productId = productId;
        nameInput.setText(name);
        // A null productId means create mode: create bar, add title, and focus on the name.
        // Otherwise the update bar is shown, focus is cleared, and the title becomes focusable so
        // that later requestFocus calls on it can pull focus away from the inputs; priceType is
        // taken only in this branch.
        boolean newProduct = productId == null;
        if (newProduct) {
            tvTitle.setText(R.string.pos_product_product_title_add);
            createBottom.setVisibility(View.VISIBLE);
            updateBottom.setVisibility(View.GONE);
            nameInput.requestFocus();
        } else {
            tvTitle.setText(R.string.pos_product_product_title_update);
            createBottom.setVisibility(View.GONE);
            updateBottom.setVisibility(View.VISIBLE);

            //初始清除焦点
            final View current = getCurrentFocus();
            if (current != null) {
                current.clearFocus();
            }
            tvTitle.setFocusable(true);
            tvTitle.setFocusableInTouchMode(true);

            this.priceType = priceType;
            // priceType must be a valid index into sale_price_type, or this lookup throws.
            priceTypeText.setText(mActivity.getResources().getStringArray(R.array.sale_price_type)[priceType]);

        }

        this.typeId = typeId;
        if (this.typeId == null) {
            typeText.setText(R.string.pos_product_please_select);
        } else {
            typeText.setText(typeName);
        }

        // The filters are cleared before setText because Android applies a TextView's input
        // filters to setText as well; the 99-digit decimal filter is set again afterwards. Commas
        // are stripped, so "1,299.00" shows as "1299.00".
        InputFilter[] priceFilter = {};
        priceInput.setFilters(priceFilter);
        priceInput.setText(priceText == null ? null : priceText.replace(",", ""));
        priceInput.setFilters(InputFilterUtil.decimalFilters(99));

        qtyInput.setFilters(priceFilter);
        if (qtyText == null) {
            // With no quantity text, the row stays out of validVisibles and qty is 0.
            qtyInput.setText("");
            qty = 0;
        } else {
            validVisibles.add(qtyRow);
            String qtyResult = qtyText.replace(",", "");
            qtyInput.setText(qtyResult);
            // A quantity that is blank after stripping counts as 0; any other text must parse as a
            // double, or parseDouble throws.
            qty = qtyResult.length() == 0 ? 0 : Double.parseDouble(qtyResult);
        }
        qtyInput.setFilters(InputFilterUtil.decimalFilters(99));
        // The barcode and member price rows depend on AppConfiguration; when the member price row
        // is hidden, collectInput copies the sale price into the member price.
        if (AppConfiguration.getInstance().isBarcodeEnabled()) {

            validVisibles.add(codeRow);
            codeInput.setText(code);
        }

        memberPriceInput.setFilters(priceFilter);
        if (!AppConfiguration.getInstance().isMemberPriceHidden()) {
            validVisibles.add(memberPriceRow);
            memberPriceInput.setText(memberPriceText == null ? null : memberPriceText.replace(",", ""));
        }
        memberPriceInput.setFilters(InputFilterUtil.decimalFilters(99));
        //默认未选中
        typeIndex = -1;

        // 获取类型列表
        if (typeList != null && typeSelectable) {
            // typeIndex ends as the index whose id equals typeId, or stays -1 when nothing matches
            // or no list is used. Each map must have a non-null id, because equals is called on
            // it.
            int length = typeList.size();
            typeNames = new String[length];
            typeIds = new String[length];
            typeIsQty = new boolean[length];
            for (int i = 0; i < typeList.size(); i++) {
                HashMap<String, String> type = typeList.get(i);
                typeNames[i] = type.get("name");
                typeIsQty[i] = "1".equals(type.get("isQty"));
                String otherTypeId = type.get("id");
                typeIds[i] = otherTypeId;
                if (otherTypeId.equals(typeId)) {
                    typeIndex = i;
                }
            }
        }

        // The stock value becomes the unit id that loadUnits preselects; for an existing product,
        // loadProduct passes the entity's unit id in this parameter.
        stockText = stock + "";
        // The unit label is cleared so it stays empty unless loadUnits finds a matching id.
        unitText.setText("");
        loadUnits(stockText);
        validVisibles.add(unitRow);

        // AppConfiguration.canEditProduct sets a first enable state and decides the delete button,
        // which is shown only for an existing product when editing is allowed; setFieldsEnabled at
        // the end then sets the inputs from the permission flags.
        boolean editable = AppConfiguration.getInstance().canEditProduct();
        nameInput.setEnabled(editable);
        typeRow.setEnabled(typeSelectable && editable);
        attributeGroupRow.setEnabled(editable);
        priceInput.setEnabled(editable);
        memberPriceInput.setEnabled(editable);
        codeInput.setEnabled(editable);
        if (this.productId == null || !editable) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // The second-name row is shown only when the has_second_product_name boolean resource is
        // true.
        if (mActivity.getResources().getBoolean(R.bool.has_second_product_name)) {
            name2Input.setEnabled(editable);
            validVisibles.add(name2Row);
            name2Input.setText(name2);
        }

        // Rows are attached before the dialog is shown, and permissions are applied last.
        updateVisibleRows(validVisibles);

        super.show();

        //根据实际情况更新
        setFieldsEnabled(newProduct);
    }

    /**
     * @param unitId 选中的id
     */
    private void loadUnits(String unitId) {
        // Loads units on an io thread: loadProductUnits when the weight switch is on, otherwise
        // loadLocalUnits(255). On success it refills unitNames and unitIds and sets the label for
        // the unit whose id text equals unitId, without touching selectedUnit. A failed response
        // shows its message, and a thrown error only closes the progress dialog.
        showProgressDialog();
        Observable.fromCallable((Callable<LqkDataResponse>) () -> {
            if (weightSwitch.isChecked()) {
                return ProductUnitLoader.INSTANCE.loadProductUnits();
            } else {
                return ProductUnitLoader.INSTANCE.loadLocalUnits(255);

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkDataResponse>) result -> {
                    dismissProgressDialog();
                    if (result.getLqkResponse().isSuccess()) {
                        ArrayList<ProductUnitEntity> units = (ArrayList<ProductUnitEntity>) result.getData();

                        int size = units.size();
                        unitNames = new String[size];
                        unitIds = new String[size];
                        for (int i = 0; i < units.size(); i++) {
                            final ProductUnitEntity unit = units.get(i);
                            unitNames[i] = unit.getName();
                            unitIds[i] = unit.getId() + "";
                            if ((unit.getId() + "").equals(unitId)) {
                                unitText.setText(unit.getName());
                            }
                        }

                    } else {
                        ToastUtils.instance.showText(result.getLqkResponse().getMessage());
                    }
                }, (Consumer<Throwable>) e -> {
                    dismissProgressDialog();
                });
    }

    /**
     * @param validVisibles visible row
     */
    private void updateVisibleRows(ArrayList<View> validVisibles) {
        // Walks optionalRows in order and reconciles each row with validVisibles: attached rows
        // that are wanted stay where they are, attached rows that are not wanted are removed, and
        // detached rows that are wanted are inserted at viewIndex. viewIndex counts the rows kept
        // or added so far, so inserted rows land in list order.
        int viewIndex = 0;

        for (View row : optionalRows) {
            final ViewParent parent = row.getParent();
            final boolean hasParent = parent != null;
            final boolean beingVisible = validVisibles.contains(row);
            if (hasParent && beingVisible) {
                //named is keeping show, and don't care which position
                viewIndex++;
            } else if (hasParent) {
                //will be hide,remove it
                ((ViewGroup) parent).removeView(row);
            } else if (beingVisible) {
                //will be show, add it
                productInfoLayout.addView(row, viewIndex);
                viewIndex++;
            }
        }
    }


    //region callback

    public static final class ProductArgs {
        /**
         * Arguments for loadProduct; a null entity means a new product.
         */
        public ProductEntity entity;
        public String typeId;
        public String unitId;
        public String code;
        public boolean weightFlag;
        public List<HashMap<String, String>> specifications;
        public String attributeGroupIds;
        /**
         * Private, but loadProduct can still read it because a nested class's private members are
         * visible to the enclosing class.
         */
        private int priceType;
        public long stock;

        public ProductArgs(ProductEntity entity, String typeId, String unitId, String code, boolean weightFlag, List<HashMap<String, String>> specifications, String attributeGroupId,
                           int priceType, long stock) {
            this.entity = entity;
            this.typeId = typeId;
            this.unitId = unitId;
            this.code = code;
            this.weightFlag = weightFlag;
            this.specifications = specifications;
            this.attributeGroupIds = attributeGroupId;
            this.priceType = priceType;
            this.stock = stock;
        }
    }

    /**
     * Receives each action's outcome together with its success flag; the productCode argument gets
     * the product id string, which for a create is the new time-based id.
     */
    public interface ProductChangeListener {

        void onProductUpdated(boolean success, String productCode, String productName, String typeId);

        void onProductCreated(boolean success, String productCode, String productName, String typeId);

        void onProductDeleted(boolean success, String productCode, String productName, String typeId);
    }

    /**
     * Creates a product from the form. The new id is the current time in milliseconds as text,
     * taken on the UI thread before the job starts, and it is used both as the product id and as
     * the time value of the sync record. isContinue keeps the dialog open after success for
     * another entry.
     */
    @SuppressLint("CheckResult")
    public void saveProduct(boolean isContinue) {
        if (!canCreate) {
            CommonUtil.showToastById(R.string.tv_Insufficient_employee_rights);
            return;
        }
        if (checkNetwork()) {
            return;
        }

        String[] params = collectInput();
        if (params == null) {
            return;
        }
        showProgressDialog();

        String productId = "" + System.currentTimeMillis();
        String productName = params[0];
        String weightFlag = params[6];
        String unitId = params[8];
        // A unit id of "0" is sent as "400001", the same value collectInput uses when no unit is
        // chosen.
        if (Objects.equals(params[8], "0") || params[8] == "400001") {
            unitId = "400001";
        }
        String finalUnitId = unitId;
        Observable.fromCallable((Callable<LqkDataResponse>) () -> {
            LqkDataResponse response;
            ChargeRecordDb mChargeRecordDb = new ChargeRecordDb(mActivity);
            ProductAttributeWriter attributeWriter = new ProductAttributeWriter(mActivity);
            try {
                String price = params[1];
                mChargeRecordDb.beginTransaction();
                boolean addSuccess = mChargeRecordDb.addProduct(productId, productName, typeId, price, params[2],
                        params[3], params[4], params[5] /*第二名称*/, finalUnitId);
                if (addSuccess) {
                    // Attributes are written inside the same open transaction; for a new product
                    // isStandard is 1 and the box quantity argument is null.
                    boolean attResult = attributeWriter.addAttributes(productId, priceType, weightFlag, params[7], selectedGroupIds);
                    if (attResult) {
                        int isStandard = 1;

                        DbInfoEntity dbInfoEntity = DbSyncHelper2.INSTANCE.createProductInfo(productId, 1, isStandard, null, productId, 1);
                        LqkDataResponse dataResponse = DbSyncHelper.INSTANCE.request(dbInfoEntity, true, false);

                        // The transaction is marked successful only when the sync request
                        // succeeds; after a failed request it is ended in finally without that
                        // mark.
                        if (!dataResponse.getLqkResponse().isSuccess()) {
                            response = new LqkDataResponse<>(new LqkResponse(false, 0, dataResponse.getLqkResponse().getMessage()), Pair.create("", false));
                        } else {
                            mChargeRecordDb.setTransactionSuccessful();
                            return new LqkDataResponse<>(new LqkResponse(true, 0, ""), Pair.create("", false));
                        }

                    } else {
                        response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(attributeWriter.getErrorMessage(), mChargeRecordDb.nameError));
                    }
                } else {
                    //商品新增失败
                    response = new LqkDataResponse<>(new LqkResponse(false, 0, ""), Pair.create(mChargeRecordDb.getErrorMessage(), mChargeRecordDb.nameError));
                }
            } catch (Exception e) {
                e.printStackTrace();
                response = new LqkDataResponse<>(new LqkResponse(false, 0, e.getMessage()), Pair.create("", false));
            } finally {
                mChargeRecordDb.endTransaction();
                mChargeRecordDb.close();
                attributeWriter.close();
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LqkDataResponse>) response -> {
                    if (changeListener != null) {
                        changeListener.onProductCreated(response.getLqkResponse().isResult(), productId, productName, typeId);
                    }
                    if (response.getLqkResponse().isResult()) {
                        sendProductChangedBroadcast();

                        ToastUtils.instance.showResource(mActivity, R.string.pos_product_created);
                        saveSelectedType();
                        // With isContinue, the text inputs and the unit label are cleared and the
                        // name gets focus; type, switches, price type, selected unit and attribute
                        // groups keep their values for the next product.
                        if (isContinue) {
                            nameInput.setText("");
                            name2Input.setText("");
                            priceInput.setText("");
                            qtyInput.setText("");
                            codeInput.setText("");
                            memberPriceInput.setText("");
                            stockText = 0 + "";
                            unitText.setText("");
                            nameInput.requestFocus();
                            SoftInputUtils.instance.showSoftInput(mActivity, nameInput);
                        } else {
                            cancel();
                        }
                    } else if (!StringUtils.isBlank(response.getLqkResponse().getMessage())) {
                        ToastUtils.instance.showMessage(mActivity, response.getLqkResponse().getMessage());
                    } else {
                        showErrorAndFocus((String) ((Pair) response.getData()).first, ((Boolean) ((Pair) response.getData()).second).booleanValue());
                    }
                    dismissProgressDialog();
                }, (Consumer<Throwable>) e -> {
                    dismissProgressDialog();
                    ToastUtils.instance.showMessage(mActivity,
                            e.getMessage());
                });


    }

    public boolean isUnchanged(String[] params) {
        if (null == productSnapshot) {
            return false;
        }
        return isSameText(productId, productSnapshot.getProductId()) &&
                isSameText(params[0], productSnapshot.getProductName()) &&
                StringUtils.instance.toDouble(params[1]) == StringUtils.instance.toDouble(productSnapshot.getPrice()) &&
                StringUtils.instance.toDouble(params[2]) == StringUtils.instance.toDouble(productSnapshot.getQty())
                && isSameText(params[3], productSnapshot.getCode()) &&
                StringUtils.instance.toDouble(params[4]) == StringUtils.instance.toDouble(productSnapshot.getMemberPrice())
                && isSameText(params[5], productSnapshot.getProductName2()) &&
                StringUtils.toBoolean(params[6]) == StringUtils.toBoolean(productSnapshot.getAllowWeight() + "") &&
                StringUtils.toBoolean(params[7]) == StringUtils.toBoolean(productSnapshot.getHasWriteOff() + "") &&
                StringUtils.toLong(params[8]) == productSnapshot.getUnitId() &&
                isSameText(typeId, productSnapshot.getTypeId());
    }

    /**
     * Treats null and blank text as the empty string before comparing, so null and "" match while
     * "a" and "a " do not.
     */
    public boolean isSameText(String one, String other) {

        return (StringUtils.isBlank(one) ? "" : one).equals(StringUtils.isBlank(other) ? "" : other);

    }


    /**
     * Toasts the message, then focuses and selects the name input when the flag is true and the
     * code input otherwise, and opens the keyboard.
     */
    private void showErrorAndFocus(String result, boolean isUpdateCode) {
        ToastUtils.instance.showMessage(mActivity, result);
        final EditText focusTarget = isUpdateCode ? nameInput : codeInput;
        CommonUtil.focusAndSelect(focusTarget);
        SoftInputUtils.instance.showSoftInput(mActivity, focusTarget);
    }

    /**
     * Sets selectedGroupIds, reloads the groups from ProductAttributeRuleDao, marks each group
     * selected when its id is in the comma list, and shows the selected names; populate calls this
     * first so the group dialog opens with these ticks.
     */
    private void restoreAttributeGroupSelection(String attributeGroupIds) {
        selectedGroupIds = attributeGroupIds;
        ProductAttributeRuleDao productAttributeRuleDao = new ProductAttributeRuleDao(getContext());
        attributeGroups = productAttributeRuleDao.listAttributeGroups();
        productAttributeRuleDao.close();
        StringBuilder names = new StringBuilder();
        if (attributeGroups != null) {
            for (ProductAttributeGroupEntity groupEntity : attributeGroups) {
                if (CommonUtil.containsWithComma(selectedGroupIds, groupEntity.getGroupID() + "")) {
                    CommonUtil.appendWithComma(names, groupEntity.getGroupName() + "");

                    groupEntity.setSelect(true);
                } else {
                    groupEntity.setSelect(false);
                }
            }
        }
        attributeGroupText.setText(names);
    }

    /**
     * Forwards the arguments to populate by position. For a new product only the args fields are
     * used, with priceType 0 and both switches off; otherwise the entity supplies the name,
     * prices, code, flags and specification products. setFieldsEnabled is then called again with
     * the matching mode.
     */
    public void loadProduct(@NotNull ProductArgs productArgs) {

        if (productArgs.entity == null) {
            populate(null, null, null, productArgs.typeId, productArgs.unitId, productArgs.code, productArgs.weightFlag, null, null, null, productArgs.stock, (ArrayList<HashMap<String, String>>) productArgs.specifications, 0, false, false, productArgs.attributeGroupIds, null);
            setFieldsEnabled(true);
        } else {
            this.populate(productArgs.entity.ID + "", productArgs.entity.name, productArgs.entity.name2, productArgs.typeId, productArgs.unitId, productArgs.code, productArgs.weightFlag, productArgs.entity.getPrice() + "", productArgs.entity.code, productArgs.entity.getMemberPrice() + "", productArgs.entity.getUnitId(), (ArrayList<HashMap<String, String>>) productArgs.specifications, productArgs.priceType, productArgs.entity.isWeightFlag(), productArgs.entity.isPlatformVerification(), productArgs.attributeGroupIds, productArgs.entity.getSpecificationEntities());

            setFieldsEnabled(false);
        }
    }
}
