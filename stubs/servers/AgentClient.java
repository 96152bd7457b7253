package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An agent of the stand-in queue (QueueServer): takes the first customer off the queue and opens
 * the call, which hands both sides the room id, the serial number and the room server's URI.
 * Run alone it waits for a customer on ws://127.0.0.1:8092 and prints the room:
 * mvn -q -B compile exec:java -Dexec.mainClass=servers.AgentClient [-Dexec.args="ws://host:port name"]
 */
public final class AgentClient extends WebSocketClient {

    private final BlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
    private final Gson gson = new Gson();

    public AgentClient(String queueServer, String name) {
        super(URI.create(queueServer + "/agent/" + name));
    }

    public static AgentClient connect(String queueServer, String name) throws InterruptedException {
        AgentClient agent = new AgentClient(queueServer, name);
        if (!agent.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("cannot reach " + queueServer);
        }
        return agent;
    }

    /** Calls the first waiting customer; returns the customer's call request, or null if none waits. */
    public JsonObject take() throws InterruptedException {
        send("{\"cmd\":\"take\"}");
        JsonObject reply = next("customer", "empty");
        return reply != null && reply.has("data") ? reply.getAsJsonObject("data") : null;
    }

    /** Opens the call with the customer taken; returns channelId (the room), customerSerialNumber and serverURI, or null. */
    public JsonObject answer() throws InterruptedException {
        send("{\"cmd\":\"answer\"}");
        JsonObject reply = next("room", "gone");
        return reply != null && reply.has("data") ? reply.getAsJsonObject("data") : null;
    }

    /** Waits up to 10 s for a message with one of these cmd values, dropping others; null if none came. */
    public JsonObject next(String... cmds) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            JsonObject msg = inbox.poll(left, TimeUnit.MILLISECONDS);
            if (msg != null && Arrays.asList(cmds).contains(msg.get("cmd").getAsString())) {
                return msg;
            }
        }
        return null;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        inbox.add(gson.fromJson(message, JsonObject.class));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    public static void main(String[] args) throws Exception {
        AgentClient agent = connect(args.length > 0 ? args[0] : "ws://127.0.0.1:8092", args.length > 1 ? args[1] : "agent1");
        JsonObject customer;
        while ((customer = agent.take()) == null) {
            Thread.sleep(1000);
        }
        System.out.println("customer: " + customer);
        System.out.println("room: " + agent.answer());
        agent.closeBlocking();
    }
}
