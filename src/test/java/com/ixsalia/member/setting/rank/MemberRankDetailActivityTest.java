/*
 * Checks the member rank detail screen for shop 65. Three ranks and a gold member are seeded
 * through helpers from VipLevelSettingFragmentTest. The screen is built from an intent carrying a
 * rank index and the full rank list. Its rows must show the name Gold with its label and Diamond
 * in a summary text, and typing Platinum updates the gold label at once. Saving must finish with
 * RESULT_OK and rename the rank both in MemberSettings and in the stored T_BPARTNER row.
 */
package com.ixsalia.member.setting.rank;

import static com.ixsalia.member.setting.VipLevelSettingFragmentTest.goldMember;
import static com.ixsalia.member.setting.VipLevelSettingFragmentTest.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.db.entity.MemberRank;
import com.ixsalia.db.shop.PreferenceManager2;
import com.ixsalia.member.setting.MemberSettings;
import com.ixsalia.start.StartProgram;
import com.ixsalia.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rank detail screen, built with the intent its result names (extra_id, extra_data): its rows show the rank, and save renames it. */
@RunWith(RobolectricTestRunner.class)
public class MemberRankDetailActivityTest {

    @Test
    public void theRanksRowsShowAndSaveRenamesIt() throws Exception {
        StartProgram.useStandInServer();
        new PreferenceManager2(RuntimeEnvironment.getApplication()).setShopId("65");
        level(6501, 0, "Silver", 95, 0);
        level(6502, 1, "Gold", 90, 500);
        level(6503, 2, "Diamond", 85, 2000);
        goldMember();

        // extra_id 1 picks the second entry of the seeded list, Gold, which is why the name field
        // starts as Gold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberRankDetailActivity.class)
                .putExtra("extra_id", 1)
                .putExtra("extra_data", new ArrayList<MemberRank>(MemberSettings.getInstance().getMemberRanks()));
        MemberRankDetailActivity screen = Robolectric.buildActivity(MemberRankDetailActivity.class, intent).setup().get();

        EditText name = screen.findViewById(R.id.layoutRankName).findViewById(R.id.item_layout_et_right);
        assertEquals("Gold", name.getText().toString());
        assertEquals(screen.getString(R.string.member_rank_name),
                ((TextView) screen.findViewById(R.id.layoutRankName).findViewById(R.id.item_layout_tv_left)).getText().toString());
        assertEquals("Diamond", ((TextView) screen.findViewById(R.id.member_rank_diamond_member_tv)).getText().toString());

        name.setText("Platinum");
        // The gold label follows the name field as it is typed, before any save.
        assertEquals("Platinum", ((TextView) screen.findViewById(R.id.member_rank_gold_member_tv)).getText().toString());
        // ui_titlebar_help_btn2 acts as save on this screen, as the checks below show.
        screen.findViewById(R.id.ui_titlebar_help_btn2).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Platinum", MemberSettings.getInstance().getRank(1).getRankName());
        // Reads the database directly to show that the rename reached the stored row, not just the
        // in-memory settings.
        try (Cursor c = ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().rawQuery(
                "select sBPartnerTypeName from T_BPARTNER where nShopID = 65 and sNumber = '0001'", null)) {
            c.moveToFirst();
            assertEquals("Platinum", c.getString(0));
        }
    }
}
