package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the double-record backend (ChatConfig's base URL, port 8091). Every request must
 * carry the X-* headers that HeaderInterceptor signs, checked against the merchant's public key:
 * JSON bodies are signed as body + "merchantCode=..&nonce=..&timestamp=..", forms, queries and
 * the text fields of multipart uploads as their sorted, URL-encoded key=value pairs together with
 * those three. Apart from the token call itself, requests need a token this server issued; the
 * client sends uploads without one, so multipart is let through on its signature. Answers are
 * JSON {code, message, data}, code 401 when the signature or the token is refused.
 * <p>
 * Paths: api/token, api/socket/close (closes the user's old queue connection), api/process/point
 * (step logs), api/ai/ocr (files and fields stored; recognition is not rebuilt, the text comes
 * back empty), api/call/cancel (the agent being called is told), api/sign/upload (the signature
 * image stored), files/{id} (what was stored). The other ApiManager paths are called by nothing.
 */
public final class ChatBackend {

    /**
     * The merchants this backend knows and the public halves of their signing keys (X.509,
     * Base64). The private half of this pair is ChatConfig.PRIVATEKEY's default; the pair was
     * generated for this stand-in.
     */
    public static final Map<String, String> MERCHANT_KEYS = Collections.singletonMap("YOUR_MERCHANT_CODE",
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0sU8xJPowMi9CgnycnE3MXDw8bXBHNTV9os6Tn4/hCgdqg9hCT1sPiVaVPPBnAIb/JT9y3pwDFxe5aiBNKQD5nNd0qxee0nFKIEOiBxISQSW6YMq28Al4TX/3rZfcTmaM19BGpzjW5vncJ+mam+5Q0rxkeqx5Z60PM6V7LuNf9piEVuSIPCfrw5zxMzByRuY1Pj9z6CrYyb2iisjp/DhA8cY4Lg1ufdTrMmfXi5Vqjws+nvkHs2/2GFEyaxgi0x0N+201rglHOfBgji16+NSeXSmLbzod0umuq3mgpQ3HVoxAWON+RdTys3yWSS/BPTFUv17KPGHdAehzhKgKHH+DwIDAQAB");
    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    /** Token to the time it expires (epoch ms). */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    public final List<JsonObject> points = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> cancels = Collections.synchronizedList(new ArrayList<>());
    /** Text fields of each OCR upload, with the id of its file as "fileId". */
    public final List<Map<String, String>> ocrs = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Set by the QueueServer that shares this backend. */
    QueueServer queue;

    private final Gson gson = new Gson();
    private HttpServer server;

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            String merchant = ex.getRequestHeaders().getFirst("X-Merchant-Code");
            String signed;
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, parts);
                signed = sortedPairs(withCommon(new HashMap<>(fields), ex), true);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), fields);
                signed = sortedPairs(fields, true);
            } else if (!"POST".equals(ex.getRequestMethod()) && !"PUT".equals(ex.getRequestMethod())) {
                parseQuery(ex.getRequestURI().getRawQuery(), fields);
                signed = sortedPairs(withCommon(fields, ex), true);
            } else {
                signed = new String(body, StandardCharsets.UTF_8) + sortedPairs(withCommon(new HashMap<>(), ex), false);
            }
            if (!verify(merchant, signed.trim(), ex.getRequestHeaders().getFirst("X-Signature"))) {
                reply(ex, 401, "签名校验失败", null);
                return;
            }
            if (path.equals("/api/token")) {
                String token = UUID.randomUUID().toString().replace("-", "");
                long expiredAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
                tokens.put(token, expiredAt);
                JsonObject data = new JsonObject();
                data.addProperty("token", token);
                data.addProperty("expiredAt", String.valueOf(expiredAt));
                reply(ex, 200, "ok", data);
                return;
            }
            if (!type.startsWith("multipart/form-data") && !tokenValid(ex.getRequestHeaders().getFirst("X-Token"))) {
                reply(ex, 401, "token无效", null);
                return;
            }
            route(ex, path, body, fields, parts);
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e), null);
        }
    }

    private void route(HttpExchange ex, String path, byte[] body, Map<String, String> fields, Map<String, byte[]> parts) throws IOException {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/api/socket/close": {
                JsonObject json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (queue != null) {
                    queue.closeCustomer(json.get("merchantCode").getAsString(), json.get("cardNo").getAsString());
                }
                reply(ex, 200, "ok", null);
                return;
            }
            case "/api/process/point":
                points.add(gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class));
                reply(ex, 200, "ok", null);
                return;
            case "/api/call/cancel": {
                JsonObject json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                cancels.add(json);
                boolean told = queue != null && queue.cancelCall(json.get("seatAccountNumber").getAsString());
                reply(ex, told ? 200 : 404, told ? "ok" : "没有该坐席的呼叫", null);
                return;
            }
            case "/api/ai/ocr":
                for (byte[] file : parts.values()) {
                    String id = store(file);
                    fields.put("fileId", id);
                    data.addProperty("fileId", id);
                }
                ocrs.add(fields);
                data.addProperty("text", "");
                reply(ex, 200, "ok", data);
                return;
            case "/api/sign/upload": {
                String base64 = fields.get("base64Code");
                String id = store(Base64.getDecoder().decode(base64.substring(base64.indexOf(',') + 1)));
                data.addProperty("fileId", id);
                data.addProperty("filePath", "/files/" + id);
                data.addProperty("fileUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + id);
                reply(ex, 200, "ok", data);
                return;
            }
            default:
                byte[] file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
                if (file == null) {
                    reply(ex, 404, "not found", null);
                    return;
                }
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
        }
    }

    private String store(byte[] file) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, file);
        return id;
    }

    /** Whether the signature (Base64, SHA256withRSA) over data verifies with the merchant's key. */
    boolean verify(String merchant, String data, String signature) {
        String key = merchant == null ? null : MERCHANT_KEYS.get(merchant);
        if (key == null || signature == null) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(publicKey);
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    boolean tokenValid(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private static Map<String, String> withCommon(Map<String, String> map, HttpExchange ex) {
        map.put("merchantCode", ex.getRequestHeaders().getFirst("X-Merchant-Code"));
        map.put("nonce", ex.getRequestHeaders().getFirst("X-Nonce"));
        map.put("timestamp", ex.getRequestHeaders().getFirst("X-Timestamp"));
        return map;
    }

    /** The entries sorted by key as key=value joined by "&", values URL-encoded when asked. */
    static String sortedPairs(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(value, StandardCharsets.UTF_8) : value);
        }
        return sb.toString();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into its text fields and its file parts (by field name). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            int n = head.indexOf("name=\"") + 6;
            String name = head.substring(n, head.indexOf('"', n));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private void reply(HttpExchange ex, int code, String message, JsonObject data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
