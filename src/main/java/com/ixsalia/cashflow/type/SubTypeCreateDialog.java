/*
 * A dialog that adds one sub type under a chosen cash flow type. The constructor inflates the
 * layout, binds clicks and loads defaults, so the type label starts on the first listed type with
 * selectedTypeId 300001 until setSelectedType or the type picker changes it. On confirm the name
 * is checked for being empty, for a single quote and for already existing. Those three cases keep
 * the dialog open, while a saved or failed insert shows a toast, notifies the listener and
 * dismisses the dialog.
 */
package com.ixsalia.cashflow.type;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.helpers.SoftInputUtils;
import com.ixsalia.util.helpers.ToastUtils;

import java.util.List;

class SubTypeCreateDialog extends BaseDialog{
    
    private EditText nameInput;

    private TextView typeView;
    
    private View cancelButton;

    private View sureButton;
    
    private ActivityRoot activity;
    
    private SubTypeCreateListener listener;
    
    private SelectDialog typePicker;
    
    private List<CashFlowType> types;
    
    /**
     * The type the new sub type is saved under; it is set by loadDefaults, setSelectedType and the
     * picker.
     */
    private long selectedTypeId;
    
    SubTypeCreateDialog(ActivityRoot activity) {
        super(activity, R.layout.dialog_cashflow_sub_type_create);
        setPositionTop();
        this.activity = activity;
        findViews();
        bindListeners();
        loadDefaults();
    }
    
    private void bindListeners() {
        typeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // A new picker over the types read in loadDefaults is built on each tap; choosing
                // one updates both the id and the label.
                typePicker = new SelectDialog<>(activity, types, new SelectDialog2.SelectListener<CashFlowType>() {

                    @Override
                    public void onSelected(SelectDialog2 dialog, int position, CashFlowType item) {
                        selectedTypeId = item.getID();
                        typeView.setText(item.getName());
                    }
                });
                typePicker.bindTo(typeView, -1);
                typePicker.show();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                SubTypeCreateDialog.this.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Each branch closes the DAO itself, because some branches leave the dialog open.
                CashFlowDao cashFlowDao = new CashFlowDao(activity);
                String name = nameInput.getText().toString();
                if("".equals(name)) {
                    ToastUtils.INSTANCE.showToast(activity, activity.getString(R.string.cashflow_detail_save_no_input_message));
                    cashFlowDao.close();
                } else if(name.contains("'")) {
                    ToastUtils.INSTANCE.showToast(activity, activity.getString(R.string.cashflow_detail_save_invalid_input_message));
                    cashFlowDao.close();
                } else {
                    if(cashFlowDao.isSubTypeNameExists(name)) {
                        showMessage(cashFlowDao.getErrorMessage());
                        cashFlowDao.close();
                    } else {
                        // The new id is the current time in milliseconds, and the same value goes
                        // to the insert, the change event and the listener.
                        long subTypeId = System.currentTimeMillis();
                        boolean created = cashFlowDao.addSubType(subTypeId, name, selectedTypeId);
                        cashFlowDao.close();
                        if(created) {
                            ToastUtils.INSTANCE.showToast(activity, activity.getString(R.string.ui_201406_stream_create_suc));
                            // The change event runs on an RxJava io thread. Code 1 is sent on
                            // create, while the edit dialog sends 2 on update and 3 on delete.
                            io.reactivex.schedulers.Schedulers.io().scheduleDirect(new CashFlowDao.CashFlowChangedEvent(subTypeId, 1));
                            if(listener != null) {
                                listener.onCreated(subTypeId, name, selectedTypeId);
                            }
                        } else {
                            ToastUtils.INSTANCE.showToast(activity, activity.getString(R.string.ui_201406_stream_create_fail));
                            if(listener != null) {
                                listener.onError(cashFlowDao.getErrorMessage());
                            }
                        }
                        // Reached after any insert attempt, whether it succeeded or failed; only
                        // the validation and duplicate cases keep the dialog up.
                        SubTypeCreateDialog.this.dismiss();
                    }
                }
                
            }
        });
    }
    
    private void findViews() {
        nameInput = ((EditText) findViewById(com.ixsalia.db.R.id.name));
        nameInput.requestFocus();
        typeView = (TextView) findViewById(com.ixsalia.vip.R.id.type);

        cancelButton = findViewById(com.ixsalia.db.R.id.cancel);
        sureButton = findViewById(com.ixsalia.db.R.id.sure);
    }
    
    /**
     * Fills the types the picker offers and shows the first entry's name. The default id is set on
     * its own below and is not read from that entry.
     */
    public void loadDefaults() {
        types = CashFlowDao.getTypeList();
        typeView.setText(types.get(0).getName());
        // 300001 is the expense type
        selectedTypeId = 300001L;
    }
    
    /**
     * Used for a duplicate name. Unlike the other errors, it returns focus to the input and raises
     * the soft keyboard so the name can be typed again.
     */
    private void showMessage(String message) {
        ToastUtils.INSTANCE.showToast(this.activity, message);
        CommonUtil.requestInputFocus(nameInput);
        SoftInputUtils.INSTANCE.showSoftInput(this.activity, nameInput);
    }
    
    void setSelectedType(long typeId, String typeName) {
        this.selectedTypeId = typeId;
        this.typeView.setText(typeName);
    }
    
    interface SubTypeCreateListener {
        
        void onCreated(long id, String name, long typeId);
        
        void onError(String message);
    }

	public void setListener(SubTypeCreateListener listener) {
		this.listener = listener;
	}
}
