/*
 * Edits the tax-residency part of the user's investment record. On start it asks InfoPresenter for
 * the current record with getInvest and for dictionary entries with getDict, which fill the
 * identifier-type picker. getSuccess fills the form and restores the saved identifier type. Submit
 * validates the inputs unless the first option is checked, copies the form into the record's
 * TaxInfoBean and sends it with putInvest. A progress dialog stays up until putSuccess or putError
 * closes it, and setTax uses the chosen type's text to decide which identifier sections show.
 */
package com.velverex.jkrecording.ui.activity.v2;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.velverex.jkrecording.R;
import com.velverex.jkrecording.base.BaseActivity;
import com.velverex.jkrecording.base.BaseResponse;
import com.velverex.jkrecording.mvp.presenter.InfoPresenter;
import com.velverex.jkrecording.mvp.view.DictView;
import com.velverex.jkrecording.mvp.view.InvestView;
import com.velverex.jkrecording.net.response.DictResponse;
import com.velverex.jkrecording.net.response.InvestResponse;
import com.velverex.jkrecording.util.Prolog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 税收居民信息
 */
public class TaxActivity extends BaseActivity implements InvestView, DictView {

    @BindView(R.id.rg)
    RadioGroup radioGroup;
    @BindView(R.id.rb1)
    RadioButton rb1;
    @BindView(R.id.rb2)
    RadioButton rb2;
    @BindView(R.id.rb3)
    RadioButton rb3;
    @BindView(R.id.liner)
    LinearLayout liner;
    @BindView(R.id.layout_tax)
    View layout_tax;
    @BindView(R.id.et_sur)
    EditText et_sur;
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.tv_birth)
    TextView tv_birth;
    @BindView(R.id.et_birth_place)
    EditText et_birth_place;
    @BindView(R.id.et_now_place)
    EditText et_now_place;
    @BindView(R.id.tv_taxpayer_type)
    TextView tv_taxpayer_type;//纳税人识别号类型
    @BindView(R.id.et_taxpayer)
    EditText et_taxpayer;//纳税人识别号
    @BindView(R.id.layout_mark)
    View layout_mark;
    @BindView(R.id.et_mark)
    EditText et_mark;

    private InfoPresenter presenter=new InfoPresenter();

    /**
     * The record from getInvest is edited and sent back whole, so its other parts are kept. It
     * stays null if loading failed or has not finished, and submit then creates a new record.
     */
    private InvestResponse.ResultBean data;
    /**
     * The chosen identifier type, set either by the picker or rebuilt from saved tax info in
     * getSuccess; it is null until one of these happens.
     */
    private DictResponse.ResultBean selectDict;
    private List<DictResponse.ResultBean>dicts=new ArrayList<>();

    @Override
    protected void initViews() {
        title("税收居民信息");
        // Both views are registered before the two requests start, so their results have a
        // receiver.
        presenter.setInvestView(this);
        presenter.setDictView(this);
        presenter.getInvest();
        presenter.getDict(28);

        // RadioGroup.check in getSuccess also fires this listener when the selection changes, so
        // loaded data drives the same visibility and colours.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first option hides the details block (liner); the other two show it.
                if (checkedId==R.id.rb1){
                    liner.setVisibility(View.GONE);
                }else {
                    liner.setVisibility(View.VISIBLE);
                }
                // The checked button gets the highlight colour and the other two get the dimmed
                // one.
                switch (checkedId){
                    case R.id.rb1:
                        rb1.setTextColor(Color.parseColor("#D9AD6D"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case R.id.rb2:
                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#D9AD6D"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case R.id.rb3:
                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#D9AD6D"));
                        break;
                }
            }
        });

        findViewById(R.id.bt_submit).setOnClickListener(view -> {
            // taxKind is 1, 2 or 3 for rb1 to rb3 and stays 0 when none is checked. A 0 still goes
            // through the full validation below.
            int taxKind=0;
            if (rb1.isChecked()){
                taxKind=1;
            }else if (rb2.isChecked()){
                taxKind=2;
            }else if (rb3.isChecked()){
                taxKind=3;
            }

            String surname=et_sur.getText().toString().trim();
            String name=et_name.getText().toString().trim();
            String birth=tv_birth.getText().toString().trim();
            String birthPlace=et_birth_place.getText().toString().trim();
            String nowPlace=et_now_place.getText().toString().trim();
            String taxpayerType=tv_taxpayer_type.getText().toString().trim();
            String taxpayer=et_taxpayer.getText().toString().trim();
            String mark=et_mark.getText().toString().trim();

            // Validation runs for every kind except 1. The first empty field stops the submit with
            // its own toast, so only one message shows at a time.
            if (taxKind!=1){
                if (TextUtils.isEmpty(surname)){
                    toast("请输入姓");
                    return;
                }
                if (TextUtils.isEmpty(name)){
                    toast("请输入名");
                    return;
                }
                if (TextUtils.isEmpty(birth)){
                    toast("请选择出生日期");
                    return;
                }
                if (TextUtils.isEmpty(birthPlace)){
                    toast("请填写出生地");
                    return;
                }
                if (TextUtils.isEmpty(nowPlace)){
                    toast("请填写现居住地");
                    return;
                }
                if (TextUtils.isEmpty(taxpayerType)){
                    toast("请选择纳税人识别号类型");
                    return;
                }
                // The identifier number is required only for the type whose text says the holder
                // has one; for the other types it may stay empty.
                if (TextUtils.equals(selectDict.getText(),"账户持有人具备纳税人识别号")){
                    if (TextUtils.isEmpty(taxpayer)){
                        toast("请填写纳税人识别号");
                        return;
                    }
                }
            }

            if (data==null){
                data=new InvestResponse.ResultBean();
            }
            // Existing tax info is reused so that its fields not on this form are sent back
            // unchanged.
            InvestResponse.ResultBean.TaxInfoBean bean=data.getTaxInfo();
            if (bean==null){
                bean=new InvestResponse.ResultBean.TaxInfoBean();
            }
            bean.setBirthday(birth);
            bean.setBirthplace(birthPlace);
            bean.setFamilyName(surname);
            bean.setName(name);
            bean.setResidence(nowPlace);
            // no identifier type may have been chosen when only the first option is checked
            if (selectDict!=null){
                bean.setTaxIdentifierKindDictId(selectDict.getId());
                bean.setTaxIdentifierKindDictName(selectDict.getText());
            }
            // The identifier and memo are sent as typed, even when setTax has hidden their
            // sections.
            bean.setTaxIdentifier(taxpayer);
            bean.setTaxIdentifierMemo(mark);
            bean.setTaxKind(taxKind);
            data.setTaxInfo(bean);

            presenter.putInvest(data);
            // The dialog opens after the request starts. Cancelling it unsubscribes the presenter,
            // which abandons the save, and putSuccess or putError closes it otherwise.
            dialog=Prolog.show(this,"",dialogInterface -> {
                presenter.unSubscribe();
            });
        });

        tv_birth.setOnClickListener(view -> showTime());

        tv_taxpayer_type.setOnClickListener(view -> showTaxpayerTypes());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_tax;
    }

    @Override
    public void getSuccess(InvestResponse investResponse) {
        // data is replaced by the result, which may be null; in that case the form stays blank.
        data=investResponse.getResult();
        if (data!=null){
            InvestResponse.ResultBean.TaxInfoBean taxInfo=data.getTaxInfo();
            if (taxInfo!=null){
                // Kinds 1, 2 and 3 check the matching button. Any other value, for example 0,
                // falls back to rb1, which hides the details block.
                switch (taxInfo.getTaxKind()){
                    case 1:
                        radioGroup.check(R.id.rb1);
                        rb1.setTextColor(Color.parseColor("#D9AD6D"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case 2:
                        radioGroup.check(R.id.rb2);
                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#D9AD6D"));
                        rb3.setTextColor(Color.parseColor("#8C8C8C"));
                        break;
                    case 3:
                        radioGroup.check(R.id.rb3);
                        rb1.setTextColor(Color.parseColor("#8C8C8C"));
                        rb2.setTextColor(Color.parseColor("#8C8C8C"));
                        rb3.setTextColor(Color.parseColor("#D9AD6D"));
                        break;
                        default:
                            radioGroup.check(R.id.rb1);
                            rb1.setTextColor(Color.parseColor("#D9AD6D"));
                            rb2.setTextColor(Color.parseColor("#8C8C8C"));
                            rb3.setTextColor(Color.parseColor("#8C8C8C"));
                            break;
                }
                tv_birth.setText(taxInfo.getBirthday());
                et_birth_place.setText(taxInfo.getBirthplace());
                et_sur.setText(taxInfo.getFamilyName());
                et_name.setText(taxInfo.getName());
                et_now_place.setText(taxInfo.getResidence());
                tv_taxpayer_type.setText(taxInfo.getTaxIdentifierKindDictName());
                et_taxpayer.setText(taxInfo.getTaxIdentifier());
                et_mark.setText(taxInfo.getTaxIdentifierMemo());
                // The selected type is rebuilt from the stored id and name instead of being looked
                // up in dicts, so it works even if the dictionary has not loaded yet.
                selectDict=new DictResponse.ResultBean();
                selectDict.setId(taxInfo.getTaxIdentifierKindDictId());
                selectDict.setText(taxInfo.getTaxIdentifierKindDictName());
                // Shows the sections that match the saved type.
                setTax();
            }
        }
    }

    /**
     * On failure the form stays blank and data stays null, so a later submit creates a new record.
     */
    @Override
    public void getError(Throwable throwable) {

    }

    @Override
    public void putSuccess(BaseResponse response) {
        // The dialog closes for both outcomes. When the server refuses the save, its message is
        // shown and the screen stays open for another try.
        dialog.dismiss();
        if (response.isSuccess()){
            toast("保存成功");
            finish();
        }else {
            toast(response.getMessage());
        }
    }

    @Override
    public void putError(Throwable throwable) {
        dialog.dismiss();
        toast("提交失败，请重试");
    }

    @Override
    public void dictSuccess(DictResponse dictResponse) {
        // dicts is replaced only on success. A failure keeps the previous list, which starts out
        // empty, and an empty list makes the picker ignore taps.
        if (dictResponse.isSuccess()){
            dicts.clear();
            dicts.addAll(dictResponse.getResult());
        }
    }

    @Override
    public void dictError(Throwable throwable) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unSubscribe();
    }

    /**
     * Opens a bottom-sheet date picker that offers year, month and day only, since the three time
     * flags are false, with all unit labels blank. The chosen date is written to tv_birth as
     * yyyy-MM-dd, and submit sends that text as the birthday.
     */
    private void showTime(){
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_birth.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true).setLabel("", "", "", "", "", "").build();
        Dialog dialog = pvTime.getDialog();
        if (dialog != null) {
            // The picker container fills the width and sits at the bottom with no side margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
        pvTime.show();
    }

    private void showTaxpayerTypes(){
        // While the dictionary is empty, tapping the type field does nothing.
        if (dicts!=null&&dicts.size()!=0){
            // Labels keep the order of dicts, so a clicked position maps straight back to its
            // entry.
            String[] arr = new String[dicts.size()];
            for (int i = 0; i < dicts.size(); i++) {
                arr[i] = dicts.get(i).getText();
            }

            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arr))
                    .setOnItemClickListener((dialog1, item, view, position) -> {
                        selectDict=dicts.get(position);
                        tv_taxpayer_type.setText(selectDict.getText());
                        dialog1.dismiss();
                        // Updates the visible sections right after a new type is picked.
                        setTax();
                    })
                    .setExpanded(false)
                    .setGravity(Gravity.BOTTOM)
                    .create();
            dialog.show();
        }
    }

    /**
     * selectDict must be non-null; both callers set it just before calling. One type text shows
     * the identifier field and hides the memo, another hides both, and a third shows only the
     * memo. Any other text leaves visibility unchanged.
     */
    private void setTax(){
       if (TextUtils.equals(selectDict.getText(),"账户持有人具备纳税人识别号")){
            layout_tax.setVisibility(View.VISIBLE);
            layout_mark.setVisibility(View.GONE);
        }else if (TextUtils.equals(selectDict.getText(),"居民国（地区）不发放纳税人识别号")){
            layout_tax.setVisibility(View.GONE);
            layout_mark.setVisibility(View.GONE);
        }else if (TextUtils.equals(selectDict.getText(),"账户持有人未能取得纳税人识别号")){
            layout_tax.setVisibility(View.GONE);
            layout_mark.setVisibility(View.VISIBLE);
        }
    }
}
