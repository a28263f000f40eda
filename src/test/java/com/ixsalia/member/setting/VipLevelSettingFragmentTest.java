/*
 * Seeds two member levels and a Gold member for shop 65, then opens the level page of
 * VipSettingsActivity. From the grid it opens the Gold level's screen, renames the level and
 * saves. It then checks that MemberSettings and the member's sBPartnerTypeName both carry the new
 * name, so a rename reaches the members of that level.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Member levels: the member settings' level page lists the shop's levels; a level's screen renames it, and its members carry the new name. */
@RunWith(RobolectricTestRunner.class)
public class VipLevelSettingFragmentTest {

    /** Puts member level [number] of shop 65 into T_STRING as the sync stores it. */
    public static void level(long id, int number, String name, double discount, double amount) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        // Each level is a T_STRING row of nFieldType 26: its number goes in sFieldValue, its name
        // in sFieldName, and discount and amount in fSpareField1 and fSpareField2.
        v.put("nFieldType", 26);
        v.put("nShopID", "65");
        v.put("sFieldValue", String.valueOf(number));
        v.put("sFieldName", name);
        v.put("fSpareField1", discount);
        v.put("fSpareField2", amount);
        v.put("sIsActive", "Y");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow("T_STRING", null, v);
    }

    /** Puts member 0001 (Ann) of shop 65, of level 6502 "Gold", into T_BPARTNER. */
    public static void goldMember() {
        ContentValues member = new ContentValues();
        member.put("nShopID", "65");
        member.put("sNumber", "0001");
        member.put("sName", "Ann");
        member.put("sIsMember", "Y");
        member.put("bIsActive", "Y");
        // nBPartnerType is the Gold level's _id, 6502, which ties this member to that level;
        // sBPartnerTypeName holds a copy of its name.
        member.put("nBPartnerType", 6502);
        member.put("sBPartnerTypeName", "Gold");
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow("T_BPARTNER", null, member);
    }

    @Test
    public void aLevelIsRenamedFromTheLevelPage() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("65");
        level(6501, 0, "Silver", 95, 0);
        level(6502, 1, "Gold", 90, 500);
        goldMember();

        VipSettingsActivity settings = Robolectric.buildActivity(VipSettingsActivity.class).setup().get();
        settings.findViewById(R.id.vip_settings_level).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView levels = settings.findViewById(R.id.member_grade_list);
        // The adapter may not be set when the page first shows, so the test waits for it.
        StartProgram.waitFor(() -> levels.getAdapter() != null);
        // Position 2 of the grid is the Gold level, as the name field on the screen it opens
        // shows.
        levels.getAdapter().getView(2, null, levels).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CreateVipGradeAndGradeDetailActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is used to build the level screen, so it opens on that level.
        CreateVipGradeAndGradeDetailActivity screen = Robolectric.buildActivity(CreateVipGradeAndGradeDetailActivity.class, started).setup().get();
        EditText name = screen.findViewById(R.id.vip_grade_name);
        assertEquals("Gold", name.getText().toString());
        name.setText("Platinum");
        screen.findViewById(com.ixsalia.db.R.id.title_right_text).performClick();

        // getRank(1) finds the level by its number 1, not by its _id.
        assertEquals("Platinum", MemberSettings.getInstance().getRank(1).getRankName());
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sBPartnerTypeName from T_BPARTNER where nShopID = 65 and sNumber = '0001'", null)) {
            c.moveToFirst();
            assertEquals("Platinum", c.getString(0));
        }
    }
}
