/*
 * Plays a looping ringtone through one shared MediaPlayer. Both methods are synchronized on the
 * single instance, and each start first stops and releases any player already running, so only one
 * ring plays at a time.
 */
package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelnerex.ai.commonlib.R;

/** Plays the ringtone in a loop while an agent calls; stopMusic ends and releases it. */
public class PlaySoundUtil {

    private static final PlaySoundUtil sInstance = new PlaySoundUtil();

    private MediaPlayer mPlayer;

    public static PlaySoundUtil getInstance() {
        return sInstance;
    }

    public synchronized void playMusic(Context context) {
        stopMusic();
        // The application context keeps the player from holding on to an activity; create returns
        // null on failure, and then nothing plays.
        mPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.sdk_call_ring);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            mPlayer.start();
        }
    }

    public synchronized void stopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
