/*
 * Edits or deletes one cash flow record, or creates one when started without extras. onCreate runs
 * initViews, then loadData, which loads the type list and, when an id extra is present, fills the
 * form from the stored record and keeps it as oldEntity; bindListeners runs last. Type and subtype
 * are picked through select dialogs and held as ids. Saving validates the form, parses the amount,
 * stores it through CashflowSaver, posts a created event and sets RESULT_OK. The back button and
 * back key compare the form with oldEntity and ask before leaving with changes.
 */
package com.ixsalia.cashflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.cashflow.db.CashflowSaver;
import com.ixsalia.cashflow.entity.CashFlowEntity;
import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.dialog.ConfirmDialog;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import common.event.bus.TaskExecutor;

import java.util.List;

public class CashFlowDetailActivity extends ActivityRoot {
    /** 取消按钮*/
    private View backButton;
    /** 保存按钮*/
    private View saveButton;
    /** 删除按钮*/
    private View deleteButton;
    /** 类型选择框布局*/
    private View typeLayout;
    /** 子类型选择框布局*/
    private View subTypeLayout;
    /** 类型选择框*/
    private TextView typeText;
    /** 子类型选择框*/
    private TextView subTypeText;
    /** 金额*/
    private EditText amountEdit;
    /** 备注*/
    private EditText remarkEdit;
    /** 类型选择dialog*/
    private SelectDialog<CashFlowType> typeDialog;
    /** 子类型选择dialog*/
    private SelectDialog<CashFlowSubType> subTypeDialog;
    /** 类型ID*/
    private long typeId;
    /** 子类型ID*/
    private long subTypeId;
    /** 所有类型列表*/
    private List<CashFlowType> typeList;
    /** 所有子类型列表*/
    private List<CashFlowSubType> subTypeList;
    /** 进入查看明细界面时的ID*/
    private long entityId = 0;
    /** 进入查看明细界面时的实体值*/
    private CashFlowEntity oldEntity = null;

    /**
     * 判断修改界面后数据是否发生变化
     * @return 是否发生变化
     */
    private boolean hasChanges(){
        // A new record has no oldEntity, so it always counts as changed and leaving it always asks
        // for confirmation.
        if (oldEntity == null){
            return true;
        }
        if (typeId != oldEntity.getTypeId()){
            return true;
        }
        if (subTypeId != oldEntity.getSubTypeId()){
            return true;
        }
        // The amount is compared as text with the stored value turned into a string by
        // concatenation, so an equal number written differently counts as a change.
        if (!amountEdit.getText().toString().equals(oldEntity.getAmount()+"")){
            return true;
        }
        // String.equals returns false for a null argument, so a stored null remark never matches
        // and counts as a change.
        if(!remarkEdit.getText().toString().equals(oldEntity.getRemark())){
            return true;
        }
        return false;
    }

