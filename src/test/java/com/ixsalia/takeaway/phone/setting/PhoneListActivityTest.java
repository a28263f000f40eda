/*
 * Robolectric tests for the phone-order screens. Each test first seeds one caller into T_BPARTNER
 * and one order for that caller into T_PRODUCTDOC_HEADER, all for shop 21. The first test starts
 * on the takeaway settings page and turns phone orders on in PhoneOrderActivity. It opens
 * PhoneListActivity from the callers' row, checks the row's phone, gender, joined address and
 * order count, then saves an edited name in PhoneChangeActivity. The second test starts the list
 * directly for a caller with no gender value, then checks the row and the intent that opens the
 * details.
 */
package com.ixsalia.takeaway.phone.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.bpartnercharge.VipDao;
import com.ixsalia.db.entity.MemberInfo;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.listview.FormListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone orders: with phone orders on, the callers' row lists the shop's callers with their orders; a caller's details are saved. */
@RunWith(RobolectricTestRunner.class)
public class PhoneListActivityTest {

    @Test
    public void theCallersRowListsTheShopsCallersAndSavesACallersDetails() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("21");
        VipDao dao = new VipDao(context);
        // nSpareField5 1 is the value the row shows as female. sField2, sAddress and sField3 are
        // joined with spaces into "East Road 5 Gate". nShopID 21 and nDeletionFlag 0 are the
        // values these tests use to put the caller in shop 21's list.
        dao.getDatabase().execSQL("insert into T_BPARTNER (_id, sNumber, sName, sContactMobilePhone, nSpareField5, sField2, sAddress, sField3,"
                + " nShopID, nDeletionFlag) values (31, 'V31', 'Li', '13800000001', 1, 'East', 'Road 5', 'Gate', 21, 0)");
        // One order header for caller 31 is what the row's time column shows as "1".
        dao.getDatabase().execSQL("insert into T_PRODUCTDOC_HEADER (_id, nBPartnerID, fAmount, nShopID) values (901, 31, 30, 21)");

        PhoneOrderActivity phoneOrders = StartProgram.openFromSettingsPage(R.string.pos_setting_page_takeout, R.id.pos_telephone_order_l, PhoneOrderActivity.class);
        // Clicking the right-hand checkbox turns phone orders on, and only then is the callers'
        // row expected to be visible.
        phoneOrders.findViewById(R.id.item_layout_cb_right).performClick();
        View callersRow = phoneOrders.findViewById(R.id.layout_telephone_customer_list);
        assertEquals(View.VISIBLE, callersRow.getVisibility());
        callersRow.findViewById(R.id.item_layout_tv_left).performClick();
        // Robolectric does not start the activity on click; it records the intent, and the list
        // screen is built from that intent below.
        Intent opened = shadowOf(phoneOrders).getNextStartedActivity();
        assertEquals(PhoneListActivity.class.getName(), opened.getComponent().getClassName());

        PhoneListActivity callers = Robolectric.buildActivity(PhoneListActivity.class, opened).setup().get();
        FormListView list = callers.findViewById(R.id.lv_member);
        // An exact 800 x 1200 measure and layout makes the list create its child rows; before
        // that, getChildAt returns nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        assertEquals(1, list.getList().size());
        // The single caller is child 1, not child 0, so child 0 is not a data row; the click below
        // uses position 1 for the same reason.
        View row = list.getChildAt(1);
        assertEquals("13800000001", ((TextView) row.findViewById(R.id.tv_telephone_phone)).getText().toString());
        assertEquals(context.getString(R.string.telephone_gender_female), ((TextView) row.findViewById(R.id.tv_telephone_gender)).getText().toString());
        assertEquals("East Road 5 Gate", ((TextView) row.findViewById(R.id.tv_telephone_address)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_telephone_time)).getText().toString());

        list.performItemClick(row, 1, 1);
        opened = shadowOf(callers).getNextStartedActivity();
        assertEquals(PhoneChangeActivity.class.getName(), opened.getComponent().getClassName());
        PhoneChangeActivity details = Robolectric.buildActivity(PhoneChangeActivity.class, opened).setup().get();
        assertEquals("Li", ((EditText) details.findViewById(R.id.et_telephone_name)).getText().toString());
        ((EditText) details.findViewById(R.id.et_telephone_name)).setText("Li Na");
        details.findViewById(R.id.btn_telephone_save).performClick();
        // Reading the name straight from T_BPARTNER shows the save reached the database and not
        // only the edit field.
        try (Cursor saved = dao.getDatabase().rawQuery("select sName from T_BPARTNER where _id = 31", null)) {
            saved.moveToFirst();
            assertEquals("Li Na", saved.getString(0));
        }
        dao.close();
    }

    @Test
    public void aCallerWithNoGenderOpensTheirDetails() {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceManager2(context).setShopId("21");
        VipDao dao = new VipDao(context);
        // nSpareField5 is left out of this insert, so the gender column holds no value; the row
        // must then read male and the entity gender 0.
        dao.getDatabase().execSQL("insert into T_BPARTNER (_id, sNumber, sName, sContactMobilePhone, sField2, sAddress, sField3,"
                + " nShopID, nDeletionFlag) values (32, 'V32', 'Wang', '13800000002', 'West', 'Road 6', 'Door', 21, 0)");
        dao.getDatabase().execSQL("insert into T_PRODUCTDOC_HEADER (_id, nBPartnerID, fAmount, nShopID) values (902, 32, 12, 21)");
        // The dao is closed at once because this test reads nothing back from the database.
        dao.close();

        // Built with no intent, unlike the first test, which opened the list through the callers'
        // row.
        PhoneListActivity callers = Robolectric.buildActivity(PhoneListActivity.class).setup().get();
        FormListView list = callers.findViewById(R.id.lv_member);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        View row = list.getChildAt(1);
        assertEquals(context.getString(R.string.telephone_gender_male), ((TextView) row.findViewById(R.id.tv_telephone_gender)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(callers).getNextStartedActivity();
        assertEquals(PhoneChangeActivity.class.getName(), opened.getComponent().getClassName());
        // The caller travels to the details screen as a serialized MemberInfo under the
        // "TELEPHONE_ENTITY" extra.
        assertEquals(0, ((MemberInfo) opened.getSerializableExtra("TELEPHONE_ENTITY")).gender);
    }
}
