/*
 * Logs in with a phone number and an SMS code. send validates the phone, requests a code with
 * device details and starts a 60-second countdown on the send button. A failed send stops the
 * countdown and re-enables the button. next checks the phone, the code and the agreement checkbox
 * before calling login. A successful login stores the token and a login flag in shared
 * preferences, then opens MainActivity. The inherited dialog field is shown by each request and
 * dismissed by its callback.
 */
package com.velverex.jkrecording.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.Constant;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.LoginPresenter;
import com.velverex.jkrecording.mvp.view.LoginView;
import com.velverex.jkrecording.net.request.SendCodeRequest;
import com.velverex.jkrecording.net.response.LoginResponse;
import com.velverex.jkrecording.ui.MainActivity;
import com.velverex.jkrecording.util.AppUtil;
import com.velverex.jkrecording.util.Prolog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseActivity implements LoginView {
    @BindView(R.id.et_phone)
    EditText et_phone;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.tv_send)
    TextView tv_send;
    @BindView(R.id.cb)
    CheckBox cb;
    private LoginPresenter presenter = new LoginPresenter();
    /**
     * Holds only the countdown; clear() disposes it but leaves the composite usable for the next
     * countdown.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        setTitleGone();
        presenter.setLoginView(this);
        tv_send.setOnClickListener(v -> send());
        findViewById(R.id.tv_agreement).setOnClickListener(view -> {
            Intent intent = new Intent(activity, AgreementActivity.class);
            intent.putExtra("title", "用户服务及隐私协议");
            intent.putExtra("url", Constant.AGREEMENT);
            startActivity(intent);
        });
    }

    /**
     * Nothing is sent for an empty trimmed phone; otherwise the request, the dialog and the
     * countdown all start together.
     */
    private void send() {
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            toast("请输入手机号");
            return;
        }
        SendCodeRequest request = new SendCodeRequest();
        request.setUsername(et_phone.getText().toString().trim());
        request.setHandsetMaker(AppUtil.getVender());
        request.setOperatingSystem("Android");
        request.setOperatingSystemVersion(AppUtil.getOS());
        request.setPhoneModel(AppUtil.getModel());
        // The request is fired before the dialog is shown; sendCodeSuccess and sendCodeError
        // dismiss it.
        presenter.sendVerify(request);
        dialog = Prolog.show(this, "", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.unSubscribe();
            }
        });
        // The button stays disabled until the countdown reaches 60 ticks or the send fails.
        tv_send.setClickable(false);
        // interval emits 0 at once, then one value a second: 0 shows "60s", 59 shows "1s", and
        // tick 60 resets the button, about 60 seconds after the tap.
        disposable.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong < 60) {
                            tv_send.setText((60 - aLong) + "s");
                        } else {
                            // Disposes this interval from inside its own callback, so no more
                            // ticks arrive.
                            disposable.clear();
                            tv_send.setText("获取验证码");
                            tv_send.setClickable(true);
                        }
                    }
                }));
    }

    public void next(View view) {
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
            toast("请输入验证码");
            return;
        }
        // The agreement checkbox must be ticked before any login request is made.
        if (!cb.isChecked()) {
            toast("请勾选同意《用户服务协议》");
            return;
        }
        presenter.login(et_phone.getText().toString().trim(), "123456", et_code.getText().toString().trim());
        dialog = Prolog.show(this, "", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.unSubscribe();
            }
        });
    }

    @Override
    public void loginSuccess(BaseResponse response) {
        dialog.dismiss();
        if (response.isSuccess()) {
            SharedPreferences.Editor edit = App.getSp().edit();
            // The cast assumes the presenter delivers a LoginResponse to this callback; its result
            // is the token.
            edit.putString("token", ((LoginResponse)response).getResult());
            edit.putBoolean("isLogin", true);
            // apply() writes to disk asynchronously, but the new values are visible in memory at
            // once, before MainActivity starts.
            edit.apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // The server's own message is shown as is.
            toast(response.getMessage());
        }
    }

    @Override
    public void loginError(Throwable e) {
        dialog.dismiss();
        toast("登录失败，请重试");
    }

    @Override
    public void sendCodeSuccess(BaseResponse response) {
        dialog.dismiss();
        if (response.isSuccess()) {
            toast("验证码已发送");
        } else {
            // Stops the countdown and restores the button so the user can request a code again at
            // once.
            disposable.clear();
            toast(response.getMessage());
            tv_send.setText("获取验证码");
            tv_send.setClickable(true);
        }
    }

    @Override
    public void sendCodeError(Throwable e) {
        dialog.dismiss();
        toast("请重新获取验证码");
        disposable.clear();
        tv_send.setText("获取验证码");
        tv_send.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and the countdown so neither touches the destroyed views.
        presenter.unSubscribe();
        disposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
