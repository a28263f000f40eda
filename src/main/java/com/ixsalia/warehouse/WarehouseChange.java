/*
 * Edits one existing warehouse, chosen by the id passed in the launching intent, and lets it be
 * deleted. On creation it loads that warehouse's row into the text fields and the two default-move
 * check boxes; if no row comes back, the screen closes. The submit button writes the fields back
 * through WarehouseDao only when the session user id is "0". The delete button asks for
 * confirmation, refuses while the warehouse is in use, and otherwise deletes it. Each handler
 * opens its own DAO and closes it before returning.
 */
package com.ixsalia.warehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import com.ixsalia.models.SessionInfo;
import com.ixsalia.warehouse.db.WarehouseDao;

public class WarehouseChange extends Activity {
    /**
     * Set from the intent in setupTitleAndLoad and used as the key for loading, updating and
     * deleting.
     */
    long warehouseId = 0;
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
    OnClickListener deleteClickListener = new OnClickListener() {
        public void onClick(View v) {
            // Only a confirmation dialog is built here; the delete work runs in the positive
            // button's callback.
            new AlertDialog.Builder(WarehouseChange.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.wh_deleteWarehouse)
                    .setMessage(R.string.wh_deleteWarehouseNotice).setPositiveButton(R.string.wh_yesBtn, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WarehouseDao dao = new WarehouseDao(WarehouseChange.this);
                            // checkInUse returns an empty string when nothing refers to the
                            // warehouse. Any other text describes what uses it and is inserted
                            // into the wh_warehouseIsInUse message with String.format.
                            String warehouseIsInUse = dao.checkInUse(warehouseId);
                            if (warehouseIsInUse.equals(""))
                            {
                                if(dao.deleteWarehouse(warehouseId))
                                {
                                    Toast.makeText(WarehouseChange.this,getString(R.string.wn_delSuccess), Toast.LENGTH_LONG).show();
                                    // The activity closes only after a successful delete; on
                                    // failure it stays open so the user can retry or go back.
                                    finish();
                                }
                                else
                                    Toast.makeText(WarehouseChange.this,getString(R.string.wn_delfailure), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(WarehouseChange.this,String.format(getString(R.string.wh_warehouseIsInUse), warehouseIsInUse), Toast.LENGTH_LONG).show();
                            }
                            // Reached on every branch, after the toast and before the dialog is
                            // dismissed.
                            dao.close();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.wh_NoBtn, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    OnClickListener submitClickListener = new OnClickListener() {
        public void onClick(View v) {
            SessionInfo session = new SessionInfo(WarehouseChange.this);
            // Only a session user id of "0" may save. Any other user gets a no-rights message, and
            // the screen closes without writing.
            if(session.getUserId().equals("0"))
            {
                int isDefaultIn = 0, isDefaultOut = 0;
                String warehouseName = nameEdit.getText().toString();
                WarehouseDao dao = new WarehouseDao(WarehouseChange.this);
                // Each check box becomes 1 when ticked and 0 otherwise, the integer form
                // updateWarehouse takes for the default move-in and move-out flags.
                if (moveInCheck.isChecked() == true)
                    isDefaultIn = 1;
                if (moveOutCheck.isChecked() == true)
                    isDefaultOut = 1;
                // An empty name blocks the update; the other fields may be empty and are saved as
                // typed.
                if (warehouseName.length() > 0) {
                    String warehouseNo = numberEdit.getText().toString();
                    String warehouseDes = descriptionEdit.getText().toString();
                    String warehouseAdd = addressEdit.getText().toString();
                    String warehouseMemo = memoEdit.getText().toString();
                    // A result above zero counts as success. Zero or a negative value shows the
                    // failure toast and keeps the edits on screen.
                    long id = dao.updateWarehouse(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, warehouseId, warehouseMemo);
                    if (id > 0) {
                        Toast.makeText(WarehouseChange.this, getString(R.string.wh_warehouseUpdated), Toast.LENGTH_LONG).show();
                        finish();
                    } else
                        Toast.makeText(WarehouseChange.this, getString(R.string.wh_saveFailure), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WarehouseChange.this, getString(R.string.wh_missName), Toast.LENGTH_LONG).show();
                }
                // The DAO is opened before the name check, so it is closed here on both the saved
                // path and the missing-name path.
                dao.close();
            }
            else
            {
                Toast.makeText(WarehouseChange.this, getString(R.string.wh_norights), Toast.LENGTH_LONG).show();
                finish();
            }
            // Reached on both the permitted and the refused paths.
            session.close();
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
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
        // The title bar's right-hand button serves as the submit button on this screen.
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
        deleteButton.setOnClickListener(deleteClickListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    private void setupTitleAndLoad() {
        TextView title = (TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
        title.setText(R.string.mainmenu_warehouse);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Requires the intent to carry an extras bundle. A missing warehouseID key reads as 0,
        // which loadWarehouse then looks up like any other id.
        warehouseId = b.getLong("warehouseID");
        loadWarehouse(warehouseId);
    }

    private void loadWarehouse(long warehouseId) {
        // The delete hint is shown whenever an existing warehouse is loaded.
        deleteHintText.setVisibility(View.VISIBLE);
        Cursor warehouseCur;
        WarehouseDao dao = new WarehouseDao(this);
        warehouseCur = dao.getWarehouse(warehouseId);
        // An empty result closes the screen, but the method still runs on to close the cursor and
        // the DAO.
        if (warehouseCur.getCount() > 0) {
            warehouseCur.moveToFirst();
            numberEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sNumber")));
            nameEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sName")));
            descriptionEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sDescription")));
            addressEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sAddress")));
            memoEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sText")));
            // Each flag column is read as text: null unticks the box, "Y" ticks it, and any other
            // value leaves the box as the layout set it. For example, a move-in value of "N"
            // changes neither check.
            if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveIn"))==null)
                moveInCheck.setChecked(false);
            if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveOut"))==null)
                moveOutCheck.setChecked(false);
            if("Y".equals(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveIn"))))
                moveInCheck.setChecked(true);
            if("Y".equals(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveOut"))))
                moveOutCheck.setChecked(true);
        } else {
            finish();
        }
        warehouseCur.close();
        dao.close();
    }

}
