/*
 * Covers the amount broadcast setting. The first test opens it from the payment settings page and
 * checks that the switch is stored only when the save button is pressed. The second test records
 * each media source prepared by MediaPlayer. It presses the try button and checks that the file
 * played first is temp.mp3, made by joining the voice clips for 88.88 in order.
 */
package com.ixsalia.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ixsalia.db.AppConfiguration;
import com.ixsalia.db.preference.IxsaliaPreferenceManager;
import com.ixsalia.diamond.R;
import com.ixsalia.pos.industry.setting.MainSetting;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Payment arrival voice: settings, payment page, amount broadcast; the switch is stored on save; the try button plays 88.88. */
@RunWith(RobolectricTestRunner.class)
public class AmountBroadcastingSettingTest {

    @Test
    public void theBroadcastSwitchIsStoredOnSave() {
        // A productVersion of 150001 is written into the preferences file before the settings page
        // opens, because the page is read while it is being built.
        RuntimeEnvironment.getApplication().getSharedPreferences(IxsaliaPreferenceManager.FILE, Context.MODE_PRIVATE)
                .edit().putString("productVersion", "150001").commit();
        MainSetting hub = StartProgram.openSettingsPage(R.string.pos_setting_page_payment);
        hub.findViewById(R.id.amount_broadcast_setting).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AmountBroadcastingSettingActivity.class.getName(), next.getComponent().getClassName());

        AmountBroadcastingSettingActivity screen =
                Robolectric.buildActivity(AmountBroadcastingSettingActivity.class, next).setup().get();
        // The account broadcast row starts hidden and appears only once the main switch is on.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_account_amount_broadcast_switch).getVisibility());
        screen.findViewById(R.id.ll_amount_broadcast_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_account_amount_broadcast_switch).getVisibility());
        // Clicking the switch changes the screen but not the stored configuration.
        assertFalse(AppConfiguration.getInstance().isAmountBroadcastEnabled());

        screen.findViewById(R.id.title_right_text).performClick();
        // Pressing the title's right text saves the main switch as on, while the account switch
        // that was never touched stays off.
        assertTrue(AppConfiguration.getInstance().isAmountBroadcastEnabled());
        assertFalse(AppConfiguration.getInstance().isAccountAmountBroadcastEnabled());
    }

    @Test
    public void theTryButtonPlaysTheAmountsClipsInOrder() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        // A concurrent list is used because the wait loop reads it while a player thread may add
        // sources to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 3000 ms length with no prepare delay, so the screen can go on
            // to play.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        AmountBroadcastingSettingActivity screen =
                Robolectric.buildActivity(AmountBroadcastingSettingActivity.class).setup().get();
        screen.findViewById(R.id.ll_voice_preview).performClick();
        // Playback starts after the click has been handled, so the test waits until at least one
        // source has been prepared.
        StartProgram.waitFor(() -> !played.isEmpty());

        // 88.88 is read as 捌拾捌点捌捌元 after the pay success clip
        File joined = new File(Environment.getExternalStorageDirectory(), "temp.mp3");
        // The first source prepared is the joined file, not any single clip.
        assertEquals(DataSource.toDataSource(joined.getAbsolutePath()), played.get(0));
        ByteArrayOutputStream clips = new ByteArrayOutputStream();
        // The clip names follow the spoken order: the success clip, then 8, ten, 8 for 88, then
        // dot, 8, 8 for .88, then yuan.
        for (String clip : new String[]{"pay_success", "tts_8", "tts_ten", "tts_8", "tts_dot", "tts_8", "tts_8", "tts_yuan"}) {
            try (InputStream in = screen.getAssets().open(clip + ".mp3")) {
                clips.write(in.readAllBytes());
            }
        }
        // The joined file has to match these clips' bytes laid end to end, with nothing added
        // between them.
        assertArrayEquals(clips.toByteArray(), Files.readAllBytes(joined.toPath()));
    }
}
