/*
 * Keeps one chat queue WebSocket alive and relays its events to a single queue listener.
 * initSocketClient builds the URL and RSA-signed headers, then either connects at once or first
 * asks an HTTP close endpoint to drop the old session. A Handler-driven heartbeat checks the
 * shared client every three seconds, sends a heartbeat message while it is open and triggers
 * reconnects when it is closed. The loop runs until closeConnect, a timeout or a refused reconnect
 * stops it.
 */
package com.pelnerex.ai.doublerecordapi.socket;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.net.RSAUtils;
import com.pelnerex.ai.commonlib.utils.EmptyUtils;
import com.pelnerex.ai.commonlib.utils.LogUtils;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.doublerecordapi.api.ISocketChatQueueEvent;

import java.net.URI;
import java.util.HashMap;
import java.util.UUID;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocketManager {
    /**
     * Holder idiom: the instance, and with it the Handler, is created on the first getInstance
     * call, and new Handler() binds to that thread's Looper.
     */
    private static class chatSocketManagerHoler {
        private static ChatSocketManager mInstance = new ChatSocketManager();
    }

    /**
     * Static, unlike the other fields; startConnection replaces it with a new client each time,
     * and null means not initialised to the heartbeat and sendMsg.
     */
    private static ChatSocketClient client;
    private URI uri;
    private HashMap<String, String> headmaps;
    //心跳检测时间
    private static final long HEART_BEAT_RATE = 3000;
    //最大重新连接次数
    private final int MAX_HEART_NUM = 5;
    /**
     * Once true, an already posted heartbeat does nothing and does not repost itself; only
     * initSocketClient clears it.
     */
    private boolean isClosed;
    private int mHeartNum;//重连接次数
    private ISocketChatQueueEvent mISocketChatQueueEvent;
    private Handler mHandler = new Handler();
    private String mUid;
    private String mMerchantCode;

    /**
     * Starts empty and is set to null by closeConnect; TextUtils.isEmpty treats both as empty,
     * which selects the first-connect branch in reconnectWs.
     */
    private String token = "";

    public static ChatSocketManager getInstance() {
        return chatSocketManagerHoler.mInstance;
    }

    private ChatSocketManager() {
    }

    public void initSocketClient(String merchantCode, String userId) {
        isClosed = false;
        mUid = userId;
        mMerchantCode = merchantCode;
        // merchantCode and userId are appended as two path segments, e.g. M1 and U9 give the
        // configured base followed by M1/U9.
        uri = URI.create(ChatConfig.MSXFCHAT_SOCKET_IP + merchantCode + "/" + userId);
        LogUtils.e("ChatSocketClientService", "web socket url----->:" + uri.toString());

        headmaps = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        String nonce = UUID.randomUUID().toString().replaceAll("-", "");
        HashMap<String, String> signParams = new HashMap<String, String>();
        signParams.put("merchantCode", ChatConfig.MERCHANTCODE);
        signParams.put("nonce", nonce);
        signParams.put("timestamp", timestamp + "");
        // If signing throws, signData stays an empty string and the connection is still attempted
        // with an empty X-Signature header.
        String signContent = StringUtil.getPathEncode(signParams, "&");
        String signData = "";
        try {
            signData = RSAUtils.sign(signContent.trim().getBytes("UTF-8"), ChatConfig.PRIVATEKEY);
            LogUtils.e("sign_data", "web socket sign----->" + signData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        headmaps.put("X-Merchant-Code", ChatConfig.MERCHANTCODE);
        headmaps.put("X-Nonce", nonce);
        headmaps.put("X-Timestamp", timestamp + "");
        headmaps.put("X-Enc-Content", ChatConfig.SENSITIVE);
        headmaps.put("X-Signature", signData);
        // Without a configured token, reconnectWs calls the close endpoint first and, on code 200,
        // copies ChatConfig.TOKEN into the headers at that moment before connecting.
        if(!TextUtils.isEmpty(ChatConfig.TOKEN)){
            token = ChatConfig.TOKEN;
            headmaps.put("X-Token", token);
            LogUtils.e("token", "web socket Token----->set");
            startConnection();
        }else {
            //重连新的token值
            reconnectWs();
        }
    }

    /**
     * Builds a fresh client from the current uri and headmaps, so header changes made before this
     * call take effect.
     */
    private void startConnection() {
        client = new ChatSocketClient(uri, headmaps);
        client.setChatSocketEventCallback(new QueueEventListenter());
        connect();
        mHeartNum = 0;
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }


    /*开启和关闭心跳*/
    public void setConnectStatus(boolean flag) {
        // Removing first keeps a single heartbeat chain; true restarts it after HEART_BEAT_RATE /
        // 3, i.e. 1000 ms.
        mHandler.removeCallbacks(heartBeatRunnable);
        if (flag) {
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE / 3);
        }
    }

    /*心跳检测
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // While the client is open or not yet created, each run reposts itself after 3000 ms;
            // when it is closed, reconnectWs takes over and decides whether the loop resumes.
            if (!isClosed) {
                if (client != null) {
                    if (client.isClosed()) {
                        LogUtils.e("ChatSocketClientService===", "检测websocket连接状态关闭");
                        // For example, with mHeartNum at 0 through 4 each closed check reconnects,
                        // which gives five attempts; at 5 queueTimeOut fires with no repost, which
                        // ends the loop.
                        if (mHeartNum < MAX_HEART_NUM) {
                            mHeartNum++;
                            reconnectWs();
                        } else {
                            if (mISocketChatQueueEvent != null) {
                                mISocketChatQueueEvent.queueTimeOut();
                            }
                        }
                    } else {
                        LogUtils.e("ChatSocketClientService===", "检测websocket连接状态正常");
                        sendHeart();
                        mHandler.postDelayed(this, HEART_BEAT_RATE);
                    }
                } else {
                    LogUtils.e("ChatSocketClientService===", "检测websocket未初始化");
                    mHandler.postDelayed(this, HEART_BEAT_RATE);
                }
            }
        }
    };

    //发送心跳消息
    private void sendHeart() {
        // mUid and mMerchantCode are inserted into the JSON as they are, and sending goes through
        // sendMsg, so the heartbeat is only logged and skipped while the socket is not connected.
        String text = "{\"channelType\":2,\"userId\":\"" + mUid + "\",\"merchantCode\":\"" + mMerchantCode + "\",\"messageType\":1,\"type\":\"心跳检测\"}";
        sendMsg(text);
    }

    private void connect() {
        // connectBlocking waits for the handshake, so it runs off the Handler's thread; a failed
        // connect shows up as a closed client at the next heartbeat.
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void sendMsg(String msg) {
        if (null != client) {
            LogUtils.e("ChatSocketClientService===", "发送的消息：" + msg);
            try {
                client.send(msg);
            } catch (WebsocketNotConnectedException e) {
                // still connecting or already closing: the next heartbeat check reconnects
                LogUtils.e("ChatSocketClientService===", "未连接，未发送");
            }
        }
    }

    public void closeConnect() {
        // isClosed covers a heartbeat run that removeCallbacks cannot cancel, and the null token
        // sends a later reconnect into its first-connect branch.
        isClosed = true;
        mHandler.removeCallbacks(heartBeatRunnable);
        token = null;
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so they are null even when close throws; a reconnect thread that
            // runs afterwards then finds null headmaps or client and returns.
            client = null;
            uri = null;
            headmaps = null;
        }
    }


    /**
     * Each method logs its event, and only onOpened and onMessage reach the queue listener.
     */
    class QueueEventListenter implements ChatSocketCallEvent {
        @Override
        public void onOpened() {
            LogUtils.e("ChatSocketClientService===", "websocket连接成功");
            // The 5-attempt limit counts reconnects since the last open; a failed attempt closes
            // too, so the count is not reset on close.
            mHeartNum = 0;
            sendHeart();
            if (mISocketChatQueueEvent != null) {
                mISocketChatQueueEvent.queueReady();
            }
        }

        @Override
        public void onMessage(String message) {
            LogUtils.e("ChatSocketClientService===", "收到的消息：" + message);
            // Null or empty frames are ignored, and a frame that is not a JSON object only prints
            // a stack trace, so the listener receives parsed objects only.
            if (mISocketChatQueueEvent != null && !EmptyUtils.isNullOrEmpty(message)) {
                try {
                    mISocketChatQueueEvent.queueStatusChanged(new JSONObject(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClosed(int code, String reason, boolean remote) {
            LogUtils.e("ChatSocketClientService===", "关闭原因：" + code + ":" + reason);
            if (mISocketChatQueueEvent != null) {
            }
        }

        @Override
        public void onError(String ex) {
            LogUtils.e("ChatSocketClientService===", "错误：" + ex);
            if (mISocketChatQueueEvent != null) {
            }
        }
    }

    //重连ws机制：先通知服务端关闭旧连接，成功后再重新连接
    private void reconnectWs() {
        LogUtils.e("ChatSocketClientService", "开启重连");
        // No heartbeat runs while the close request is in flight, and each outcome below decides
        // whether the loop resumes.
        mHandler.removeCallbacks(heartBeatRunnable);
        HashMap<String, String> closeParams = new HashMap<String, String>();
        closeParams.put("cardNo", mUid);
        closeParams.put("merchantCode", mMerchantCode);
        String json = new Gson().toJson(closeParams);
        OkHttpUtils.getInstance().post(ChatConfig.MSXFCHAT_SOCKET_CLOSE_IP, json, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("ChatSocketClientService", "result " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt gives 0 when code is missing or not numeric, so such a reply is
                    // reported through queueFaild with code 0.
                    int code = object.optInt("code");
                    if (code == 200) {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // An empty token means no connection has been made yet, so a
                                    // new client is built with the current token; otherwise the
                                    // existing client reconnects in place, and the heartbeat is
                                    // reposted here because startConnection posts its own.
                                    if(TextUtils.isEmpty(token)){
                                        HashMap<String, String> maps = ChatSocketManager.this.headmaps;
                                        if (maps == null) {
                                            return;
                                        }
                                        token = ChatConfig.TOKEN;
                                        maps.put("X-Token", token);
                                        startConnection();
                                    }else {
                                        ChatSocketClient current = client;
                                        if (current == null) {
                                            return;
                                        }
                                        current.reconnectBlocking();
                                        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                                    }

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        return;
                    }
                    // Any other code reaches the listener with the server's message, and the
                    // heartbeat stays stopped until setConnectStatus(true) or initSocketClient
                    // restarts it.
                    if (mISocketChatQueueEvent != null) {
                        mISocketChatQueueEvent.queueFaild(code, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable reply and an HTTP failure both resume the heartbeat, so the
                    // next closed check retries and counts toward the five-attempt limit.
                    mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("ChatSocketClientService", "result " + e.toString());
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            }
        });
    }


    public void registerQueueChangeEvent(ISocketChatQueueEvent chatQueueEvent) {
        mISocketChatQueueEvent = chatQueueEvent;
    }

    public void unregisterQueueChangeEvent() {
        mISocketChatQueueEvent = null;
    }

    public void release() {
        // The listener is dropped before the close, so it receives no further queue events from
        // this manager.
        unregisterQueueChangeEvent();
        closeConnect();
        client = null;
    }
}
