package com.ixsalia.takeaway.phone.setting;

import android.os.Bundle;
import android.widget.EditText;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.MemberInfo;
import com.ixsalia.diamond.R;
import com.ixsalia.track.util.TrackViewHelper;
import com.ixsalia.ui.ActivityRoot;

/**
 * A caller's details (not in the first commit; PhoneListActivity opens it with the caller as "TELEPHONE_ENTITY"):
 * name, phone, area, address and landmark, as the callers' list shows them; saving writes them to the caller's
 * member record (T_BPARTNER) and closes the screen.
 */
public class PhoneChangeActivity extends ActivityRoot {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewSetCustomTitle(R.layout.activity_phone_change);
        setTitleTextViewHideRightView(R.string.telephone_change_title);
        MemberInfo caller = (MemberInfo) getIntent().getSerializableExtra("TELEPHONE_ENTITY");
        EditText name = findViewById(R.id.et_telephone_name);
        EditText phone = findViewById(R.id.et_telephone_phone);
        EditText area = findViewById(R.id.et_telephone_area);
        EditText address = findViewById(R.id.et_telephone_address);
        EditText landMark = findViewById(R.id.et_telephone_landmark);
        name.setText(caller.name);
        phone.setText(caller.phone);
        area.setText(caller.area);
        address.setText(caller.address);
        landMark.setText(caller.landMark);
        findViewById(R.id.btn_telephone_save).setOnClickListener(v -> {
            TrackViewHelper.trackViewOnClick(v);
            VipDao dao = new VipDao(this);
            dao.setValue("sName", name.getText().toString().trim());
            dao.setValue("sContactMobilePhone", phone.getText().toString().trim());
            dao.setValue("sField2", area.getText().toString().trim());
            dao.setValue("sAddress", address.getText().toString().trim());
            dao.setValue("sField3", landMark.getText().toString().trim());
            dao.updateRecord(caller.ID);
            dao.close();
            finish();
        });
    }
}
