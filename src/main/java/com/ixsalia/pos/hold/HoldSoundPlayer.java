/*
 * Plays one bundled hold sound through a single shared SoundPool that is created on first use and
 * loaded once. Callers get it through getInstance and then call play.
 */
package com.ixsalia.pos.hold;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixsalia.infrastructure.R;

public class HoldSoundPlayer {

    private static HoldSoundPlayer instance;
    private SoundPool soundPool;
    private int soundId;
    private Context context;

    public static HoldSoundPlayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the lasting singleton holds no activity.
            instance = new HoldSoundPlayer(context.getApplicationContext());
        }
        return instance;
    }

    private HoldSoundPlayer(Context context) {

        this.context = context;
        loadSound();
    }

    @SuppressWarnings("deprecation")
    private void loadSound() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously, so a play call made before loading finishes may stay
        // silent.
        soundId = soundPool.load(context, R.raw.hold, 1);
    }

    public void play() {
        // Full left and right volume, priority zero, no loop, normal playback rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
}
