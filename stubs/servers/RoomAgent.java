package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The agent's side of a session: a second member of a room on the RoomServer, in the place of the
 * seat agent (user data "seat"). It joins with its camera published, sends text to the other
 * members as private data (Base64 of the text, as the app's chat messages are) and keeps the text
 * it receives. Each call waits for the server's answer.
 */
public class RoomAgent {
    private final URI uri;
    private final String userId, appKey, secretKey;
    private final Map<Integer, CompletableFuture<JsonObject>> pending = new ConcurrentHashMap<>();
    private final Set<String> members = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private WebSocketClient socket;
    private String roomId;
    private int seq;

    /** serverUri as the app is given it, e.g. http://127.0.0.1:8093; the app key and secret as the app's. */
    public RoomAgent(String serverUri, String userId, String appKey, String secretKey) {
        this.uri = URI.create(serverUri.replaceFirst("^http", "ws"));
        this.userId = userId;
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    public void join(String roomId) throws Exception {
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                notice(JsonParser.parseString(text).getAsJsonObject());
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
            }
        };
        if (!socket.connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("room server not reached at " + uri);
        }
        this.roomId = roomId;
        JsonObject login = request("login");
        login.addProperty("appKey", appKey);
        login.addProperty("secretKey", secretKey);
        call(login);
        JsonObject join = request("join");
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("userName", userId);
        user.addProperty("userData", "seat");
        user.addProperty("userAgent", "agent");
        join.add("user", user);
        for (JsonElement u : call(join).getAsJsonArray("users")) {
            members.add(u.getAsJsonObject().get("userId").getAsString());
        }
        JsonObject publish = request("publish");
        JsonObject camera = new JsonObject();
        camera.addProperty("id", userId + "_camera");
        camera.addProperty("kind", "camera");
        publish.add("device", camera);
        call(publish);
    }

    /** Sends the text to every other member of the room. */
    public void send(String text) throws Exception {
        for (String member : members) {
            JsonObject data = request("data");
            data.addProperty("to", member);
            data.addProperty("data", Base64.getEncoder().encodeToString(
                    Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8))));
            call(data);
        }
    }

    /** The next text received, or null after the timeout. */
    public String receive(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The user ids of the other members. */
    public Set<String> members() {
        return members;
    }

    public void leave() throws Exception {
        call(request("leave"));
        socket.closeBlocking();
    }

    private synchronized JsonObject request(String op) {
        JsonObject m = new JsonObject();
        m.addProperty("op", op);
        m.addProperty("roomId", roomId);
        m.addProperty("seq", ++seq);
        return m;
    }

    private JsonObject call(JsonObject request) throws Exception {
        CompletableFuture<JsonObject> answer = new CompletableFuture<>();
        pending.put(request.get("seq").getAsInt(), answer);
        socket.send(request.toString());
        JsonObject reply = answer.get(5, TimeUnit.SECONDS);
        if (reply.get("result").getAsInt() != 0) {
            throw new IllegalStateException(request.get("op").getAsString() + " refused: " + reply);
        }
        return reply;
    }

    private void notice(JsonObject m) {
        if (m.has("seq")) {
            CompletableFuture<JsonObject> answer = pending.remove(m.get("seq").getAsInt());
            if (answer != null) {
                answer.complete(m);
            }
            return;
        }
        switch (m.get("op").getAsString()) {
            case "userJoin":
                members.add(m.getAsJsonObject("user").get("userId").getAsString());
                break;
            case "userLeave":
                members.remove(m.getAsJsonObject("user").get("userId").getAsString());
                break;
            case "data":
                byte[] text = Base64.getMimeDecoder().decode(Base64.getDecoder().decode(m.get("data").getAsString()));
                received.add(new String(text, StandardCharsets.UTF_8));
                break;
            default:
                break;
        }
    }
}
