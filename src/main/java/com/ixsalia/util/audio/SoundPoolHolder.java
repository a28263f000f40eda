/*
 * Creates a SoundPool on the music stream that plays at most one stream at a time, and frees it
 * when release() is called.
 */
package com.ixsalia.util.audio;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPoolHolder {
        private SoundPool soundPool;

        public SoundPoolHolder() {
            // 创建SoundPool对象
            soundPool = new SoundPool(
                    1, // 最多可容纳1个同时流
                    AudioManager.STREAM_MUSIC, // 音乐
                    100);//播放质量
        }

        public void release(){
            soundPool.release();
        }

    }