    /**
     * 确认退出
     */
    private void confirmExit(){
        // An unchanged form closes at once, with no dialog.
        if(!hasChanges()){
            finish();
            return;
        }
        // In this dialog the confirm action discards and closes, while the cancel action saves and
        // closes only if the save succeeds; a failed save keeps the screen open.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                if(saveEntity()){
                    finish();
                }
            }
            @Override
            public void onDismiss() {

            }
        });
        confirmDialog.setTitle(getString(R.string.cashflow_detail_confirm));
        confirmDialog.setLinkedMessage((CharSequence) getString(R.string.cashflow_detail_save_message));
        confirmDialog.setRightButtonText((CharSequence) getString(R.string.cashflow_detail_save));
        confirmDialog.setButtonLabel(getString(R.string.cashflow_detail_cancel));
        confirmDialog.show();

    }

    /**
     * 校验输入数据是否符合要求
     * @return 是否符合要求
     */
    private boolean validateInput(){
        // Only an empty amount is rejected here. Text that fails to parse is rejected below.
        if("".equals(amountEdit.getText().toString())){
            amountEdit.requestFocus();
            ToastUtils.instance.showToast(this,getString(R.string.cashflow_detail_save_no_amount_input_message));
            return false;
        }
        // A subtype id of 0 means none is chosen, as happens when the selected type has no
        // subtypes.
        if(subTypeId==0){
            ToastUtils.instance.showToast(this,getString(R.string.cashflow_detail_create_subtype_message));
            return false;
        }
        return true;
    }

    private boolean saveEntity(){
        if(!validateInput()){
            return false;
        }
        // The saver is opened before parsing, so the parse-failure path below must close it too.
        CashflowSaver saver = new CashflowSaver(this);
        // The stored type name is the subtype's display text, not the type's.
        String typeName = subTypeText.getText().toString();
        double amount = 0;
        try{
            // Text such as "." or "-" passes validateInput but fails here, and the user gets the
            // same toast as for an empty amount.
            amount = Double.parseDouble(amountEdit.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
            saver.close();
            amountEdit.requestFocus();
            ToastUtils.instance.showToast(this,getString(R.string.cashflow_detail_save_no_amount_input_message));
            return false;
        }
        String remark = remarkEdit.getText().toString();
        // Every save, edits included, stamps the current time.
        long dateTime = System.currentTimeMillis();

        boolean isSuccess = false;
        // entityId is 0 for a new record and the loaded id when editing; the saver receives it as
        // given.
        isSuccess = saver.save(entityId,amount, typeId, subTypeId,typeName,dateTime, remark);

        saver.close();

        if(isSuccess) {
            ToastUtils.instance.showToast(this,getString(R.string.ui_201406_stream_cost_update_suc));
            // The event carries entityId, still 0 for a new record, with code 2; the delete path
            // posts code 3.
            TaskExecutor.getInstance().post(new CashflowSaver.CashflowCreatedEvent(entityId,2));
            setResult(RESULT_OK);
            return true;
        }else {
            ToastUtils.instance.showToast(this, getString(R.string.ui_201406_stream_cost_update_fail));
        }
        return false;
    }
    private void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The back button takes the same guarded exit as the back key.
                confirmExit();
            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                //初始化dialog，并设置类型选择索引
                typeDialog = new SelectDialog<CashFlowType>(CashFlowDetailActivity.this,typeList,new SelectDialog2.SelectListener<CashFlowType>(){

                    @Override
                    public void onSelected(SelectDialog2 selectDialog, int position, CashFlowType cashflowType) {
                        // Picking the current type again does nothing. A new type reloads its
                        // subtypes and preselects the first one, or sets the subtype to 0 with
                        // empty text when the type has none, which blocks saving until a subtype
                        // exists.
                        if(typeId!=cashflowType.getID()){
                            typeId = cashflowType.getID();
                            typeText.setText(cashflowType.getName());
                            subTypeList = loadSubTypes(typeId + "");

                            if(subTypeList.size()>0){
                                subTypeId = subTypeList.get(0).getID();
                                subTypeText.setText(subTypeList.get(0).getName());
                            } else {
                                subTypeId = 0;
                                subTypeText.setText("");
                            }
                        }
                    }
                });
                typeDialog.bindTo(typeText,-1);
                typeDialog.show();
            }
        });
        //获取子类型列表
        subTypeList = loadSubTypes(typeId + "");

        // The dialog is rebuilt on every tap from the current subTypeList, so after a type change
        // it lists that type's subtypes.
        subTypeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                subTypeDialog = new SelectDialog<>(CashFlowDetailActivity.this,subTypeList,new SelectDialog2.SelectListener<CashFlowSubType>() {
                    @Override
                    public void onSelected(SelectDialog2 selectDialog, int i, CashFlowSubType cashFlowSubType) {
                        // Picking the current subtype again changes nothing.
                        if(subTypeId!=cashFlowSubType.getID()) {
                            subTypeId = cashFlowSubType.getID();
                            subTypeText.setText(cashFlowSubType.getName());
                        }
                    }
                });
                subTypeDialog.bindTo(subTypeText,-1);
                subTypeDialog.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // The screen closes only after a successful save; otherwise the toast from
                // saveEntity is shown and the form stays open.
                if(saveEntity()){
                    finish();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // In the delete dialog the cancel action performs the delete and the confirm
                // action does nothing.
                final ConfirmDialog confirmDialog = new ConfirmDialog(CashFlowDetailActivity.this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        CashflowSaver saver = new CashflowSaver(CashFlowDetailActivity.this);
                        // The record is deleted by its id passed as text.
                        boolean isSuccess = saver.delete(entityId + "");
                        saver.close();
                        if (isSuccess) {
                            TaskExecutor.getInstance().post(new CashflowSaver.CashflowCreatedEvent(entityId,3));
                            setResult(RESULT_OK);
                        }
                        // The screen closes even when the delete fails, but RESULT_OK and the
                        // delete event follow only a success.
                        finish();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                confirmDialog.setTitle(getString(R.string.cashflow_detail_delete));
                confirmDialog.setLinkedMessage((CharSequence) getString(R.string.cashflow_detail_delete_message));
                confirmDialog.setRightButtonText((CharSequence) getString(R.string.cashflow_detail_delete));
                confirmDialog.setButtonLabel(getString(R.string.cashflow_detail_cancel));
                confirmDialog.show();
            }
        });
    }
    private void initViews(){
        // Some ids resolve through other modules' R classes; all of them must exist in the
        // activity_cashflow_detail layout.
        saveButton = findViewById(com.ixsalia.db.R.id.save);
        backButton = findViewById(com.ixsalia.vip.R.id.back);
        typeLayout = findViewById(R.id.cashflow_detail_type_l);
        subTypeLayout = findViewById(R.id.cashflow_detail_sub_type_l);
        typeText = (TextView) findViewById(com.ixsalia.vip.R.id.type);
        // Initial focus goes to the type text rather than to an edit field.
        typeText.setFocusable(true);
        typeText.setFocusableInTouchMode(true);
        typeText.requestFocus();
        subTypeText = (TextView) findViewById(R.id.subtype);
        amountEdit = (EditText) findViewById(R.id.amount);
        amountEdit.setFilters(InputFilterUtil.maxLength(99));
        // Selecting all on focus lets the user replace the whole value with a single entry.
        amountEdit.setSelectAllOnFocus(true);
        remarkEdit = (EditText) findViewById(R.id.remark);
        remarkEdit.setSelectAllOnFocus(true);
        deleteButton = findViewById(com.ixsalia.db.R.id.delete);
    }
    /**
     * 加载当前类型下的子类型列表
     * @param typeId 类型ID
     * @return 子类型列表
     */
    private List<CashFlowSubType> loadSubTypes(String typeId){
        // A DAO is opened for each call and closed after the query, so no connection stays open
        // between type selections.
        CashFlowDao dao = new CashFlowDao(this);
        List<CashFlowSubType> subTypeList = dao.querySubTypes(typeId);
        dao.close();
        return subTypeList;
    }
    public void loadData() {
        // queryTypes must return at least one type, because get(0) throws on an empty list; the
        // first type's subtypes become the initial list.
        typeList= CashFlowDao.queryTypes();
        subTypeList = loadSubTypes(typeList.get(0).getID() + "");
        Intent intent = getIntent();
        Bundle  bundle = intent.getExtras();

        // Any extras bundle is treated as an edit, and getLong returns 0 when the id key is
        // missing.
        if(bundle!=null){
            //获取点击的实体
            entityId = bundle.getLong("id");
            CashflowSaver saver = new CashflowSaver(this);
            CashFlowEntity entity = saver.queryById(entityId);
            saver.close();
            // oldEntity is the baseline hasChanges compares against; it stays null when creating a
            // record.
            oldEntity = entity;
            System.out.println(entity.toString());
            System.out.println("oldEntity value is:"+oldEntity.toString());
            typeId = entity.getTypeId();
            subTypeId = entity.getSubTypeId();
            // The type label comes from the id alone, not from the names in typeList.
            typeText.setText(getTypeLabel(typeId));
            subTypeText.setText(entity.getSubTypeName());
            // The amount is written with the same concatenation hasChanges uses, so an untouched
            // field compares equal.
            amountEdit.setText(entity.getAmount() + "");
            remarkEdit.setText(entity.getRemark());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetNoTitle(R.layout.activity_cashflow_detail);
        initViews();
        loadData();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same guarded exit as the back button.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            confirmExit();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取类型对应的文本
     */
    private String getTypeLabel(long type){
        // Type id 300002 is labelled Income; every other id, including 0 for a new record, reads
        // Expense.
        if(type == 300002L){
            return "Income";
        } else {
            return "Expense";
        }
    }
}
