/*
 * Collects the front and back of an identity card, either through an OCR capture flow or from a
 * picked image, and enables the next button once both sides are present. Tapping a card image
 * first requests storage permissions, then chose starts the matching OCR flow. The OCR callback
 * stores the response in main or back, shows the image and sets hasMain or hasBack.
 * onActivityResult handles picked images through parseUri, which sets the same flags but not main
 * or back. After each side update setButtonStatus re-evaluates the button, whose listener passes
 * both responses as JSON to NameAuthorationActivity.
 */
package com.velverex.jkrecording.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.pelnerex.ai.ocr.standard.MsOCR;
import com.pelnerex.ai.ocr.standard.model.IdCardBackResponse;
import com.pelnerex.ai.ocr.standard.model.IdCardResponse;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;
import com.velverex.jkrecording.App;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.util.FileUtil;
import com.velverex.jkrecording.util.GlideUtils;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.event.IdentityEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdentityVerifyActivity extends BaseActivity {
    /**
     * Record whether a front or back image has been accepted; the next button needs both.
     */
    private boolean hasMain, hasBack;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.iv_main)
    ImageView iv_main;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.next)
    Button next;

    /**
     * Request codes that tell the two card sides apart in click, chose, onActivityResult and
     * parseUri.
     */
    private static final int REQUEST_SELECT_MAIN = 1;
    private static final int REQUEST_SELECT_BACK = 17;
    @Override
    protected void initViews() {
        App.addActivity(this);
        title("身份认证");
        setSpan();
        iv_main.setOnClickListener(v -> click(REQUEST_SELECT_MAIN));
        iv_back.setOnClickListener(v -> click(REQUEST_SELECT_BACK));
        // The button starts disabled until both sides are supplied.
        setButtonStatus(false);
    }

    /**
     * type is one of the two request codes and passes unchanged through the permission callback
     * into chose; on denial only a toast is shown and nothing else changes.
     */
    private void click(int type){
        AcpOptions options = new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .setDeniedMessage(getString(R.string.denied_message_storage))
                .setDeniedCloseBtn(getString(R.string.close_btn))
                .setDeniedSettingBtn(getString(R.string.DeniedSettingBtn))
                .setRationalMessage(getString(R.string.denied_message_storage))
                .setRationalBtn(getString(R.string.RationalBtn)).build();
        Acp.getInstance(this).request(options, new AcpListener() {
            @Override
            public void onGranted() {
                chose(type);
            }
            @Override
            public void onDenied(List<String> permissions) {
                toast("权限拒绝");
            }
        });
    }

    /**
     * Each prompt is 11 characters long and the span covers indexes 8 to 10, which colours its
     * last three characters; SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text
     * inserted at either edge.
     */
    private void setSpan(){
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4567CA"));
        SpannableString sp = new SpannableString("点击上传您身份证头像面");
        sp.setSpan(span, 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv1.setText(sp);

        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#4567CA"));
        SpannableString sp2 = new SpannableString("点击上传您身份证国徽面");
        sp2.setSpan(span2, 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(sp2);
    }
    /**
     * Any request value other than the two codes is ignored.
     */
    private void chose(int request){
        if (request == REQUEST_SELECT_MAIN){
            identityMain();
        }else if (request == REQUEST_SELECT_BACK){
            identityBack();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown request codes are dropped; both known codes go to
        // parseUri, which branches on the code itself.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_SELECT_MAIN){
                parseUri(requestCode,data);
            }else if (requestCode == REQUEST_SELECT_BACK){
                parseUri(requestCode,data);
            }
        }
    }

    private void parseUri(int requestCode, Intent data){
        Uri uri = data.getData();
        L.e(uri.toString());
        String file = FileUtil.getFileInfo(this,uri);
        L.e("转换前："+file);
        // A null path leaves both flags unchanged, and the user is asked to choose again.
        if (file != null){
            if (requestCode == REQUEST_SELECT_MAIN){
                hasMain = true;
                GlideUtils.loadImage(this, file, iv_main,R.mipmap.ic_identity_main,R.mipmap.ic_identity_main);
            }else if (requestCode == REQUEST_SELECT_BACK){
                hasBack = true;
                GlideUtils.loadImage(this, file, iv_back,R.mipmap.ic_identity_back,R.mipmap.ic_identity_back);
            }
            // Recomputed after each side, so the button turns on only when the other side is
            // already set; for example, front then back enables it on the second call.
            setButtonStatus(hasBack && hasMain);
        }else toast("请重新选择");
    }
    /**
     * Background, text colour, enabled state and click listener all follow enabled. When it is false the
     * listener is removed.
     */
    private void setButtonStatus(boolean enabled){
        next.setBackgroundResource(enabled ? R.drawable.shape3 : R.drawable.shape5);
        next.setTextColor(enabled ? Color.WHITE : Color.parseColor("#C8C8C8"));
        next.setEnabled(enabled);
        if (enabled){
            // main and back are read when the button is tapped, not when the listener is set, and
            // the risk flag is forwarded from this activity's own intent, defaulting to false.
            next.setOnClickListener(v -> {
                Intent intent = new Intent(this,NameAuthorationActivity.class);
                intent.putExtra("main",new Gson().toJson(main));
                intent.putExtra("back",new Gson().toJson(back));
                intent.putExtra("risk",getIntent().getBooleanExtra("risk",false));
                startActivity(intent);
            });
        }else next.setOnClickListener(null);
    }

    private void identityMain() {
        MsOCR.builder().startIdCardOCR(this, result -> {
            // A null result or null data is ignored, which leaves the previous image, flag and
            // response in place.
            if (result == null || result.getData() == null) return;
            L.e(new Gson().toJson(result));
            hasMain = true;
            GlideUtils.loadImage(this,result.getData().getImgPath(), iv_main,R.mipmap.ic_identity_main,R.mipmap.ic_identity_main);
            setButtonStatus(hasBack && hasMain);
            main = result;
        });
    }
    private void identityBack() {
        // Same flow as identityMain, but for the back side, and the response is stored in back.
        MsOCR.builder().startIdCardBackOCR(this, result -> {
            if (result == null || result.getData() == null) return;
            L.e(new Gson().toJson(result));
            hasBack = true;
            GlideUtils.loadImage(this,result.getData().getImgPath(), iv_back,R.mipmap.ic_identity_back,R.mipmap.ic_identity_back);
            setButtonStatus(hasBack && hasMain);
            back = result;
        });
    }

    private IdCardResponse main;
    private IdCardBackResponse back;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_identity_verify;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * Runs on the main thread whenever an IdentityEvent is delivered, and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(IdentityEvent event){
        finish();
    }
}
