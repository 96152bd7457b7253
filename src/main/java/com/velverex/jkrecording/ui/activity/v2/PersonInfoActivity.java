/*
 * Loads the investor's basic info into a form, lets the user edit address, email, occupation and
 * three yes/no declarations, and saves it back. initViews registers this activity as both
 * InvestView and DictView on one presenter, then requests the stored info and the occupation list
 * before installing listeners. getSuccess fills the form and keeps the loaded result in data,
 * while dictSuccess fills dicts for the occupation picker. The submit button validates the form,
 * writes it into data's basic info and calls putInvest under a progress dialog. putSuccess or
 * putError dismisses that dialog.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.DictView;
import com.velverex.jkrecording.mvp.view.InvestView;
import com.velverex.jkrecording.net.response.DictResponse;
import com.velverex.jkrecording.net.response.InvestResponse;
import com.velverex.jkrecording.util.L;
import com.velverex.jkrecording.util.Prolog;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息页面
 */
public class PersonInfoActivity extends BaseActivity implements InvestView, DictView {
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_id_card)
    TextView tv_id_card;
    @BindView(R.id.tv_country)
    TextView tv_country;

    @BindView(R.id.layout_mark1)
    View layout_mark1;
    @BindView(R.id.layout_mark2)
    View layout_mark2;
    @BindView(R.id.layout_mark3)
    View layout_mark3;

    @BindView(R.id.rg_ship)
    RadioGroup rg_ship;
    @BindView(R.id.rg_transaction)
    RadioGroup rg_transaction;
    @BindView(R.id.rg_record)
    RadioGroup rg_record;

    @BindView(R.id.rb_yes)
    RadioButton rb_yes;
    @BindView(R.id.rb_no)
    RadioButton rb_no;
    @BindView(R.id.rb_me)
    RadioButton rb_me;
    @BindView(R.id.rb_other)
    RadioButton rb_other;
    @BindView(R.id.rb_no1)
    RadioButton rb_no1;
    @BindView(R.id.rb_yes1)
    RadioButton rb_yes1;

    @BindView(R.id.et_address)
    EditText et_address;

    @BindView(R.id.tv_email)
    EditText tv_email;
    @BindView(R.id.tv_occupation)
    TextView tv_occupation;
    @BindView(R.id.et1)
    EditText et1;
    @BindView(R.id.et2)
    EditText et2;
    @BindView(R.id.et3)
    EditText et3;


    /**
     * The chosen occupation. It comes from the picker, or after loading it is rebuilt from the
     * stored profession id and name, so a save without reopening the picker keeps it.
     */
    private DictResponse.ResultBean selectDict;
    /**
     * The loaded result, or null until getSuccess runs. Submit edits it in place, so fields the
     * form does not show go back with the same object.
     */
    private InvestResponse.ResultBean data;
    private InfoPresenter presenter = new InfoPresenter();
    /**
     * Occupation options in server order; picker positions index straight into this list.
     */
    private List<DictResponse.ResultBean> dicts = new ArrayList<>();

    /**
     * Caps the text at 16 characters plus "...": a 20-character entry becomes its first 16
     * characters followed by "...", 19 characters in all.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            L.e("beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            L.e("onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            L.e("afterTextChanged");
            String string = s.toString();
            if (string.length() > 16) {
                String newStr = string.substring(0, 16) + "...";
                // The watcher is removed around setText so the shortened text does not fire it
                // again.
                et_address.removeTextChangedListener(textWatcher);
                et_address.setText(newStr);
                et_address.addTextChangedListener(textWatcher);
            }
        }
    };

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void initViews() {
        title("个人基本信息");
        presenter.setInvestView(this);
        presenter.setDictView(this);
        presenter.getInvest();
        // The reply fills dicts through dictSuccess; until it arrives, the occupation picker does
        // nothing.
        presenter.getDict(27);

        setListener();
    }

    @OnClick({R.id.layout_occupation})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_occupation: {
                showOccupation();
                break;
            }
        }
    }

    private void setListener() {
        // In each group one answer hides its memo layout and the other shows it. The chosen button
        // takes colour #D9AD6D and the other #8C8C8C, the same state getSuccess sets on load.
        rg_ship.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_no) {
                layout_mark1.setVisibility(View.GONE);
                rb_no.setTextColor(Color.parseColor("#D9AD6D"));
                rb_yes.setTextColor(Color.parseColor("#8C8C8C"));

            } else {
                layout_mark1.setVisibility(View.VISIBLE);
                rb_no.setTextColor(Color.parseColor("#8C8C8C"));
                rb_yes.setTextColor(Color.parseColor("#D9AD6D"));
            }
        });

        rg_transaction.setOnCheckedChangeListener((group, checkedId) -> {
            // Here "me" is the answer that hides the memo, the opposite sense from the other two
            // groups.
            if (checkedId == R.id.rb_me) {
                layout_mark2.setVisibility(View.GONE);
                rb_me.setTextColor(Color.parseColor("#D9AD6D"));
                rb_other.setTextColor(Color.parseColor("#8C8C8C"));

            } else {
                layout_mark2.setVisibility(View.VISIBLE);
                rb_me.setTextColor(Color.parseColor("#8C8C8C"));
                rb_other.setTextColor(Color.parseColor("#D9AD6D"));
            }
        });

        rg_record.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_no1) {
                layout_mark3.setVisibility(View.GONE);
                rb_no1.setTextColor(Color.parseColor("#D9AD6D"));
                rb_yes1.setTextColor(Color.parseColor("#8C8C8C"));

            } else {
                layout_mark3.setVisibility(View.VISIBLE);
                rb_no1.setTextColor(Color.parseColor("#8C8C8C"));
                rb_yes1.setTextColor(Color.parseColor("#D9AD6D"));
            }
        });


        findViewById(R.id.bt_submit).setOnClickListener(v -> {
            String address = et_address.getText().toString().trim();
            String occupation = tv_occupation.getText().toString().trim();
            String email = tv_email.getText().toString().trim();
            // Checks run in the order address, email, occupation, and only the first empty field
            // is reported.
            if (TextUtils.isEmpty(address)) {
                toast("请填写联系地址");
                return;
            }
            if (TextUtils.isEmpty(email)) {
                toast("请填写电子邮箱");
                return;
            }
            if (TextUtils.isEmpty(occupation)) {
                toast("请选择职业");
                return;
            }
            // With no loaded result a new one is built, and likewise for its basic info.
            if (data == null) {
                data = new InvestResponse.ResultBean();
            }
            InvestResponse.ResultBean.BasicInfoBean basicInfo = data.getBasicInfo();
            if (basicInfo == null) {
                basicInfo = new InvestResponse.ResultBean.BasicInfoBean();
            }
            // A memo is sent only with the answer that shows its layout. The other answer sends
            // null, so text typed before switching is dropped.
            if (rb_no.isChecked()) {
                basicInfo.setControlled(false);
                basicInfo.setControlledMemo(null);
            } else {
                basicInfo.setControlled(true);
                basicInfo.setControlledMemo(et1.getText().toString().trim());
            }
            // Benefited is true for "me", so the memo goes with the other answer, unlike the
            // checks before and after.
            if (rb_me.isChecked()) {
                basicInfo.setBenefited(true);
                basicInfo.setBenefitedMemo(null);
            } else {
                basicInfo.setBenefited(false);
                basicInfo.setBenefitedMemo(et2.getText().toString().trim());
            }
            if (rb_no1.isChecked()) {
                basicInfo.setHasBadCredit(false);
                basicInfo.setHasBadCreditMemo(null);
            } else {
                basicInfo.setHasBadCredit(true);
                basicInfo.setHasBadCreditMemo(et3.getText().toString().trim());
            }
            basicInfo.setAddress(address);
            basicInfo.setEmail(email);
            // Requires selectDict, which is set by getSuccess when basic info came back, or by a
            // pick from the occupation list.
            basicInfo.setProfessionDictId(selectDict.getId());
            basicInfo.setProfessionDictName(selectDict.getText());


            data.setBasicInfo(basicInfo);
            presenter.putInvest(data);
            // The dialog is kept in the dialog field for putSuccess and putError to dismiss;
            // cancelling it calls unSubscribe on the presenter.
            dialog = Prolog.show(this, "", di -> {
                presenter.unSubscribe();
            });

        });
    }

    private void showOccupation() {
        // Returns quietly when the list has not loaded or came back empty, so tapping the row
        // shows nothing.
        if (dicts == null || dicts.size() == 0) {
            return;
        }
        // Labels are built in list order so the tapped position maps to the same entry in dicts.
        String[] temp = new String[dicts.size()];
        for (int i = 0; i < dicts.size(); i++) {
            temp[i] = dicts.get(i).getText();
        }
        DialogPlus.newDialog(this)
                .setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, temp))
                //  设置弹出框的适配器
                .setOnItemClickListener(new OnItemClickListener() {           //  设置item的点击事件
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        selectDict = dicts.get(position);
                        tv_occupation.setText(selectDict.getText());
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .setGravity(Gravity.BOTTOM)                             //  弹出框显示的位置
                .create()                                           //  创建弹出框
                .show();                                      //  显示弹窗
    }

    @Override
    public void getSuccess(InvestResponse response) {
        // data is replaced even when the result is null; the form is filled only when both the
        // result and its basic info are present.
        data = response.getResult();
        if (response.getResult() != null){
            InvestResponse.ResultBean.BasicInfoBean basicInfo = data.getBasicInfo();
            if (basicInfo != null){
                tv_name.setText(basicInfo.getName());
                tv_type.setText(basicInfo.getCertificateType());
                tv_id_card.setText(basicInfo.getIdNumber());
                tv_country.setText(basicInfo.getNationality());

                // check() selects the answer in each group, and the colour and visibility lines
                // below set the same state directly.
                rg_ship.check(basicInfo.isControlled() ? R.id.rb_yes : R.id.rb_no);
                rg_record.check(basicInfo.isHasBadCredit() ? R.id.rb_yes1 : R.id.rb_no1);
                rg_transaction.check(basicInfo.isBenefited() ? R.id.rb_me : R.id.rb_other);


                if (basicInfo.isControlled()) {
                    rb_yes.setTextColor(Color.parseColor("#D9AD6D"));
                    rb_no.setTextColor(Color.parseColor("#8C8C8C"));
                } else {
                    rb_yes.setTextColor(Color.parseColor("#8C8C8C"));
                    rb_no.setTextColor(Color.parseColor("#D9AD6D"));
                }
                if (basicInfo.isHasBadCredit()) {
                    rb_yes1.setTextColor(Color.parseColor("#D9AD6D"));
                    rb_no1.setTextColor(Color.parseColor("#8C8C8C"));
                } else {
                    rb_yes1.setTextColor(Color.parseColor("#8C8C8C"));
                    rb_no1.setTextColor(Color.parseColor("#D9AD6D"));
                }
                if (basicInfo.isBenefited()) {
                    rb_me.setTextColor(Color.parseColor("#D9AD6D"));
                    rb_other.setTextColor(Color.parseColor("#8C8C8C"));
                } else {
                    rb_me.setTextColor(Color.parseColor("#8C8C8C"));
                    rb_other.setTextColor(Color.parseColor("#D9AD6D"));
                }

                et1.setText(basicInfo.getControlledMemo());
                et2.setText(basicInfo.getBenefitedMemo());
                et3.setText(basicInfo.getHasBadCreditMemo());
                et_address.setText(basicInfo.getAddress());
                tv_email.setText(basicInfo.getEmail());

                tv_occupation.setText(basicInfo.getProfessionDictName());

                layout_mark1.setVisibility(basicInfo.isControlled() ? View.VISIBLE : View.GONE);
                // Benefited hides layout_mark2, while the other two flags show their layouts when
                // true; this matches the submit logic.
                layout_mark2.setVisibility(basicInfo.isBenefited() ? View.GONE : View.VISIBLE);
                layout_mark3.setVisibility(basicInfo.isHasBadCredit() ? View.VISIBLE : View.GONE);


                // Rebuilt from the stored id and name rather than looked up in dicts, which may
                // not have loaded yet.
                selectDict = new DictResponse.ResultBean();
                selectDict.setId(basicInfo.getProfessionDictId());
                selectDict.setText(basicInfo.getProfessionDictName());
            }
        }
    }

    @Override
    public void getError(Throwable e) {
        // With nothing loaded there is no form to edit, so the page closes after the message.
        toast("加载失败，请重试");
        finish();
    }

    @Override
    public void putSuccess(BaseResponse response) {
        dialog.dismiss();
        // When the response is flagged unsuccessful, its message is shown and the page stays open
        // for another try.
        if (response.isSuccess()){
            toast("保存成功");
            finish();
        }else {
            toast(response.getMessage());
        }
    }

    @Override
    public void putError(Throwable e) {
        dialog.dismiss();
        toast("提交失败，请重试");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }

    @Override
    public void dictSuccess(DictResponse response) {
        // A null result keeps the earlier list; otherwise the list is replaced, not appended to.
        if (response.getResult() != null){
            dicts.clear();
            dicts.addAll(response.getResult());
        }
    }

    @Override
    public void dictError(Throwable t) {

    }
}
