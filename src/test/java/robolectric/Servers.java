package robolectric;

import com.pelnerex.ai.commonlib.ChatConfig;

import servers.ChatBackend;

/** Stand-in servers started on free ports, with the module's settings pointed at them. */
public final class Servers {
    private Servers() {
    }

    /** The double-record backend; requests are signed with the merchant key it knows. */
    public static ChatBackend chatBackend() throws Exception {
        ChatBackend backend = new ChatBackend();
        ChatConfig.setBaseUrl("http://127.0.0.1:" + backend.start(0) + "/");
        ChatConfig.setSignConfig("YOUR_MERCHANT_CODE", ChatConfig.PRIVATEKEY, false);
        // a token of an earlier test's backend means nothing here: make the interceptor fetch one
        ChatConfig.TOKEN = null;
        return backend;
    }
}
