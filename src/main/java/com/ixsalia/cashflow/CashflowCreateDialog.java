/*
 * Builds a dialog for creating one cashflow record from a type, a subtype, an amount and a remark.
 * The constructor loads the views, then picks the first type and its first subtype as defaults,
 * then wires the click handlers. Picking a type reloads the shared subTypes list and resets
 * subTypeId. The subtype picker is rebuilt from that list on each click. The sure button checks
 * the input and saves through CashflowSaver. On success it schedules a created event and notifies
 * the listener, and on failure it reports the saver's id; either way it closes the saver and
 * dismisses the dialog.
 */
package com.ixsalia.cashflow;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.cashflow.entity.CashFlowSubType;
import com.ixsalia.cashflow.entity.CashFlowType;
import com.ixsalia.cashflow.dao.CashFlowDao;
import com.ixsalia.cashflow.db.CashflowSaver;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;
import com.ixsalia.ui.dialog.BaseDialog;
import com.ixsalia.ui.dialog.SelectDialog;
import com.ixsalia.ui.dialog.SelectDialog2;
import com.ixsalia.util.helpers.ToastUtils;
import com.ixsalia.util.view.InputFilterUtil;

import java.util.List;

/**
 * 资金流水创建对话框
 */
class CashflowCreateDialog extends BaseDialog{

    private final ActivityRoot activity;
    private View cashflowTypeLayout;
    private View cashflowSubTypeLayout;
    private TextView typeText;
    private TextView subTypeText;
    private EditText amountEdit;
    private EditText remarkEdit;
    private View cancelButton;
    private View sureButton;
    private SelectDialog typeDialog;
    private SelectDialog<CashFlowSubType> subTypeDialog;
    /**
     * Types loaded once in initData; each click on the type row builds a picker over this same
     * list.
     */
    private List<CashFlowType> types;
    /**
     * Subtypes of the type currently chosen; replaced whenever the type changes, so the subtype
     * picker always lists the current type's children.
     */
    private List<CashFlowSubType> subTypes;

    /**
     * Zero means no subtype is chosen, and the sure button refuses to save in that state.
     */
    private long subTypeId = 0;
    private long typeId;//流水类型id
    private CreateListener listener;

    CashflowCreateDialog(ActivityRoot activity) {
        super(activity, R.layout.dialog_cashflow_create);
        setPositionTop();//对话框置顶显示
        this.activity = activity;
        // initViews must run first, because initData writes into the type and subtype text views
        // and initListeners attaches handlers to the layout views.
        initViews();
        initData();
        initListeners();
    }

    private void initData() {
        types = CashFlowDao.getTypes();
        // Defaults to the first type returned, so the dialog opens with a type already chosen.
        subTypes = querySubTypes("" + types.get(0).getID());
        typeId = types.get(0).getID();
        // A type may have no subtypes; subTypeId then stays 0 and the subtype text is left as it
        // is.
        if (subTypes.size()>0) {
            subTypeId = subTypes.get(0).getID();
            subTypeText.setText(subTypes.get(0).getName());
        }
        typeText.setText(types.get(0).getName());
    }

