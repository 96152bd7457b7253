/*
 * Sends the login and verification-code requests and reports each outcome to the LoginView set
 * through setLoginView, which must be set before either call. Both requests are JSON bodies built
 * with Gson. Their subscriptions go into one CompositeDisposable that unSubscribe clears.
 */
package com.velverex.jkrecording.mvp.presenter;

import com.google.gson.Gson;
import com.velverex.jkrecording.mvp.ipresenter.ILoginPresenter;
import com.velverex.jkrecording.mvp.view.LoginView;
import com.velverex.jkrecording.net.ApiService;
import com.velverex.jkrecording.net.ServiceGenerator;
import com.velverex.jkrecording.net.request.LoginRequest;
import com.velverex.jkrecording.net.request.SendCodeRequest;
import com.velverex.jkrecording.util.MyError;
import com.velverex.jkrecording.util.RxUtils;

import io.reactivex.disposables.CompositeDisposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginPresenter implements ILoginPresenter {
    private CompositeDisposable disposable = new CompositeDisposable();
    private LoginView loginView;
    private ApiService apiService = ServiceGenerator.createService(ApiService.class);

    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void login(String account, String password, String code) {
        // The three arguments are copied into a LoginRequest; code becomes its verification code
        // field. A default Gson leaves null fields out of the JSON.
        LoginRequest request = new LoginRequest();
        request.setUsername(account);
        request.setPassword(password);
        request.setVerificationCode(code);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.login(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(loginResponse -> loginView.loginSuccess(loginResponse), new MyError<Throwable>() {
                           @Override
                           public void accept(Throwable throwable) throws Exception {
                               // MyError's own handling runs before loginError is called.
                               super.accept(throwable);
                               loginView.loginError(throwable);
                           }
                       }
                ));
    }

    @Override
    public void sendVerify(SendCodeRequest request) {
        // The caller's SendCodeRequest is serialized as given; nothing is checked or added here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(request));
        disposable.add(apiService.sendVerify(requestBody)
                .compose(RxUtils.io_main())
                .subscribe(codeResponse -> loginView.sendCodeSuccess(codeResponse), new MyError<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        loginView.sendCodeError(throwable);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // Cancels a pending login or code request; the presenter can still send new ones
        // afterwards.
        disposable.clear();
    }
}
