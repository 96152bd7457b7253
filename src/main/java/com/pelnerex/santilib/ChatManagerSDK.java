/*
 * Hands out a single shared SanTiChatManager as the IChatManager, created lazily when getInstance
 * first loads the holder class.
 */
package com.pelnerex.santilib;

import com.pelnerex.ai.doublerecordapi.api.IChatManager;

public class ChatManagerSDK {
    /**
     * 获取单例对象
     */
    public static IChatManager getInstance() {
        return ChatManagerHoler.mInstance;
    }

    private static class ChatManagerHoler{
        public static IChatManager mInstance = new SanTiChatManager();
    }
}
