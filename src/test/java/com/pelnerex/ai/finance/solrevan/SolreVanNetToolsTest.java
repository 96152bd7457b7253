package com.pelnerex.ai.finance.solrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnerex.ai.finance.solrevan.model.FaceCompareResponse;
import com.pelnerex.ai.finance.solrevan.model.NetBaseData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;

/** Online face compare: token from init, then the two encrypted photos under their own part names. */
@RunWith(RobolectricTestRunner.class)
public class SolreVanNetToolsTest {
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void facePhotoIsSentAsPicFileAndTheAnswerIsDecrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String answerKey = "k1k2k3k4k5k6k7k8";
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(answerKey.getBytes(), "AES"), new IvParameterSpec("dMitHORyqbeYVE0o".getBytes()));
        StringBuilder result = new StringBuilder();
        for (byte b : aes.doFinal("{\"result_self_TF\":true,\"result_self_score\":0.91}".getBytes(StandardCharsets.UTF_8))) {
            result.append(String.format("%02X", b));
        }
        String compareReply = "{\"code\":200,\"data\":{\"resultKey\":\""
                + Base64.getEncoder().encodeToString(rsa.doFinal(answerKey.getBytes())) + "\",\"result\":\"" + result + "\"}}";

        Map<String, String> bodies = new ConcurrentHashMap<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            bodies.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = (path.endsWith("/init") ? "{\"code\":200,\"data\":{\"token\":\"t-1\"}}" : compareReply)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        File dir = Files.createTempDirectory("compare").toFile();
        File face = new File(dir, "face.jpg");
        File live = new File(dir, "live.jpg");
        Files.write(face.toPath(), new byte[]{1, 2, 3});
        Files.write(live.toPath(), new byte[]{4, 5, 6});
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        SolreVanNetTools tools = new SolreVanNetTools(RuntimeEnvironment.getApplication(),
                new NetBaseData("http://127.0.0.1:" + server.getAddress().getPort(), "app-key", "app-secret", publicKey));
        FaceCompareResponse[] response = new FaceCompareResponse[1];
        tools.faceCompare("serial-1", face, live, r -> {
            response[0] = r;
            return Unit.INSTANCE;
        });
        for (long end = System.currentTimeMillis() + 10_000; response[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        String upload = bodies.get("/cv/speechDoubleFacecompare");
        assertTrue(upload.contains("name=\"pic_file\"; filename=\"encrypt_tmp1.jpg\""));
        assertTrue(upload.contains("name=\"liveFile\"; filename=\"encrypt_tmp2.jpg\""));
        assertTrue(upload.contains("t-1"));
        assertEquals(1000, response[0].getCode());
        assertTrue(response[0].getData().getResultSelfTF());
        assertEquals(0.91, response[0].getData().getResultSelfScore(), 0.0);
    }
}
