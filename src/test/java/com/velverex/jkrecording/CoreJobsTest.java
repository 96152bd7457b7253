/*
 * Exercises login and profile network jobs through LoginPresenter and InfoPresenter against a
 * local AppBackend. The backend's port is written into Constant.base_url before each test. Views
 * are dynamic proxies that record each one-argument callback by method name. await runs the main
 * looper until the wanted callback arrives, then removes it. logIn sends a code, logs in with the
 * code the backend issued and stores the token in shared preferences, so later requests carry it.
 */
package com.velverex.jkrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.presenter.LoginPresenter;
import com.velverex.jkrecording.mvp.view.AssetView;
import com.velverex.jkrecording.mvp.view.LoginView;
import com.velverex.jkrecording.mvp.view.UserView;
import com.velverex.jkrecording.net.request.SendCodeRequest;
import com.velverex.jkrecording.net.response.LoginResponse;
import com.velverex.jkrecording.net.response.UserResponse;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.HttpException;
import servers.AppBackend;

/** The core's network jobs through the presenters, as the screens call them, against the app backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    private static final String PHONE = "13900000001";
    private AppBackend backend;
    /** View callbacks received: method name → argument. */
    private final Map<String, Object> calls = new ConcurrentHashMap<>();

    @Before
    public void startBackend() throws Exception {
        backend = new AppBackend();
        // The base URL is static, so it is set before any presenter builds a request; the port is
        // the one start(0) picked.
        Constant.base_url = "http://127.0.0.1:" + backend.start(0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void sendCodeLogInAndReadBehindTheToken() {
        logIn();
        InfoPresenter info = new InfoPresenter();
        // The proxy records userSuccess and other one-argument callbacks into the calls map.
        info.setUserView(view(UserView.class));
        info.getUserInfo();
        UserResponse user = (UserResponse) await("userSuccess");
        assertTrue(user.isSuccess());
        assertEquals(PHONE, user.getResult().getAccount());
        // A freshly logged-in account reads back with process code 0.
        assertEquals(0, user.getResult().getProcessCode());
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsReadWithoutAToken() {
        LoginPresenter login = new LoginPresenter();
        login.setLoginView(view(LoginView.class));
        SendCodeRequest request = new SendCodeRequest();
        request.setUsername(PHONE);
        login.sendVerify(request);
        await("sendCodeSuccess");
        // Picks a code that cannot be the issued one: "000001" if the backend issued "000000",
        // otherwise "000000".
        String wrong = backend.code(PHONE).equals("000000") ? "000001" : "000000";
        login.login(PHONE, "123456", wrong);
        // A refused login still arrives through loginSuccess, carrying a response whose isSuccess
        // is false.
        BaseResponse refused = (BaseResponse) await("loginSuccess");
        assertFalse(refused.isSuccess());
        assertEquals("验证码错误", refused.getMessage());

        // With the token removed, the asset read is sent without authorization.
        App.getSp().edit().remove("token").apply();
        InfoPresenter info = new InfoPresenter();
        info.setAssetView(view(AssetView.class));
        info.getAsset();
        // a failed read reaches getError, not putError (the save path)
        assertEquals(401, ((HttpException) await("getError")).code());
        // Only the read's error callback may fire, not the save path's.
        assertFalse(calls.containsKey("putError"));
    }

    /** Sends the code, logs in with it and keeps the token as LoginActivity keeps it. */
    private void logIn() {
        LoginPresenter login = new LoginPresenter();
        login.setLoginView(view(LoginView.class));
        SendCodeRequest request = new SendCodeRequest();
        request.setUsername(PHONE);
        login.sendVerify(request);
        assertTrue(((BaseResponse) await("sendCodeSuccess")).isSuccess());
        // Logs in with the code the backend actually issued for this phone.
        login.login(PHONE, "123456", backend.code(PHONE));
        LoginResponse response = (LoginResponse) await("loginSuccess");
        assertTrue(response.isSuccess());
        // then sent by AuthorizedNetworkInterceptor
        App.getSp().edit().putString("token", response.getResult()).apply();
        // Cleared so later awaits cannot pick up callbacks left over from login.
        calls.clear();
    }

    private <T> T view(Class<T> type) {
        // Every view method returns null; only calls with exactly one argument are recorded, and a
        // later call with the same name replaces the earlier one.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // args is null for methods without parameters, so those calls are skipped.
            if (args != null && args.length == 1) {
                calls.put(method.getName(), args[0]);
            }
            return null;
        }));
    }

    /** Runs the main looper until the view got this callback. */
    private Object await(String callback) {
        // The wait gives up after 10 seconds and reports every callback seen so far.
        long end = System.currentTimeMillis() + 10_000;
        while (!calls.containsKey(callback)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + callback + ", got " + calls);
            }
            // Runs tasks posted to the main looper, where presenter results reach the view.
            ShadowLooper.idleMainLooper();
            // Pauses 5 ms between polls so the network threads can progress without a tight spin.
            LockSupport.parkNanos(5_000_000);
        }
        // Removing the entry means a later await for the same name waits for a new call.
        return calls.remove(callback);
    }
}
