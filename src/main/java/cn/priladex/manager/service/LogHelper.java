package cn.priladex.manager.service;

import android.util.Log;

/**
 * Collects the setup steps' log lines into one block: appendLog adds a line, printLog writes the
 * block so far, logBufferClear starts a new one.
 */
public class LogHelper {
    private static final LogHelper INSTANCE = new LogHelper();
    private final StringBuilder buffer = new StringBuilder();

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    public synchronized LogHelper appendLog(String line) {
        buffer.append(line).append('\n');
        return this;
    }

    public synchronized LogHelper printLog() {
        Log.i("AVDManager", buffer.toString());
        return this;
    }

    public synchronized void logBufferClear() {
        buffer.setLength(0);
    }
}
