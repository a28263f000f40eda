/*
 * Plays one raw resource clip at a time through a MediaPlayer kept in a static field, so every
 * SoundPlayer shares it. Each play() releases any clip still loaded, and the player is released
 * again when the clip ends or setup fails.
 */
package com.ixsalia.util.audio;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private static MediaPlayer mediaPlayer;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void play(int resId) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try
        {
            // create() also prepares the player, so start() can follow directly.
            mediaPlayer = MediaPlayer.create(context, resId);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stop();
                }
            });
            mediaPlayer.start();
        }catch (Exception e){
            stop();
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
