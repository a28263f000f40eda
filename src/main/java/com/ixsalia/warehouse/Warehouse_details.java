/*
 * Creates or edits a warehouse on the detail layout, choosing the mode from the warehouseID extra.
 * A value of 0 starts a blank form with a generated number; any other id loads that row through
 * OrderNoDao. The bound submit listener inserts when warehouseId is 0 and updates otherwise,
 * reports the resulting id through setResult, and closes. saveClickListener holds a longer path
 * that also writes DefiniteProductList rows and OrderNo numbers for the current order header after
 * inserting. The delete button is hidden in both modes.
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
import com.ixsalia.milestone.OrderNo;
import com.ixsalia.milestone.OrderNoDao;
import com.ixsalia.models.SessionInfo;
import com.ixsalia.util.NumberUtil;
import com.ixsalia.warehouse.db.WarehouseDao;

public class Warehouse_details extends Activity {
    /**
     * A value of 0 means a new warehouse. After the first insert in saveClickListener, it is
     * replaced by getMaxId so that later saves update that row.
     */
    long warehouseId = 0;
    char activeFlag = 'Y';
    EditText numberEdit, nameEdit, descriptionEdit, addressEdit,memoEdit;
    CheckBox moveInCheck, moveOutCheck;
    String pendingNumber,pendingName,pendingDescription,pendingAddress,pendingMemo;
    private View backButton;
    private Button submitButton;
    private Button deleteButton;
    /**
     * Width passed to NumberUtil.formatNumber for the generated warehouse number.
     */
    private int numberWidth = 3;
    private TextView deleteHintText;
    OnClickListener backClickListener = new OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    OnClickListener otherClickListener = new OnClickListener() {
        public void onClick(View v) {
        }
    };
    OnClickListener deleteClickListener = new OnClickListener() {
        public void onClick(View v) {
            new AlertDialog.Builder(Warehouse_details.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.wh_deleteWarehouse)
                    .setMessage(R.string.wh_deleteWarehouseNotice).setPositiveButton(R.string.wh_yesBtn, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WarehouseDao dao = new WarehouseDao(Warehouse_details.this);
                            // An empty string from checkInUse means the warehouse may be deleted;
                            // otherwise the text fills the in-use message.
                            final String warehouseIsInUse = dao.checkInUse(warehouseId);
                            if (warehouseIsInUse.equals(""))
                            {
                                if(dao.deleteWarehouse(warehouseId))
                                {
                                    Toast.makeText(Warehouse_details.this,getString(R.string.wn_delSuccess), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                else
                                    Toast.makeText(Warehouse_details.this,getString(R.string.wn_delfailure), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(Warehouse_details.this,String.format(getString(R.string.wh_warehouseIsInUse), warehouseIsInUse), Toast.LENGTH_LONG).show();
                            }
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

    OnClickListener saveClickListener = new OnClickListener() {
        public void onClick(View v) {
            SessionInfo session = new SessionInfo(Warehouse_details.this);
            // Saving on this path is gated on session user id "0". Other users are told they lack
            // rights, and the screen closes.
            if(session.getUserId().equals("0"))
            {
                int isDefaultIn = 0, isDefaultOut = 0;
                String warehouseName = nameEdit.getText().toString();
                WarehouseDao dao = new WarehouseDao(Warehouse_details.this);
                if(moveInCheck.isChecked()==true)
                    isDefaultIn = 1;
                if(moveOutCheck.isChecked()==true)
                    isDefaultOut = 1;
                if (warehouseName.length() > 0)
                {
                    String warehouseNo = numberEdit.getText().toString();
                    String warehouseDes = descriptionEdit.getText().toString();
                    String warehouseAdd = addressEdit.getText().toString();
                    String warehouseMemo = memoEdit.getText().toString();
                    // A warehouseId of 0 selects insert; any other value updates that row.
                    if (warehouseId == 0)
                    {
                        long id = dao.saveInfo(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, activeFlag, warehouseMemo);
                        if (id > 0)
                        {
                            // The insert result is handed back to the caller as the activity
                            // result code, narrowed to int.
                            setResult((int) id);
                            // Switches warehouseId to the highest stored id, so a second click
                            // updates instead of inserting again; this takes the new row to be the
                            // one with the highest id.
                            warehouseId = dao.getMaxId();
                            OrderNoDao ordDao = new OrderNoDao(Warehouse_details.this);
                            // headerPK is the order header id that every record written below is
                            // built on.
                            long headerPK = ordDao.getID();
                            String reason = "";
                            com.ixsalia.milestone.DefiniteProductList p;
                            long PackageId = -1,PackagerderDetailId = -1;
                            // A positive package id selects the package branch; zero or below
                            // writes one plain record.
                            long onePackageId = ordDao.getOnePackageProductId(headerPK);
                            if (onePackageId > 0)
                            {
                                    // The third argument is headerPK minus the package id; for
                                    // example, header 10 and package id 4 give 6. Compared with
                                    // the plain record, this one passes 2 and the package id where
                                    // the plain one passes 0 and 0.
                                    p = new com.ixsalia.milestone.DefiniteProductList(headerPK, dao.getNextNumber(), headerPK - onePackageId,
                                            0, 0,
                                            reason, reason, "",
                                            warehouseId, 0,0,2,0d,0d,onePackageId);
                                PackageId = onePackageId;
                            }
                            else
                            {
                                 // Here onePackageId is zero or negative, so headerPK -
                                 // onePackageId is at least headerPK. For 0 it equals headerPK,
                                 // and for -1 it is headerPK + 1.
                                 p = new com.ixsalia.milestone.DefiniteProductList(headerPK, dao.getNextNumber(), headerPK - onePackageId,
                                            0, 0,
                                            reason, reason, "",
                                            warehouseId, 0,0,0,0d,0d,0);
                            }
                                // The first record is saved in both branches. The block below runs
                                // only when PackageId was set from a positive package id.
                                ordDao.save(p);
                                if (PackageId>0)
                                {
                                    // The second record passes -1 where the first passed 0 and 0,
                                    // 0.01 for its four double-valued arguments, and 1 where the
                                    // first passed 2.
                                    p = new com.ixsalia.milestone.DefiniteProductList(headerPK, dao.getNextNumber(), headerPK - PackageId,
                                            -1, -1,
                                            reason, reason, "",
                                            warehouseId, 0.01,0.01,1,0.01d,0.01d,PackageId);
                                    // The id returned by save is kept so that the third record can
                                    // refer back to this one.
                                    PackagerderDetailId = ordDao.save(p);
                                    // OrderNo is built from the saved record's milestone id and
                                    // id. Its product numbers are then set to 0.01 with "2", and
                                    // its package product number to 20 with "0".
                                    OrderNo on = new OrderNo(Warehouse_details.this, reason, headerPK - PackageId, 0, dao.getNextNumber(), 0, 0, warehouseId, 0, "", "", p
                                            .getMilestoneId(), p.getId());
                                    on.updateProductNum(0.01d, 0.01d, "2");
                                    on.updatePackageProductNum(20, "0");
                                    // The third record uses the longer constructor, passing
                                    // PackagerderDetailId and PackageId to link it to the second
                                    // record, with values of 20.
                                    p = new com.ixsalia.milestone.DefiniteProductList(headerPK, dao.getNextNumber(), headerPK - PackageId,
                                            0, 0,PackagerderDetailId, PackageId,
                                            reason, reason, "",
                                            warehouseId, 20,20,0,20d,20d,0);
                                    ordDao.save(p);
                                    // A fresh OrderNo is built for the third record, and its
                                    // product numbers are set to 20 with "0".
                                    on = new OrderNo(Warehouse_details.this, reason, headerPK - PackageId, 0, dao.getNextNumber(), 0, 0, warehouseId, 0, "", "", p.
                                           getMilestoneId(), p.getId());
                                    on.updateProductNum(20d, 20d, "0");
                                }


                            // ordDao exists only on the successful-insert path and is closed
                            // there.
                            ordDao.close();
                            // Unlike submitClickListener, this path keeps the activity open after
                            // reporting success.
                            Toast.makeText(Warehouse_details.this, getString(R.string.wh_warehouseAdded), Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(Warehouse_details.this, getString(R.string.wh_saveFailure), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Updates the row keyed by warehouseId; a result above zero counts as
                        // saved.
                        long id = dao.updateWarehouse(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, warehouseId, warehouseMemo);
                        if (id > 0)
                        {
                            Toast.makeText(Warehouse_details.this, getString(R.string.wh_warehouseUpdated), Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(Warehouse_details.this, getString(R.string.wh_saveFailure), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(Warehouse_details.this, getString(R.string.wh_missName), Toast.LENGTH_LONG).show();
                }
                // The DAO is opened before the name check, so it is closed here on both the saved
                // path and the missing-name path.
                dao.close();
            }
            else
            {
                Toast.makeText(Warehouse_details.this, getString(R.string.wh_norights), Toast.LENGTH_LONG).show();
                finish();
            }
            session.close();
        }
    };
    OnClickListener submitClickListener = new OnClickListener() {
        public void onClick(View v) {
                // This is the handler bound to the submit button. It inserts or updates by
                // warehouseId, without the session check or the order records of
                // saveClickListener.
                int isDefaultIn = 0, isDefaultOut = 0;
                String warehouseName = nameEdit.getText().toString();
                WarehouseDao dao = new WarehouseDao(Warehouse_details.this);
                if(moveInCheck.isChecked()==true)
                    isDefaultIn = 1;
                if(moveOutCheck.isChecked()==true)
                    isDefaultOut = 1;
                if (warehouseName.length() > 0)
                {
                    String warehouseNo = numberEdit.getText().toString();
                    String warehouseDes = descriptionEdit.getText().toString();
                    String warehouseAdd = addressEdit.getText().toString();
                    String warehouseMemo = memoEdit.getText().toString();
                    long id = 0;
                    if (warehouseId==0)
                        id = dao.saveInfo(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, activeFlag, warehouseMemo);
                    else
                        id = dao.updateWarehouse(warehouseNo, warehouseName, warehouseDes, warehouseAdd, isDefaultIn, isDefaultOut, warehouseId, warehouseMemo);
                    if (id > 0)
                    {
                        // Both insert and update report their result through setResult. finish
                        // only marks the activity to close, so the toast after it is still shown.
                        setResult((int) id);
                        finish();
                        Toast.makeText(Warehouse_details.this, getString(R.string.wh_warehouseAdded), Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(Warehouse_details.this, getString(R.string.wh_saveFailure), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(Warehouse_details.this, getString(R.string.wh_missName), Toast.LENGTH_LONG).show();
                }
                // Reached on the saved, failed and missing-name paths alike.
                dao.close();
            }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.warehouse_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, com.ixsalia.eleme.R.layout.ui_titlebar);
        TextView title = (TextView) findViewById(com.ixsalia.eleme.R.id.ui_titlebar_txt);
        title.setText(R.string.mainmenu_warehouse);
        initViews();
        bindListeners();
        // Hidden in both modes, before the mode is chosen below.
        deleteButton.setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Requires an extras bundle; a missing key reads as 0 and so opens the new-warehouse form.
        warehouseId = b.getLong("warehouseID");
        if (warehouseId == 0)
        {
            initNewWarehouse();
        }
        else
        {
            loadWarehouse(warehouseId);
        }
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

    private void loadWarehouse(long warehouseId) {
        deleteHintText.setVisibility(View.VISIBLE);
        Cursor warehouseCur;
        OrderNoDao dao = new OrderNoDao(this);
        // queryWarehouse must supply the columns read below: sNumber, sName, sDescription,
        // sAddress, sText and the two flag columns.
        warehouseCur = dao.queryWarehouse(warehouseId);
        if (warehouseCur.getCount() > 0) {
            warehouseCur.moveToFirst();
            warehouseCur.getString(warehouseCur.getColumnIndex("_id"));
            warehouseCur.getString(warehouseCur.getColumnIndex("sName"));
            numberEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sNumber")));
            nameEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sName")));
            descriptionEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sDescription")));
            addressEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sAddress")));
            memoEdit.setText(warehouseCur.getString(warehouseCur.getColumnIndex("sText")));
            // A null flag unticks the box, "Y" ticks it, and any other value leaves the box as it
            // was. A non-null value is read a second time for the comparison.
            if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveIn"))==null)
                moveInCheck.setChecked(false);
            else if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveIn")).equals("Y"))
                moveInCheck.setChecked(true);
            if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveOut"))==null)
                moveOutCheck.setChecked(false);
            else if(warehouseCur.getString(warehouseCur.getColumnIndex("sIsDefaultMoveOut")).equals("Y"))
                moveOutCheck.setChecked(true);
        } else {
            // With no row, the screen closes; the cursor and the DAO are still closed below.
            finish();
        }
        warehouseCur.close();
        dao.close();
    }

    final void initNewWarehouse() {
        WarehouseDao dao = new WarehouseDao(this);
        // The DAO is closed as soon as the next number is read. NumberUtil.formatNumber then
        // formats that number with numberWidth before it is shown.
        String newNumber = dao.getNextNumber();
        dao.close();
        numberEdit.setText(NumberUtil.formatNumber(newNumber, numberWidth));
        // Clears every text field and both boxes so that the form starts blank.
        nameEdit.setText("");
        descriptionEdit.setText("");
        addressEdit.setText("");
        memoEdit.setText("");
        moveInCheck.setChecked(false);
        moveOutCheck.setChecked(false);
        deleteButton.setVisibility(View.GONE);
    }

}