    private void initListeners() {

        //点击选择流水类型文本
        cashflowTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                typeDialog = new SelectDialog<>(activity, types, new SelectDialog2.SelectListener<CashFlowType>() {
                    @Override
                    public void onSelected(SelectDialog2 dialog, int position, CashFlowType item) {
                         typeId = item.getID();
                        typeText.setText(item.getName());
                        // Changing the type invalidates the old subtype, so the list is reloaded
                        // and the first entry becomes the new default.
                        subTypes = querySubTypes("" + typeId);
                        if (subTypes.size()>0) {
                            subTypeId = subTypes.get(0).getID();
                            subTypeText.setText(subTypes.get(0).getName());
                        } else {
                            // With no subtypes left, clearing both the id and the text keeps them
                            // in step and blocks saving until a valid type is chosen.
                            subTypeId = 0;
                            subTypeText.setText("");
                        }
                    }
                });
                typeDialog.bindTo(typeText, -1);
                typeDialog.show();
            }
        });

        //点击选择流水子类型文本
        cashflowSubTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);
                // Built from subTypes at click time, not at construction, so it reflects the most
                // recent type choice.
                subTypeDialog = new SelectDialog<>(activity, subTypes, new SelectDialog2.SelectListener<CashFlowSubType>() {
                    @Override
                    public void onSelected(SelectDialog2 dialog, int position, CashFlowSubType item) {
                        subTypeId = item.getID();
                        subTypeText.setText(item.getName());
                    }
                });
                subTypeDialog.bindTo(subTypeText, -1);
                subTypeDialog.show();
            }
        });

        //点击取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                dismiss();
            }
        });

        //点击确定按钮
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackViewHelper.trackViewOnClick(v);

                CashflowSaver saver = new CashflowSaver(activity);
                String amount = amountEdit.getText().toString();
                String remark = remarkEdit.getText().toString();
                // The subtype name is read from the text view, which the selection handlers keep
                // matched to subTypeId.
                String subTypeName = subTypeText.getText().toString();
                // Only an empty amount is rejected here; the input filter set in initViews
                // constrains what can be typed.
                if ("".equals(amount)) {
                    ToastUtils.instance.showText(activity.getString(R.string.cashflow_detail_save_no_amount_input_message));
                    return;
                }
                if (subTypeId == 0) {
                    ToastUtils.instance.showText(activity.getString(R.string.cashflow_detail_create_subtype_message));
                    return;
                }
                // One timestamp serves as both time arguments to save, the created event and the
                // listener callback, so all of them refer to the same record time.
                long createdTimeStamp = System.currentTimeMillis();
                boolean saveResult = saver.save(createdTimeStamp, amount, typeId, subTypeId, subTypeName, createdTimeStamp, remark);
                if (saveResult) {
                    // The created event is handed to the RxJava IO scheduler, so it runs off the
                    // calling thread.
                    io.reactivex.schedulers.Schedulers.io().scheduleDirect(new CashflowSaver.CashflowCreatedEvent(createdTimeStamp, 1));
                    if (listener != null) {
                        listener.onCreated(createdTimeStamp, typeId, subTypeId, saver.getCashflowId());
                    }
                }else {
                    if (listener != null) {
                        listener.onCreateFailed(saver.getCashflowId());
                    }
                }
                // The saver is closed only after getCashflowId has been read for the listener.
                saver.close();
                dismiss();
            }
        });
    }

    private void initViews() {
        ((TextView) findViewById(com.ixsalia.diamond.R.id.title)).setText(R.string.cashflow_create_title);
        cashflowTypeLayout = findViewById(R.id.cashflow_type_l);
        cashflowSubTypeLayout = findViewById(R.id.cashflow_sub_type_l);
        typeText = (TextView) findViewById(com.ixsalia.vip.R.id.type);
        subTypeText = (TextView) findViewById(R.id.subtype);
        amountEdit = (EditText) findViewById(R.id.amount);
        amountEdit.setFilters(InputFilterUtil.getFilters(99));
        // Focus starts on the amount, and select-all lets a tap replace the old value in one step.
        amountEdit.requestFocus();
        amountEdit.setSelectAllOnFocus(true);//让文本框中的数据进行全选，只要你一单击获得焦点；这样就能直接输入修改
        remarkEdit = (EditText) findViewById(R.id.remark);
        remarkEdit.setSelectAllOnFocus(true);
        cancelButton = findViewById(com.ixsalia.db.R.id.cancel);
        sureButton = findViewById(com.ixsalia.db.R.id.sure);
    }

    public void setListener(CreateListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a short-lived DAO for each query and closes it before returning; callers pass the type
     * id converted to a string.
     */
    private List<CashFlowSubType> querySubTypes(String typeId) {
        CashFlowDao dao = new CashFlowDao(activity);
        List<CashFlowSubType> subTypeList = dao.getSubTypes(typeId);
        dao.close();
        return subTypeList;
    }


    /**
     * Optional callback set through setListener; both methods are skipped when none is set.
     */
    interface CreateListener{
        void onCreated(long createTime, long typeId, long subTypeId, String newCashflowId);
        void onCreateFailed(String currCashflowId);
    }
}
