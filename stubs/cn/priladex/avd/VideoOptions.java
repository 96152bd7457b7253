package cn.priladex.avd;

/** Stand-in for the engine's video options: the quality levels the project names. */
public class VideoOptions {
    public enum VideoQuality { quality_low, quality_high }
}
