package servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the video engine's room server (the serverURI a session is given; port 8093). One
 * websocket a client: the engine stand-in (stubs/cn/priladex/avd) or a RoomAgent. It keeps each
 * room's members and published cameras and screens, and relays joins, leaves, publish and unpublish
 * notices, device data and private data between the members. It carries no media.
 * A login is taken with the app key and secret that the server was given only; the customer's
 * engine and the agent log in with the same pair.
 * A request {"seq","op","roomId",...} is answered with the same seq and a "result": 0 ok, 1014
 * refused (a wrong login, not logged in, not a member, bad request), 40004 no such room, 40005 the
 * room exists.
 * Notices to the other members carry "op", "roomId" and, where a member sent them, "from".
 */
public class RoomServer {
    static final int OK = 0, REFUSED = 1014, NO_ROOM = 40004, ROOM_EXISTS = 40005;
    private static final Gson GSON = new Gson();

    static class Member {
        String userId, userName, userData, userAgent;
        int status;
    }

    static class Device {
        String id, owner, kind, data;
    }

    static class Room {
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, WebSocket> sockets = new HashMap<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
    }

    /** What one socket is: logged in or not, and its user id in each room it joined. */
    static class Session {
        boolean loggedIn;
        final Map<String, String> joined = new HashMap<>();
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final String appKey, secretKey;
    private WebSocketServer server;
    private ScheduledExecutorService flusher;

    public RoomServer(String appKey, String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    public int start(int port) throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                socket.setAttachment(new Session());
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                closed(socket);
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                handle(socket, text);
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
                if (socket == null) {
                    failure[0] = e;
                    started.countDown();
                }
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        flusher = keepWriting(server);
        started.await();
        if (failure[0] != null) {
            throw failure[0];
        }
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        flusher.shutdownNow();
        server.stop(1000);
    }

