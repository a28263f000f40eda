/*
 * A dialog that renames or deletes one existing sub type, reusing the create layout. The
 * constructor finds the views, then loadData copies the sub type's id, type id and name into
 * fields and views, and only then are clicks bound, so the handlers act on the ids read at
 * construction. Save validates the name as the create dialog does and updates it under the same
 * type id, and delete removes the sub type. Both successful paths post a change event and call
 * onChanged, and every outcome except a validation or duplicate error dismisses the dialog.
 */
package com.ixsalia.cashflow.type;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

class SubTypeEditDialog extends BaseDialog{
    
    private EditText nameInput;

    private TextView typeView;

    private View blankView1;

    private View blankView2;

    private View cancelButton;
    
    private View deleteButton;

    private View sureButton;
    
    private ActivityRoot activity;
    
    private SubTypeEditListener listener;
    
    private CashFlowSubType subType;
    
    /**
     * Both ids are copied once from subType in loadData and are read by the delete and save
     * handlers.
     */
    private long subTypeId;
    
    private long typeId;
    
    SubTypeEditDialog(ActivityRoot activity, CashFlowSubType subType) {
        super(activity, R.layout.dialog_cashflow_sub_type_create);
        setPositionTop();
        this.activity = activity;
        this.subType = subType;
        findViews();
        loadData();
        bindListeners();
    }
    
    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                SubTypeEditDialog.this.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                CashFlowDao cashFlowDao = new CashFlowDao(activity);
                // The result decides the toast, whether a change event is posted and which
                // callback runs.
                boolean deleted = cashFlowDao.deleteSubType(subTypeId);
                cashFlowDao.close();
                if(deleted) {
                    ToastUtils.INSTANCE.showText(activity.getString(R.string.ui_201406_stream_delete_suc));
                    // Code 3 marks a delete, matching 1 for create and 2 for update.
                    io.reactivex.schedulers.Schedulers.io().scheduleDirect(new CashFlowDao.CashFlowChangedEvent(subTypeId, 3));
                    if(SubTypeEditDialog.this.listener != null) {
                        // A delete is reported through onChanged with an empty name, so the
                        // activity refreshes the same way it does after a rename.
                        SubTypeEditDialog.this.listener.onChanged(subTypeId, "", typeId);
                    }
                } else {
                    ToastUtils.INSTANCE.showText(activity.getString(R.string.ui_201406_stream_delete_fail));
                    if(listener != null) {
                        listener.onError(cashFlowDao.getErrorMessage());
                    }
                }
                SubTypeEditDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                CashFlowDao cashFlowDao = new CashFlowDao(activity);
                String name = nameInput.getText().toString();
                if("".equals(name)) {
                    cashFlowDao.close();
                    ToastUtils.INSTANCE.showResource(R.string.cashflow_detail_save_no_input_message);
                } else if(name.contains("'")) {
                    cashFlowDao.close();
                    ToastUtils.INSTANCE.showResource(R.string.cashflow_detail_save_invalid_input_message);
                } else {
                    // Unlike the create dialog's check on the name alone, this duplicate check
                    // also gets this sub type's own id.
                    if(cashFlowDao.isSubTypeNameTakenByOther(name, subType.getID())) {
                        showMessage(cashFlowDao.getErrorMessage());
                        cashFlowDao.close();
                    } else {
                        // typeId is still the one loaded from the sub type, so only the name
                        // changes here.
                        boolean updated = cashFlowDao.updateSubType(subTypeId, name, typeId);
                        cashFlowDao.close();
                        if(updated) {
                            ToastUtils.INSTANCE.showResource(R.string.ui_201406_stream_update_suc);
                            io.reactivex.schedulers.Schedulers.io().scheduleDirect(new CashFlowDao.CashFlowChangedEvent(subTypeId, 2));
                            if(listener != null) {
                                listener.onChanged(subTypeId, name, typeId);
                            }
                        } else {
                            ToastUtils.INSTANCE.showResource(R.string.ui_201406_stream_update_fail);
                            if(listener != null) {
                                listener.onError(cashFlowDao.getErrorMessage());
                            }
                        }
                        SubTypeEditDialog.this.dismiss();
                    }
                }
                
            }
        });
    }
    
    /**
     * Adapts the shared create layout: the title is replaced, two spacer views are hidden while
     * still taking their space, and the delete button is shown.
     */
    private void findViews() {
        TextView title = ((TextView) findViewById(com.ixsalia.diamond.R.id.title));
        title.setText(R.string.cashflow_sub_type_edit_title);
        nameInput = ((EditText) findViewById(com.ixsalia.db.R.id.name));
        typeView = (TextView) findViewById(com.ixsalia.vip.R.id.type);

        cancelButton = findViewById(com.ixsalia.db.R.id.cancel);
        blankView1 = findViewById(R.id.cashflow_type_blank_1_l);
        blankView2 = findViewById(R.id.cashflow_type_blank_2_l);
        blankView1.setVisibility(View.INVISIBLE);
        blankView2.setVisibility(View.INVISIBLE);
        deleteButton = findViewById(com.ixsalia.db.R.id.delete);
        deleteButton.setVisibility(View.VISIBLE);
        sureButton = findViewById(com.ixsalia.db.R.id.sure);
    }
    
    /**
     * Must run after findViews, since it writes into typeView and nameInput.
     */
    public void loadData() {
        subTypeId = this.subType.getID();
        typeId = this.subType.getTypeID();
        typeView.setText(getTypeName(typeId));
        this.nameInput.setText(this.subType.getName());
    }
    
    public void setListener(SubTypeEditListener listener) {
        this.listener = listener;
    }
    
    private void showMessage(String message) {
        ToastUtils.INSTANCE.showToast(this.activity, message);
        CommonUtil.requestInputFocus(nameInput);
        SoftInputUtils.INSTANCE.showSoftInput(this.activity, nameInput);
    }
    
    /**
     * The labels are these two fixed English strings and do not come from the type list; any id
     * other than 300001 shows as Income.
     */
    private String getTypeName(long typeId) {
        // 300001 is the expense type
        return typeId == 300001L ? "Expense" : "Income";
    }
    
    interface SubTypeEditListener {
        
        void onChanged(long id, String name, long typeId);
        
        void onError(String message);
    }
}
