package com.pelnerex.ai.commonlib.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnerex.ai.commonlib.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import servers.ChatBackend;

/** The ApiManager calls of the video session, signed by HeaderInterceptor, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ChatBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new ChatBackend();
        ChatConfig.setBaseUrl("http://127.0.0.1:" + backend.start(0) + "/");
        ChatConfig.setSignConfig("YOUR_MERCHANT_CODE", ChatConfig.PRIVATEKEY, false);
        // a token of an earlier test's backend means nothing here: make the interceptor fetch one
        ChatConfig.TOKEN = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static final class Answer extends CompletableFuture<String> implements OkHttpUtils.BaseCallback<String> {
        @Override
        public void onSuccess(String s) {
            complete(s);
        }

        @Override
        public void onFailure(Exception e) {
            completeExceptionally(e);
        }

        JsonObject json() throws Exception {
            return JsonParser.parseString(get(10, TimeUnit.SECONDS)).getAsJsonObject();
        }
    }

    private static HashMap<String, String> map(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void theSessionsCallsAreSignedStoredAndServedBack() throws Exception {
        // an upload first: right after the token refresh, multipart needs the headers OkHttpUtils signed
        File wav = File.createTempFile("local_audio", ".wav");
        byte[] audio = {82, 73, 70, 70, 1, 2, 3};
        Files.write(wav.toPath(), audio);
        HashMap<String, File> files = new HashMap<>();
        files.put("data[file]", wav);
        Answer ocr = new Answer();
        ApiManager.ocr(context, map("data[sampleRate]", "1", "customerSerialNumber", "DR1", "deviceModel", "机型 Android"), files, ocr);
        String fileId = ocr.json().getAsJsonObject("data").get("fileId").getAsString();
        assertEquals("DR1", backend.ocrs.get(0).get("customerSerialNumber"));
        assertArrayEquals(audio, backend.files.get(fileId));

        // a step log, read as JsonObject as RecordVideoActivity's LogRunnable reads it
        CompletableFuture<JsonObject> point = new CompletableFuture<>();
        ApiManager.point(context, map("customerSerialNumber", "DR1", "result", "1", "failReason", "成功"), new OkHttpUtils.BaseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject json) {
                point.complete(json);
            }

            @Override
            public void onFailure(Exception e) {
                point.completeExceptionally(e);
            }
        });
        assertEquals(200, point.get(10, TimeUnit.SECONDS).get("code").getAsInt());
        assertEquals("成功", backend.points.get(0).get("failReason").getAsString());

        // the signature as a form, then downloaded from where the backend says it keeps it
        byte[] jpeg = {-1, -40, -1, -32, 0, 16, 74, 70, 73, 70};
        Answer sign = new Answer();
        ApiManager.uploadSignatureImg(context, map("base64Code", "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP),
                "customerSerialNumber", "DR1", "sid", "s1", "type", "signature"), sign);
        JsonObject data = sign.json().getAsJsonObject("data");
        CompletableFuture<File> download = new CompletableFuture<>();
        ApiManager.download(data.get("fileUrl").getAsString(), context.getCacheDir().getPath(), "sign.jpg", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                download.complete(file);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                download.completeExceptionally(e);
            }
        });
        assertArrayEquals(jpeg, Files.readAllBytes(download.get(10, TimeUnit.SECONDS).toPath()));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
        String merchantKey = ChatConfig.PRIVATEKEY;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        ChatConfig.PRIVATEKEY = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        try {
            Answer answer = new Answer();
            ApiManager.cancelCalling(context, map("seatAccountNumber", "agent7", "merchantCode", "YOUR_MERCHANT_CODE"), answer);
            assertEquals(401, answer.json().get("code").getAsInt());
            assertTrue(backend.tokens.isEmpty());
            assertTrue(backend.cancels.isEmpty());
        } finally {
            ChatConfig.PRIVATEKEY = merchantKey;
        }
    }
}
