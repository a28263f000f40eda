package com.ixsalia.pos.industry.weiorder;

import static com.ixsalia.start.StartProgram.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;

import com.ixsalia.db.bpartnercharge.ShopDao;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** WeChat shop info: the screen shows the shop info the server holds; an edited contact saved goes to the shop row and the server. */
@RunWith(RobolectricTestRunner.class)
public class WeshopInfoActivityTest {

    @Test
    public void anEditedContactIsSavedToTheShopAndTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartProgram.useStandInServer();
        new PreferenceManager2(context).setShopId("21");
        ShopDao dao = new ShopDao(context);
        // The local shop row starts without a contact; only the save should fill sShopContact.
        dao.getDatabase().execSQL("insert into T_SHOP (_id, sShopName, nUpdateFlag) values (21, 'Tea House', 0)");
        // Server copy of the info under pos.shopInfo.21, which the screen loads.
        StandInServer.STORE.put("pos.shopInfo.21", "{\"shopName\":\"Tea House\",\"shopAddress\":\"1 Lake Road\",\"shopContact\":\"555-0100\"}");

        WeshopInfoActivity screen = Robolectric.buildActivity(WeshopInfoActivity.class).setup().get();
        EditText contact = screen.infoContainer.contactRow.editText.getView();
        // The fields fill in only after the load completes, so the test polls for the contact
        // before reading the address.
        waitFor(() -> "555-0100".equals(contact.getText().toString()));
        assertEquals("1 Lake Road", screen.infoContainer.addressRow.editText.getView().getText().toString());

        contact.setText("555-0199");
        // The title bar's help button acts as save.
        screen.titleBar.helpButton.performClick();
        // Polls until the server copy holds the new contact; the local row is checked after that.
        waitFor(() -> StandInServer.STORE.get("pos.shopInfo.21").toString().contains("\"shopContact\":\"555-0199\""));
        Cursor row = dao.getDatabase().rawQuery("select sShopContact from T_SHOP where _id = 21", null);
        row.moveToFirst();
        assertEquals("555-0199", row.getString(0));
        row.close();
        // The cursor is closed first, then the dao whose database it came from.
        dao.close();
    }
}
