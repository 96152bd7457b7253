package servers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the OCR server of MsOCRNet (and the host of the OCR log uploads). The protocol is
 * the real one: /aiconsole/userApp/init checks the app key, secret, package and signature and
 * issues a token; /apiocr/idcard and /apiocr/bankcard check the token and the MD5 signature,
 * recover the request's AES key with the private half of an RSA key pair made at start (callers
 * are given the public half), decrypt the parameters and the image, and answer with a fresh AES
 * key sent RSA-encrypted with the private key. Recognition is a plain stand-in: it decodes the
 * picture but reads no text, so every text field of the answer is empty.
 * /aicloud/sdk/{idcard|bankcard}/point stores the uploaded log.
 */
public final class OcrServer {
    private static final byte[] PARA_IV = "dMitHORyqbeYVE0o".getBytes(StandardCharsets.US_ASCII);
    private static final Gson GSON = new Gson();

    private final String appKey;
    private final String appSecret;
    private final String packageName;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The log uploads received, as "type: content". */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public OcrServer(String appKey, String appSecret, String packageName) throws Exception {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.packageName = packageName;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The public key, Base64 of its X.509 form, as MsOCRNet.builder takes it. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/aiconsole/userApp/init", exchange -> handle(exchange, this::init));
        server.createContext("/apiocr/idcard", exchange -> handle(exchange, this::recognise));
        server.createContext("/apiocr/bankcard", exchange -> handle(exchange, this::recognise));
        server.createContext("/aicloud/sdk/", exchange -> handle(exchange, this::log));
        server.start();
        System.out.println("OcrServer on port " + server.getAddress().getPort() + ", public key " + publicKey());
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private interface Handler {
        Object answer(HttpExchange exchange, byte[] body) throws Exception;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Object answer;
        try {
            answer = handler.answer(exchange, exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            answer = result(400, "请求无法解析: " + e.getMessage(), null);
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object init(HttpExchange exchange, byte[] body) throws Exception {
        String form = new String(body, StandardCharsets.UTF_8);
        JsonObject para = decryptPara(exchange, form.substring(form.indexOf("para=") + 5));
        String refused = checkApp(para);
        if (refused != null) return result(401, refused, null);
        if (!packageName.equals(para.get("package").getAsString())) return result(403, "包名未授权", null);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        return result(200, "success", data);
    }

    private Object recognise(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(exchange, body);
        String token = text(parts.get("token"));
        if (token == null || !tokens.contains(token)) return result(401, "token无效", null);
        JsonObject para = decryptPara(exchange, text(parts.get("para")));
        String refused = checkApp(para);
        if (refused != null) return result(401, refused, null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(requestKey(exchange), "AES"), new IvParameterSpec(new byte[16]));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(cipher.doFinal(parts.get("fileData"))));
        if (image == null) return result(400, "图片无法识别", null);
        // No text is read: the fields of the card type come back empty.
        Map<String, String> fields = new TreeMap<>();
        boolean bank = exchange.getRequestURI().getPath().endsWith("bankcard");
        String side = para.has("fileCategory") ? para.get("fileCategory").getAsString() : "";
        for (String name : bank ? new String[]{"cardNumber", "bankName", "cardType"} : "R".equals(side)
                ? new String[]{"issuedBy", "validity"}
                : new String[]{"name", "idNumber", "address", "nationality", "gender", "birthday"}) {
            fields.put(name, "");
        }
        return result(200, "success", encryptAnswer(GSON.toJson(fields)));
    }

    private Object log(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, byte[]> parts = multipart(exchange, body);
        if (parts.get("key") == null || parts.get("point_info") == null) return result(400, "参数错误", null);
        logs.add(exchange.getRequestURI().getPath().split("/")[3] + ": " + text(parts.get("point_info")));
        return result(200, "success", null);
    }

    /** Null when the app key, secret and signature hold; else why not. */
    private String checkApp(JsonObject para) throws Exception {
        if (!appKey.equals(para.get("appKey").getAsString()) || !appSecret.equals(para.get("appSecret").getAsString())) {
            return "appKey或appSecret错误";
        }
        StringBuilder signed = new StringBuilder();
        for (String name : new TreeMap<>(para.asMap()).keySet()) {
            if (!name.equals("sign")) {
                signed.append(name).append('=').append(URLEncoder.encode(para.get(name).getAsString(), "UTF-8")).append('&');
            }
        }
        signed.append("sign=").append(appSecret);
        String sign = hex(MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8)));
        return sign.equals(para.get("sign").getAsString()) ? null : "签名错误";
    }

    /** The request's AES key: header parameterKey, RSA-encrypted with the public key, Base64. */
    private byte[] requestKey(HttpExchange exchange) throws Exception {
        byte[] sealed = Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("parameterKey"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        for (int i = 0; i < sealed.length; i += 128) {
            key.write(rsa.doFinal(sealed, i, Math.min(128, sealed.length - i)));
        }
        return key.toByteArray();
    }

    private JsonObject decryptPara(HttpExchange exchange, String hexPara) throws Exception {
        byte[] sealed = new byte[hexPara.length() / 2];
        for (int i = 0; i < sealed.length; i++) {
            sealed[i] = (byte) Integer.parseInt(hexPara.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(requestKey(exchange), "AES"), new IvParameterSpec(PARA_IV));
        return JsonParser.parseString(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** {resultKey, result}: a fresh key, RSA-encrypted with the private key, and the AES-encrypted JSON. */
    private Map<String, String> encryptAnswer(String json) throws Exception {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(chars.charAt(random.nextInt(chars.length())));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(PARA_IV));
        Map<String, String> data = new HashMap<>();
        data.put("resultKey", Base64.getEncoder().encodeToString(rsa.doFinal(key.toString().getBytes(StandardCharsets.US_ASCII))));
        data.put("result", hex(aes.doFinal(json.getBytes(StandardCharsets.UTF_8))));
        return data;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        if (data != null) result.put("data", data);
        return result;
    }
}
