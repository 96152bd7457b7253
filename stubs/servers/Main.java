package servers;

/**
 * Starts every stand-in server of stubs/servers on this machine, on the ports that the app's
 * settings (src/main/res/values) point at. README: "Stand-in servers".
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        new AppBackend().start(8090);
        ChatBackend chatBackend = new ChatBackend();
        chatBackend.start(8091);
        new QueueServer(chatBackend).start(8092);
        // the app's room credentials (values/core.xml: app_id, secret_key)
        new RoomServer("jkrecording", "jkrecording-room-secret").start(8093);
        new OcrServer("jk-ocr-app", "jk-ocr-secret", "com.velverex.jkrecording").start(8094);
    }
}
