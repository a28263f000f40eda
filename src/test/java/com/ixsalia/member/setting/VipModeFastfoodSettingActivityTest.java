/*
 * Drives the online member switch on VipModeFastfoodSettingActivity. Touching the row while
 * offline shows a confirm dialog: its right button cancels, and its left button confirms, which
 * with no active network shows a toast and keeps the preference off. Once online, the checkbox is
 * checked and not clickable, and a touch only shows a prompt. A confirmed switch with the network
 * up uploads the shop's member records as a zipped database, and then the shop goes online. The
 * mode stays on when the screens are opened again.
 */
package com.ixsalia.member.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.ConnectionProvider;
import com.ixsalia.main.PosActivity;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;
import com.ixsalia.ui.container.LayoutLeftTextRightCheckboxOnlineMemberSwitch;
import com.ixsalia.vip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import stubs.server.CloudEndpoints;
import stubs.server.StandInServer;

/** Fast-food member mode: switching to online members asks first, needs the network, and is kept once done. */
@RunWith(RobolectricTestRunner.class)
public class VipModeFastfoodSettingActivityTest {

    /**
     * Sends a bare ACTION_UP at 0,0 straight to onTouchEvent; the row acts on the up event, so no
     * down event is needed.
     */
    private static void touch(LayoutLeftTextRightCheckboxOnlineMemberSwitch row) {
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @After
    public void stopServer() {
        // Stops StandInServer after each test so the third test's server does not carry into the
        // next.
        StandInServer.stop();
    }

    @Test
    public void switchingOnAsksAndWithoutNetworkStaysOffline() {
        // The preference is set before the screen is built, since the checkbox shows its value at
        // setup.
        RootApplication.getIxsaliaPreferenceManager().setOnlineMemberEnabled(false);
        VipModeFastfoodSettingActivity screen = Robolectric.buildActivity(VipModeFastfoodSettingActivity.class).setup().get();
        LayoutLeftTextRightCheckboxOnlineMemberSwitch row = screen.findViewById(R.id.vip_mode_setting);
        assertFalse(row.getCheckBox().isChecked());

        touch(row);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // the dialog's cancel path (its right button) puts the switch back
        ask.findViewById(com.ixsalia.db.R.id.confirm_right).performClick();
        assertFalse(ask.isShowing());
        assertFalse(row.getCheckBox().isChecked());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the confirm path reports no network instead of switching.
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(row);
        ShadowDialog.getLatestDialog().findViewById(com.ixsalia.db.R.id.confirm_left).performClick();
        assertEquals(screen.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
        // The preference stays off, so nothing was switched.
        assertFalse(RootApplication.getIxsaliaPreferenceManager().isOnlineMemberEnabled());
    }

    @Test
    public void onlineModeCannotBeSwitchedOffHere() {
        RootApplication.getIxsaliaPreferenceManager().setOnlineMemberEnabled(true);
        VipModeFastfoodSettingActivity screen = Robolectric.buildActivity(VipModeFastfoodSettingActivity.class).setup().get();
        LayoutLeftTextRightCheckboxOnlineMemberSwitch row = screen.findViewById(R.id.vip_mode_setting);
        assertTrue(row.getCheckBox().isChecked());
        // The checkbox cannot be clicked in online mode, so a touch reaches the row, which only
        // shows the close prompt.
        assertFalse(row.getCheckBox().isClickable());
        touch(row);
        assertEquals(screen.getString(R.string.member_online_switch_close_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchingOnUploadsTheMemberRecordsAndTheShopGoesOnline() throws Exception {
        StartProgram.useStandInServer();
        StartProgram.signInShop("412");
        RootApplication.getIxsaliaPreferenceManager().setOnlineMemberEnabled(false);
        ContentValues member = new ContentValues();
        member.put("nShopID", "412");
        member.put("sNumber", "0001");
        member.put("sName", "Ann");
        member.put("sIsMember", "Y");
        // One member row for shop 412 gives the upload something to check.
        ConnectionProvider.Ixsalia.getIxsaliaDatabaseConnection().insertOrThrow("T_BPARTNER", null, member);

        // the main screen stays up beneath the settings, as the program opens them from it
        Robolectric.buildActivity(PosActivity.class).setup();
        VipModeFastfoodSettingActivity screen = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_member,
                com.ixsalia.diamond.R.id.member_mode_setting_l, VipModeFastfoodSettingActivity.class);
        LayoutLeftTextRightCheckboxOnlineMemberSwitch row = screen.findViewById(R.id.vip_mode_setting);
        touch(row);
        // Confirming starts the upload; what follows happens later, hence the waits.
        ShadowDialog.getLatestDialog().findViewById(com.ixsalia.db.R.id.confirm_left).performClick();

        // the member records reach the object store: the shop database with its member table alone
        StartProgram.waitFor(() -> CloudEndpoints.object("sabao-backup-file", "backup/member412.zip") != null);
        // The zip's first entry is copied to a cache file because SQLiteDatabase opens a database
        // by path.
        File copy = new File(screen.getCacheDir(), "uploaded.db");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(CloudEndpoints.object("sabao-backup-file", "backup/member412.zip")))) {
            // getNextEntry positions the stream on the first entry, and readAllBytes then reads
            // that entry to its end.
            zip.getNextEntry();
            Files.write(copy.toPath(), zip.readAllBytes());
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor names = db.rawQuery("SELECT sName FROM T_BPARTNER WHERE nShopID = ?", new String[]{"412"})) {
            assertTrue(names.moveToFirst());
            assertEquals("Ann", names.getString(0));
        }
        // then the open request, its state polled until done, and the member tables' sync
        StartProgram.waitFor(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row.getCheckBox().isChecked());
        // Once online, the checkbox is checked and disabled, the state the second test starts
        // from.
        assertFalse(row.getCheckBox().isEnabled());
        // Any STORE key under sync/412/ is taken as proof that the sync ran for this shop.
        assertTrue(StandInServer.STORE.keySet().stream().anyMatch(key -> key.startsWith("sync/412/")));

        // the mode is kept: the screen opened again shows it on, and the member page shows online members
        ShadowLooper.idleMainLooper();
        VipModeFastfoodSettingActivity again = StartProgram.openFromSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_member,
                com.ixsalia.diamond.R.id.member_mode_setting_l, VipModeFastfoodSettingActivity.class);
        assertTrue(((LayoutLeftTextRightCheckboxOnlineMemberSwitch) again.findViewById(R.id.vip_mode_setting)).getCheckBox().isChecked());
        MainSetting page = StartProgram.openSettingsPage(com.ixsalia.diamond.R.string.pos_setting_page_member);
        assertEquals(page.getString(R.string.member_online_switch),
                ((TextView) page.findViewById(com.ixsalia.diamond.R.id.tv_member_mode)).getText().toString());
    }
}
