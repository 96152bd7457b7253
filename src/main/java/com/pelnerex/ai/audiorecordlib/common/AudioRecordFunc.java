package com.pelnerex.ai.audiorecordlib.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.commonlib.utils.PcmToWavUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records up to the given seconds of 16-bit mono PCM from the microphone into pcmPath. When
 * stopRecordAndFile ends it, the PCM is wrapped as WAV at wavPath and the listener hears, in a
 * later message on the main thread, whether a voice was heard (onSuccess) or that recording
 * failed (onFailure).
 */
public class AudioRecordFunc {
    public static final int SUCCESS = 1000;
    public static final int ERROR_RECORDER = 1001;
    public static final int ERROR_FILE = 1002;
    /** A sample at least this loud (of 32767) counts as a voice; silence and hiss stay below it. */
    private static final int VOICE_AMPLITUDE = 2000;

    private final int mAudioSource;
    private final int mSampleRate;
    private final int mSeconds;
    private final String mPcmPath;
    private final String mWavPath;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnAudioRecordListener mListener;
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    private volatile boolean mIsRecording;
    /** Written by the recording thread, read after it has ended. */
    private int mLoudest;
    private String mError;

    public AudioRecordFunc(Context context, int audioSource, int sampleRate, int seconds, String pcmPath, String wavPath) {
        mAudioSource = audioSource;
        mSampleRate = sampleRate;
        mSeconds = seconds;
        mPcmPath = pcmPath;
        mWavPath = wavPath;
    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        mListener = listener;
    }

    /** Starts recording on its own thread; SUCCESS when it runs, else an error code. */
    public int startRecordAndFile() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), mSampleRate / 5);
        AudioRecord recorder = new AudioRecord(mAudioSource, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return ERROR_RECORDER;
        }
        FileOutputStream out;
        try {
            new File(mPcmPath).getParentFile().mkdirs();
            out = new FileOutputStream(mPcmPath);
        } catch (IOException e) {
            recorder.release();
            return ERROR_FILE;
        }
        mAudioRecord = recorder;
        mLoudest = 0;
        mError = null;
        recorder.startRecording();
        mIsRecording = true;
        mRecordThread = new Thread(() -> record(out, bufferSize / 2), "AudioRecordFunc");
        mRecordThread.start();
        return SUCCESS;
    }

    private void record(FileOutputStream out, int samples) {
        short[] buffer = new short[samples];
        byte[] bytes = new byte[samples * 2];
        long left = (long) mSampleRate * mSeconds;
        try (FileOutputStream pcm = out) {
            while (mIsRecording && left > 0) {
                int read = mAudioRecord.read(buffer, 0, (int) Math.min(samples, left));
                if (read < 0) {
                    mError = "录音读取失败：" + read;
                    return;
                }
                for (int i = 0; i < read; i++) {
                    mLoudest = Math.max(mLoudest, Math.abs(buffer[i]));
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                pcm.write(bytes, 0, read * 2);
                left -= read;
            }
        } catch (IOException e) {
            mError = "录音保存失败：" + e.getMessage();
        }
    }

    /** Ends the recording, writes the WAV file and posts the result to the listener. */
    public void stopRecordAndFile() {
        if (!close() || mListener == null) {
            return;
        }
        final String error = mError;
        final boolean voice = mLoudest >= VOICE_AMPLITUDE;
        if (error == null) {
            new PcmToWavUtil(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT).copyWaveFile(mPcmPath, mWavPath);
        }
        mMainHandler.post(() -> {
            if (error != null) {
                mListener.onFailure(ERROR_RECORDER, error);
            } else {
                mListener.onSuccess(voice);
            }
        });
    }

    /** Ends the recording without a result. */
    public void stopRecord() {
        close();
    }

    /** Stops the recorder and waits for the recording thread; false if nothing was recording. */
    private boolean close() {
        if (mAudioRecord == null) {
            return false;
        }
        mIsRecording = false;
        mAudioRecord.stop();
        try {
            mRecordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.release();
        mAudioRecord = null;
        return true;
    }

    public interface OnAudioRecordListener {
        void onSuccess(boolean flag);

        void onFailure(int code, String msg);
    }
}
