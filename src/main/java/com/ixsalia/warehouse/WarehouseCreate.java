/*
 * Adds a new warehouse using the detail layout that the edit screens also use. onCreate finds the
 * views, wires the back and submit buttons, sets the title, and hides the delete button, which
 * gets no listener. Submit requires a non-empty name and turns the two check boxes into 0 or 1. It
 * then inserts the row through WarehouseDao.saveInfo with the active flag. A positive id closes
 * the screen; any other result shows a failure message.
 */
package com.ixsalia.warehouse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsalia.diamond.R;
import com.ixsalia.warehouse.db.WarehouseDao;

public class WarehouseCreate extends Activity {
    private long warehouseId = 0;
    /**
     * Passed unchanged to saveInfo as the new row's active flag; nothing here changes it.
     */
    private char activeFlag = 'Y';
    EditText numberEdit, nameEdit, descriptionEdit, addressEdit,memoEdit;
    CheckBox moveInCheck, moveOutCheck;
    String pendingNumber,pendingName,pendingDescription,pendingAddress,pendingMemo;
    private View backButton;
    private Button submitButton;
    private Button deleteButton;
    private TextView deleteHintText;
    OnClickListener backClickListener = new OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    OnClickListener submitClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Both flags start at 0 and become 1 only for ticked boxes, the integer form saveInfo
            // takes.
            int isDefaultIn = 0, isDefaultOut = 0;
            String warehouseName = nameEdit.getText().toString();
            WarehouseDao dao = new WarehouseDao(WarehouseCreate.this);
            if(moveInCheck.isChecked()==true)
                isDefaultIn = 1;
            if(moveOutCheck.isChecked()==true)
                isDefaultOut = 1;
            // Only the name is required; number, description, address and memo may be empty
            // strings.
            if (warehouseName.length() > 0)
            {
                String warehouseNo = numberEdit.getText().toString();
                String warehouseDes = descriptionEdit.getText().toString();
                String warehouseAdd = addressEdit.getText().toString();
                String warehouseMemo = memoEdit.getText().toString();
                long id = dao.saveInfo(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, activeFlag, warehouseMemo);
                // saveInfo's result is the success test. Above zero, the added toast shows and the
                // screen closes. Zero or less keeps the form filled so the user can try again.
                if (id > 0)
                {
                    Toast.makeText(WarehouseCreate.this, getString(R.string.wh_warehouseAdded), Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                    Toast.makeText(WarehouseCreate.this, getString(R.string.wh_saveFailure), Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(WarehouseCreate.this, getString(R.string.wh_missName), Toast.LENGTH_LONG).show();
            }
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Same layout as the edit screens. With no row to load, the fields start as the layout
        // defines them.
        setContentView(R.layout.warehouse_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);
        initViews();
        bindListeners();
        setupTitleAndLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        backButton = findViewById(com.ixsalia.eleme.R.id.ui_titlebar_back_btn);
        // The title bar's right-hand button is relabelled and used as the submit button.
        submitButton = (Button) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_help_btn);
        submitButton.setText(R.string.po_submitButton);
        deleteButton = (Button) findViewById(R.id.wh_deleteBtn);
        numberEdit = (EditText) findViewById(R.id.wh_numberEdt);
        nameEdit = (EditText) findViewById(R.id.wh_nameEdt);
        descriptionEdit = (EditText) findViewById(R.id.wh_DescriptionEdt);
        addressEdit = (EditText) findViewById(R.id.wh_addressEdt);
        memoEdit = (EditText) findViewById(R.id.wh_MemoEdt);
        moveInCheck = (CheckBox) findViewById(R.id.wmd_defaultWarehouse_MoveInBox);
        moveOutCheck = (CheckBox) findViewById(R.id.wmd_defaultWarehouse_MoveOutBox);
        deleteHintText = (TextView) findViewById(R.id.deleteWarehouseHintTxw);
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    private void setupTitleAndLoad() {
        TextView title = (TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
        title.setText(R.string.mainmenu_warehouse);
        // The layout includes a delete button, so it is removed with GONE, which takes it out of
        // the layout rather than leaving blank space; no listener is attached to it here.
        deleteButton.setVisibility(View.GONE);
    }

}