    /**
     * Java-WebSocket's server can strand a frame: its selector thread, done writing a connection's
     * queue, sets the connection back to reading only, even when another thread queued a frame in
     * between, and nothing is sent to that connection until its next frame. A client waiting for
     * that answer would wait for ever. This hands such frames on again every 50 ms.
     */
    static ScheduledExecutorService keepWriting(final WebSocketServer server) {
        ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "websocket flusher");
            t.setDaemon(true);
            return t;
        });
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket conn : server.getConnections()) {
                try {
                    if (!((WebSocketImpl) conn).outQueue.isEmpty()) {
                        server.onWriteDemand(conn);
                    }
                } catch (RuntimeException closing) {
                    // the connection went away meanwhile
                }
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        return flusher;
    }

    private synchronized void closed(WebSocket socket) {
        Session session = socket.getAttachment();
        for (Map.Entry<String, String> e : new ArrayList<>(session.joined.entrySet())) {
            leave(e.getKey(), e.getValue(), session);
        }
    }

    private synchronized void handle(WebSocket socket, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        Session session = socket.getAttachment();
        String op = str(m, "op"), roomId = str(m, "roomId");
        Room room = roomId == null ? null : rooms.get(roomId);
        String self = roomId == null ? null : session.joined.get(roomId);
        JsonObject reply = new JsonObject();
        reply.add("seq", m.get("seq"));
        int result = OK;
        if ("login".equals(op)) {
            session.loggedIn = appKey.equals(str(m, "appKey")) && secretKey.equals(str(m, "secretKey"));
            result = session.loggedIn ? OK : REFUSED;
        } else if (!session.loggedIn || op == null) {
            result = REFUSED;
        } else if ("scheduleRoom".equals(op)) {
            if (room != null) {
                result = ROOM_EXISTS;
            } else if (roomId == null) {
                result = REFUSED;
            } else {
                rooms.put(roomId, new Room());
            }
        } else if (room == null) {
            result = roomId == null ? REFUSED : NO_ROOM;
        } else if ("join".equals(op)) {
            Member user = GSON.fromJson(m.get("user"), Member.class);
            if (user == null || !notEmpty(user.userId) || self != null) {
                result = REFUSED;
            } else {
                if (room.members.containsKey(user.userId)) {
                    // the same user joining again (from a new socket) replaces the old one
                    leave(roomId, user.userId, room.sockets.get(user.userId).<Session>getAttachment());
                }
                reply.add("users", GSON.toJsonTree(new ArrayList<>(room.members.values())));
                reply.add("devices", GSON.toJsonTree(new ArrayList<>(room.devices.values())));
                JsonObject notice = notice("userJoin", roomId, null);
                notice.add("user", GSON.toJsonTree(user));
                broadcast(room, notice);
                room.members.put(user.userId, user);
                room.sockets.put(user.userId, socket);
                session.joined.put(roomId, user.userId);
            }
        } else if (self == null) {
            result = REFUSED;
        } else if ("leave".equals(op)) {
            leave(roomId, self, session);
        } else if ("publish".equals(op)) {
            Device device = GSON.fromJson(m.get("device"), Device.class);
            if (device == null || !notEmpty(device.id)) {
                result = REFUSED;
            } else {
                device.owner = self;
                room.devices.put(device.id, device);
                reply.add("device", GSON.toJsonTree(device));
                JsonObject notice = notice("publish", roomId, self);
                notice.add("device", GSON.toJsonTree(device));
                broadcast(room, notice, self);
            }
        } else if ("unpublish".equals(op) || "deviceData".equals(op)) {
            Device device = room.devices.get(str(m, "deviceId"));
            if (device == null || !self.equals(device.owner)) {
                result = REFUSED;
            } else if ("unpublish".equals(op)) {
                unpublish(roomId, room, device);
            } else {
                device.data = str(m, "data");
                JsonObject notice = notice("deviceData", roomId, self);
                notice.addProperty("deviceId", device.id);
                notice.add("stamp", m.get("stamp"));
                notice.addProperty("data", device.data);
                broadcast(room, notice, self);
            }
        } else if ("data".equals(op)) {
            WebSocket to = room.sockets.get(str(m, "to"));
            if (to == null) {
                result = REFUSED;
            } else {
                JsonObject notice = notice("data", roomId, self);
                notice.add("data", m.get("data"));
                to.send(notice.toString());
            }
        } else {
            result = REFUSED;
        }
        reply.addProperty("result", result);
        socket.send(reply.toString());
    }

    private void leave(String roomId, String userId, Session session) {
        Room room = rooms.get(roomId);
        session.joined.remove(roomId);
        Member user = room.members.remove(userId);
        room.sockets.remove(userId);
        for (Device device : new ArrayList<>(room.devices.values())) {
            if (userId.equals(device.owner)) {
                unpublish(roomId, room, device);
            }
        }
        JsonObject notice = notice("userLeave", roomId, null);
        notice.add("user", GSON.toJsonTree(user));
        broadcast(room, notice);
    }

    private void unpublish(String roomId, Room room, Device device) {
        room.devices.remove(device.id);
        JsonObject notice = notice("unpublish", roomId, device.owner);
        notice.add("device", GSON.toJsonTree(device));
        broadcast(room, notice, device.owner);
    }

    private static JsonObject notice(String op, String roomId, String from) {
        JsonObject m = new JsonObject();
        m.addProperty("op", op);
        m.addProperty("roomId", roomId);
        if (from != null) {
            m.addProperty("from", from);
        }
        return m;
    }

    /** To every member but the one named, if any. */
    private static void broadcast(Room room, JsonObject notice, String... except) {
        String text = notice.toString();
        for (Map.Entry<String, WebSocket> e : room.sockets.entrySet()) {
            if ((except.length == 0 || !except[0].equals(e.getKey())) && e.getValue().isOpen()) {
                e.getValue().send(text);
            }
        }
    }

    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
