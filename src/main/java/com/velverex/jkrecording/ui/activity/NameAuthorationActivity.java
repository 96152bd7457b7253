/*
 * Shows the results of reading the front and back of an ID card, passed in as JSON extras, and
 * lets the user edit them before submitting. next validates the fields and uploads both card
 * images. uploadSuccess builds a save request from the edited text, the unedited read fields and
 * the returned image ids. saveSuccess opens LiveCheckActivity, posts an IdentityEvent and
 * finishes.
 */
package com.velverex.jkrecording.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.google.gson.Gson;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;
import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.SaveOcrView;
import com.velverex.jkrecording.net.request.SaveOcrRequest;
import com.velverex.jkrecording.net.response.OcrResponse;
import com.velverex.jkrecording.util.Prolog;
import com.velverex.jkrecording.util.StringUtil;
import com.velverex.jkrecording.util.event.IdentityEvent;

import org.greenrobot.eventbus.EventBus;

public class NameAuthorationActivity extends BaseActivity implements SaveOcrView {
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_number)
    EditText et_number;
    @BindView(R.id.et_valid_date)
    EditText et_valid_date;
    @BindView(R.id.et_address)
    EditText et_address;
    /**
     * main and back are both null after a failed parse, and next checks this before doing
     * anything.
     */
    private IdCardResponse main;
    private IdCardBackResponse back;
    private InfoPresenter presenter = new InfoPresenter();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_name_authoration;
    }

    @Override
    protected void initViews() {
        App.addActivity(this);
        title("实名认证");
        presenter.setSaveOcrView(this);
        getData();
    }

    /**
     * A missing extra makes Gson return null, so the getData() calls throw; any exception clears
     * both results and closes the screen.
     */
    private void getData() {
        try {
            String mainJson = getIntent().getStringExtra("main");
            String backJson = getIntent().getStringExtra("back");
            main = new Gson().fromJson(mainJson, IdCardResponse.class);
            back = new Gson().fromJson(backJson, IdCardBackResponse.class);
            et_name.setText(main.getData().getName());
            et_number.setText(main.getData().getIdNumber());
            // The back's validity is reformatted by StringUtil.parseValidDate before it is shown.
            et_valid_date.setText(StringUtil.parseValidDate(back.getData().getValidity()));
            et_address.setText(main.getData().getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            main = null;
            back = null;
            toast("信息有误，请再次审核");
            finish();
        }
    }

    public void next(View view) {
        // A silent return, because getData has already shown a toast and called finish.
        if (main == null || back == null) {
           return;
        }
        if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            toast("请输入姓名");
            return;
        }

        if (TextUtils.isEmpty(et_number.getText().toString().trim())) {
            toast("请输入身份证号");
            return;
        }

        if (TextUtils.isEmpty(et_valid_date.getText().toString().trim())) {
            toast("请输入身份证有效期");
            return;
        }

        if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
            toast("请输入地址信息");
            return;
        }

        // Only the two image files go up first; the edited text is sent in uploadSuccess after
        // both uploads succeed.
        presenter.uploadIdentityImage(main.getData().getImgPath(), back.getData().getImgPath());
        dialog = Prolog.show(this, "", dialog -> presenter.unSubscribe());
    }

    @Override
    public void saveSuccess(BaseResponse response) {
        dialog.dismiss();
        if (response.isSuccess()) {
            toast("身份认证成功");
            Intent intent = new Intent(this, LiveCheckActivity.class);
            intent.putExtra("risk", getIntent().getBooleanExtra("risk", false));
            startActivity(intent);
            // Tells EventBus subscribers that the identity step finished, after the next screen
            // has been started.
            EventBus.getDefault().post(new IdentityEvent());
            finish();
        } else {
            toast("信息有误，请再次审核");
        }
    }

    @Override
    public void saveError(Throwable e) {
        dialog.dismiss();
        toast("信息有误，请再次审核");
    }

    @Override
    public void uploadSuccess(OcrResponse response) {
        // Text fields are read when this callback runs, so edits made while uploading are
        // included; birthday, gender, nationality and issuing authority come unedited from the
        // read results.
        SaveOcrRequest request = new SaveOcrRequest();
        request.setAddress(et_address.getText().toString().trim());
        request.setBirthday(main.getData().getBirthday());
        request.setGender(main.getData().getGender());
        request.setIdNumber(et_number.getText().toString().trim());
        request.setIssuedBy(back.getData().getIssuedBy());
        request.setName(et_name.getText().toString().trim());
        request.setNationality(main.getData().getNationality());
        request.setValidity(et_valid_date.getText().toString().trim());
        request.setFrontImage(response.getMainUrl());
        request.setFrontImageServerId(response.getMainId());
        request.setBackImage(response.getBackUrl());
        request.setBackImageServerId(response.getBackId());
        // The dialog stays open until saveSuccess or saveError dismisses it.
        presenter.saveOcr(request);
    }

    @Override
    public void uploadError(Throwable e) {
        dialog.dismiss();
        toast("信息有误，请再次审核");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending upload or save so no callback reaches the destroyed activity.
        presenter.unSubscribe();
        App.remove(this);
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
