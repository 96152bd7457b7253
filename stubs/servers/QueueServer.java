package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the double-record queue websocket (ChatConfig.MSXFCHAT_SOCKET_IP, port 8092).
 * <p>
 * Customers connect to /queue/{merchantCode}/{userId} with the headers ChatSocketManager signs;
 * the signature and the token are checked with the ChatBackend that issued the token. A customer's
 * call request (the first message without a messageType) puts it at the end of the queue and is
 * answered with messageType 1 and its position; heartbeats are answered with messageType 2 and the
 * position while it waits, and every customer still waiting gets messageType 2 when the queue
 * moves. All messages are {code: 200, messageType, data}.
 * <p>
 * Agents connect to /agent/{name} (see AgentClient) and send {"cmd": ...}: "take" calls the first
 * customer (messageType 3 with agentUserName; the agent gets the customer's request), "answer"
 * opens the call (messageType 4 with customerSerialNumber, channelId = the room id, and the room
 * server's URI; the agent gets the same), "reject" tells the customer that agents are busy
 * (messageType 5).
 */
public final class QueueServer {

    /** Where the room server of the video engine listens; sent to both sides with the room. */
    public String roomServerUri = "http://127.0.0.1:8093";

    private final ChatBackend backend;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Customer> waiting = new ArrayList<>();
    private final Map<String, Customer> calling = new HashMap<>();
    private final Map<String, WebSocket> agents = new HashMap<>();
    private Server server;
    private ScheduledExecutorService flusher;

    public QueueServer(ChatBackend backend) {
        this.backend = backend;
        backend.queue = this;
    }

    public int start(int port) throws InterruptedException {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setReuseAddr(true);
        server.start();
        flusher = RoomServer.keepWriting(server);
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("queue server did not start");
        }
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        flusher.shutdownNow();
        server.stop(1000);
    }

    public synchronized int queueSize() {
        return waiting.size();
    }

    /** The backend's socket-close call: drops the user's old connection. */
    void closeCustomer(String merchantCode, String userId) {
        for (WebSocket conn : server.getConnections()) {
            Object who = conn.getAttachment();
            if (who instanceof Customer && ((Customer) who).merchantCode.equals(merchantCode) && ((Customer) who).userId.equals(userId)) {
                conn.close(CloseFrame.NORMAL, "replaced");
            }
        }
    }

    /** The backend's cancel-call path: tells the agent, if connected, that the customer hung up. */
    synchronized boolean cancelCall(String agent) {
        calling.remove(agent);
        WebSocket conn = agents.get(agent);
        if (conn == null) {
            return false;
        }
        conn.send("{\"cmd\":\"cancel\"}");
        return true;
    }

    private static final class Customer {
        final WebSocket conn;
        final String merchantCode;
        final String userId;
        JsonObject request;

        Customer(WebSocket conn, String merchantCode, String userId) {
            this.conn = conn;
            this.merchantCode = merchantCode;
            this.userId = userId;
        }
    }

    private void send(Customer c, int messageType, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("code", 200);
        msg.addProperty("message", "ok");
        msg.addProperty("messageType", messageType);
        msg.add("data", data);
        if (c.conn.isOpen()) {
            c.conn.send(gson.toJson(msg));
        }
    }

    private static JsonObject data(String key, Object value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, String.valueOf(value));
        return data;
    }

    private void positionsChanged() {
        for (int i = 0; i < waiting.size(); i++) {
            send(waiting.get(i), 2, data("index", i + 1));
        }
    }

    private synchronized void onCustomerMessage(Customer c, JsonObject msg) {
        if (msg.has("messageType")) {
            int index = waiting.indexOf(c) + 1;
            if (index > 0) {
                send(c, 2, data("index", index));
            } else {
                c.conn.send("{\"code\":200,\"message\":\"ok\"}");
            }
            return;
        }
        c.request = msg;
        if (!waiting.contains(c) && !calling.containsValue(c)) {
            waiting.add(c);
        }
        send(c, 1, data("index", waiting.indexOf(c) + 1));
    }

    private synchronized void onAgentMessage(WebSocket conn, String agent, JsonObject msg) {
        JsonObject reply = new JsonObject();
        String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
        if (cmd.equals("take")) {
            if (waiting.isEmpty()) {
                reply.addProperty("cmd", "empty");
            } else {
                Customer c = waiting.remove(0);
                calling.put(agent, c);
                send(c, 3, data("agentUserName", agent));
                positionsChanged();
                reply.addProperty("cmd", "customer");
                reply.add("data", c.request);
            }
        } else if (cmd.equals("answer") || cmd.equals("reject")) {
            Customer c = calling.remove(agent);
            if (c == null || !c.conn.isOpen()) {
                reply.addProperty("cmd", "gone");
            } else if (cmd.equals("reject")) {
                send(c, 5, new JsonObject());
                reply.addProperty("cmd", "rejected");
            } else {
                JsonObject room = data("channelId", 100000 + random.nextInt(900000));
                room.addProperty("customerSerialNumber", "DR" + System.currentTimeMillis() + random.nextInt(1000));
                room.addProperty("serverURI", roomServerUri);
                send(c, 4, room);
                reply.addProperty("cmd", "room");
                reply.add("data", room);
            }
        } else {
            reply.addProperty("cmd", "unknown");
        }
        conn.send(gson.toJson(reply));
    }

    private synchronized void onClosed(WebSocket conn) {
        Object who = conn.getAttachment();
        if (who instanceof Customer) {
            calling.values().remove(who);
            if (waiting.remove(who)) {
                positionsChanged();
            }
        } else if (who instanceof String) {
            agents.remove(who);
        }
    }

    private final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            String path = request.getResourceDescriptor();
            String[] parts = path.split("/");
            if (path.startsWith("/queue/") && parts.length == 4) {
                Map<String, String> common = new HashMap<>();
                common.put("merchantCode", request.getFieldValue("X-Merchant-Code"));
                common.put("nonce", request.getFieldValue("X-Nonce"));
                common.put("timestamp", request.getFieldValue("X-Timestamp"));
                if (!backend.verify(request.getFieldValue("X-Merchant-Code"), ChatBackend.sortedPairs(common, true), request.getFieldValue("X-Signature"))
                        || !backend.tokenValid(request.getFieldValue("X-Token"))) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "签名或token无效");
                }
                conn.setAttachment(new Customer(conn, parts[2], parts[3]));
            } else if (path.startsWith("/agent/") && parts.length == 3) {
                conn.setAttachment(parts[2]);
            } else {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown path " + path);
            }
            return builder;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (conn.getAttachment() instanceof String) {
                synchronized (QueueServer.this) {
                    agents.put(conn.getAttachment(), conn);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject msg = gson.fromJson(message, JsonObject.class);
            Object who = conn.getAttachment();
            if (who instanceof Customer) {
                onCustomerMessage((Customer) who, msg);
            } else {
                onAgentMessage(conn, (String) who, msg);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            onClosed(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
