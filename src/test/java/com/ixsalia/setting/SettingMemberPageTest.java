/*
 * Robolectric test of the member list reached from the settings hub's member page. The member
 * helper inserts rows straight into T_BPARTNER, and the shop id and user role are set through the
 * two preference managers. The list opened through StartProgram must then show only the one active
 * member of shop 61.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.diamond.R;
import com.ixsalia.member.MemberListActivity;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member page of the settings hub: the member list row opens the list of the shop's members. */
@RunWith(RobolectricTestRunner.class)
public class SettingMemberPageTest {

    /**
     * Inserts one member row into T_BPARTNER with the caller's shop, number, name and active flag;
     * insertOrThrow makes a failed insert fail the test at once.
     */
    private static void member(String shop, String number, String name, String active) {
        ContentValues v = new ContentValues();
        v.put("nShopID", shop);
        v.put("sNumber", number);
        v.put("sName", name);
        // The phone is built from the number, so 0001 gives 13800000001 and each member's phone
        // differs.
        v.put("sContactMobilePhone", "1380000" + number);
        v.put("sIsMember", "Y");
        v.put("bIsActive", active);
        v.put("nDateTime", System.currentTimeMillis());
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow("T_BPARTNER", null, v);
    }

    @Test
    public void theMemberListRowListsTheShopsActiveMembers() {
        // The shop id is set through PreferenceManager2 and the role through the app's preference
        // manager, both before the list opens and reads them.
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("61");
        RootApplication.getIxsaliaPreferenceManager().setUserRole("150001");
        // The three rows cover both filters: an active member of shop 61, an inactive one of shop
        // 61 and an active one of shop 62; only the first should be listed.
        member("61", "0001", "Ann", "Y");
        member("61", "0002", "Bob", "N");
        member("62", "0003", "Cid", "Y");

        MemberListActivity screen = StartProgram.openFromSettingsPage(R.string.pos_setting_page_member, R.id.ll_member_search, MemberListActivity.class);
        ListView list = screen.findViewById(com.ixsalia.vip.R.id.member_list);
        // A count of one shows that both the inactive member and the other shop's member were left
        // out, and the single row's text1 must be the active member's name.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Ann", name.getText().toString());
    }
}
