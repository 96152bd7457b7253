/*
 * Converts a raw PCM file into a WAV file by writing a 44-byte RIFF header built from the sample
 * rate, channel count and sample width given to the constructor, then copying the samples
 * unchanged. The data length comes from the input file's size before copying starts. I/O errors
 * are printed and not passed back to the caller.
 */
package com.pelnerex.ai.commonlib.utils;

import android.media.AudioFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Wraps raw PCM in a WAV file: a 44-byte RIFF header, then the samples as they are. */
public class PcmToWavUtil {

    private final int mSampleRate;
    private final int mChannels;
    private final int mBitsPerSample;

    /**
     * @param channelConfig AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO
     * @param encoding      AudioFormat.ENCODING_PCM_16BIT or ENCODING_PCM_8BIT
     */
    public PcmToWavUtil(int sampleRate, int channelConfig, int encoding) {
        mSampleRate = sampleRate;
        // Any channel setting other than CHANNEL_IN_MONO counts as two channels.
        mChannels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // Any encoding other than 8-bit counts as 16-bit.
        mBitsPerSample = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public void copyWaveFile(String inFilename, String outFilename) {
        try (FileInputStream in = new FileInputStream(inFilename); FileOutputStream out = new FileOutputStream(outFilename)) {
            long dataLen = in.getChannel().size();
            out.write(header(dataLen));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] header(long dataLen) {
        // For example, 16000 Hz mono 16-bit gives a blockAlign of 2 and a byteRate of 32000.
        int blockAlign = mChannels * mBitsPerSample / 8;
        long byteRate = (long) mSampleRate * blockAlign;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size excludes the first 8 header bytes: 44 − 8 = 36 plus the data.
        putInt(h, 4, dataLen + 36);
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        // Two 16-bit fields in one little-endian int: format 1 (PCM) in the low half, the channel
        // count in the high half.
        putInt(h, 20, 1 | (mChannels << 16));
        putInt(h, 24, mSampleRate);
        putInt(h, 28, byteRate);
        // Likewise blockAlign in the low half and bits per sample in the high half.
        putInt(h, 32, blockAlign | (mBitsPerSample << 16));
        put(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void put(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, long value) {
        for (int i = 0; i < 4; i++) {
            // Writes little-endian, as WAV requires, keeping only the low 32 bits.
            h[at + i] = (byte) (value >> (8 * i));
        }
    }
}
