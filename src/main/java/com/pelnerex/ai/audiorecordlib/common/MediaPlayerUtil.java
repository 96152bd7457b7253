package com.pelnerex.ai.audiorecordlib.common;

import android.content.Context;
import android.media.MediaPlayer;

import com.pelnerex.ai.audiorecordlib.R;

/**
 * Plays the spoken prompts of the sound check, one at a time: type 4 asks the question, type 1
 * asks the user to answer again. The listener hears the start, the end and a failure of each.
 */
public class MediaPlayerUtil {
    private static final MediaPlayerUtil sInstance = new MediaPlayerUtil();

    private MediaPlayer mPlayer;
    private OnTipsMediaListener mListener;

    public static MediaPlayerUtil getMediaPlayer() {
        return sInstance;
    }

    public void setOnTipsMediaListener(OnTipsMediaListener listener) {
        mListener = listener;
    }

    public void playTips(Context context, final int type) {
        stop();
        int tips = type == 4 ? R.raw.audio_tips_ask : type == 1 ? R.raw.audio_tips_again : 0;
        mPlayer = tips == 0 ? null : MediaPlayer.create(context.getApplicationContext(), tips);
        if (mPlayer == null) {
            if (mListener != null) {
                mListener.onError("无法播放提示音：" + type);
            }
            return;
        }
        final String name = context.getResources().getResourceEntryName(tips);
        mPlayer.setOnCompletionListener(mp -> {
            stop();
            if (mListener != null) {
                mListener.onTipsCompletion(type, name);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            if (mListener != null) {
                mListener.onError("提示音播放失败：" + what);
            }
            return true;
        });
        if (mListener != null) {
            mListener.onStart(type, name);
        }
        mPlayer.start();
    }

    /** Stops the prompt that is playing, without telling the listener. */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Stops playing and forgets the listener. */
    public void close() {
        stop();
        mListener = null;
    }

    public interface OnTipsMediaListener {
        void onTipsCompletion(int voice_type, String punctuation);

        void onStart(int voice_type, String punctuation);

        void onError(String msg);
    }
}
