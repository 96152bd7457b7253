/*
 * Callback interface through which the call delivers raw frames and audio buffers, and the value
 * classes that carry them. VideoData holds one frame with its size and rotation and derives YU12
 * plane strides from the width. AudioData holds a PCM buffer with its sample rate and channel
 * setting.
 */
package com.pelnerex.ai.doublerecordapi.callback;

/**
 * Raw media of the call: camera frames (YU12, rows packed, so each plane's stride is its width)
 * and microphone PCM, for the local and the remote side.
 */
public interface IMediaDataCallback {

    void onLocalVideoDataCallback(VideoData videoData);

    void onRemoteVideoDataCallback(VideoData videoData);

    void onLocalAudioDataCallback(AudioData audioData);

    void onRemoteAudioDataCallback(AudioData audioData);

    /**
     * For a packed YU12 frame the buffer holds width×height luma bytes followed by two
     * quarter-size chroma planes, e.g. 640×480 gives 460800 bytes.
     */
    class VideoData {
        private int uid;
        private byte[] data;
        private int width;
        private int height;
        private int rotation;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getRotation() {
            return rotation;
        }

        public int getBufferLength() {
            // A frame with no data set reports a length of 0.
            return data == null ? 0 : data.length;
        }

        public int getyStride() {
            // Rows are packed, so the luma stride equals the width, e.g. 640 for a 640-pixel
            // frame.
            return width;
        }

        public int getuStride() {
            // Chroma planes are half-width, e.g. 320 for a 640-pixel frame; an odd width rounds
            // down.
            return width / 2;
        }

        public int getvStride() {
            return width / 2;
        }
    }

    /**
     * The channels field holds an AudioFormat channel setting, not a channel count.
     */
    class AudioData {
        private int uid;
        private byte[] data;
        private int audioType;
        private int sampleRate;
        private int channels;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setAudioType(int audioType) {
            this.audioType = audioType;
        }

        /** The sample rate. */
        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        /** AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO. */
        public void setChannels(int channels) {
            this.channels = channels;
        }

        public byte[] getData() {
            return data;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }
    }
}
