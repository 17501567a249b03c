/*
 * Collects the account holder's name, ID number, phone, SMS code and bank card, lets the user pick
 * a bank from BindBankListActivity, and posts everything as a card-binding request. The code
 * field's right button asks for an SMS code for the entered phone and locks itself behind a
 * 60-second countdown. The form is posted only after checked() finds no empty field. The chosen
 * bank's id arrives through onActivityResult and is held in bankId until submit. An errorcode of
 * "0" in the reply leads to MainActivity once the dialog is acknowledged.
 */
package com.app.okxueche.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.PostTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.InfoEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 投资银行卡绑定
 */
public class BindBankcardActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.bind_real_name)
    private InfoEditText mBindRealName;
    @ViewInject(R.id.bind_cardId)
    private InfoEditText mBindCardId;
    @ViewInject(R.id.bind_phone)
    private InfoEditText mBindPhone;
    @ViewInject(R.id.bind_valicode)
    private InfoEditText mBindValicode;
    @ViewInject(R.id.bind_bank_card)
    private InfoEditText mBindBankCard;
    @ViewInject(R.id.bind_bank_name)
    private RelativeLayout mBindBankName;
    @ViewInject(R.id.bind_bank_content)
    private TextView mBindBankContent;
    @ViewInject(R.id.bind_confirm)
    private Button mBindConfirm;

    /**
     * Set only in onActivityResult when the bank list returns a result, and sent as "bankId" on
     * submit; it stays null until a bank is chosen.
     */
    private String bankId; //银行卡ID

    @Override
    protected int getLayoutId() {
        return R.layout.bind_bankcard_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("投资身份确认");
        setTitleBgColor(0xFF2DA7E0);
        initView();
    }

    private void initView() {
        // The code field's right button is the trigger for requesting an SMS code, so it is made
        // visible before its listener is attached.
        mBindValicode.showRightButton(View.VISIBLE);
        mBindValicode.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCode();
            }
        });
        mBindBankContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 must match the check in onActivityResult, or the chosen bank is
                // ignored.
                pushForResultView(BindBankListActivity.class, null, 1);
            }
        });

        mBindConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checked() shows a toast for the first empty field and returns false, so no
                // request is sent in that case.
                if (checked()) {
                    String accName = mBindRealName.getContent();
                    String accId = mBindCardId.getContent();
                    String mobile = mBindPhone.getContent();
                    String valiCode = mBindValicode.getContent();
                    String cardNo = mBindBankCard.getContent();

                    Map<String, String> params = new HashMap<String, String>();
                    // The user id is turned into text by concatenation, e.g. 15 becomes "15";
                    // userType is always sent as "2".
                    params.put("userId", "" + MyApplication.getUserId());
                    params.put("userType", "2");
                    params.put("cardNo", cardNo);
                    params.put("accName", accName);
                    params.put("accId", accId);
                    params.put("mobile", mobile);
                    params.put("valicode", valiCode);
                    params.put("bankId", bankId);

                    // postUiChange shows the loading dialog when the request starts and handles
                    // the reply when it ends.
                    postTask = PostTask.getInterface();
                    postTask.getString("http://bind.example:8080/bind/cardBindByM", params, postUiChange);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = mBindPhone.getContent();
        // With an empty phone only a toast is shown, so no request is made and no countdown
        // starts.
        if (AppUtil.isNotEmpty(phone)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", phone);
            getCodeTask = GetTask.getInterface();
            // The countdown starts in getCodeUiChange.preUiChange, that is when the request
            // begins, not when it succeeds.
            getCodeTask.getString("http://service.example/getcoachesUnionValiCode.do", params, getCodeUiChange);
        } else {
            AppUtil.showRadiusToast(mContext, "请输入银行预留手机号");
        }
    }

    /**
     * 校验信息
     */
    private boolean checked() {
        // Fields are checked in form order (name, ID, phone, code, card), and only the first empty
        // one is reported.
        String accName = mBindRealName.getContent();
        String accId = mBindCardId.getContent();
        String mobile = mBindPhone.getContent();
        String valiCode = mBindValicode.getContent();
        String cardNo = mBindBankCard.getContent();

        if (AppUtil.isEmpty(accName)) {
            AppUtil.showRadiusToast(mContext, "请输入您的预留姓名!");
            return false;
        }
        if (AppUtil.isEmpty(accId)) {
            AppUtil.showRadiusToast(mContext, "请输入您的预留身份证号!");
            return false;
        }
        if (AppUtil.isEmpty(mobile)) {
            AppUtil.showRadiusToast(mContext, "请输入您的预留手机号!");
            return false;
        }
        if (AppUtil.isEmpty(valiCode)) {
            AppUtil.showRadiusToast(mContext, "请输入验证码！");
            return false;
        }
        if (AppUtil.isEmpty(cardNo)) {
            AppUtil.showRadiusToast(mContext, "请输入您的银行卡号！");
            return false;
        }
        return true;
    }

    //表单提交
    private PostTask postTask;
    private PostTask.GetUiChange postUiChange = new PostTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object responseInfo) {
            hideDialog();
            String response = (String) responseInfo;
            Log.d("TAG", "response=" + response);
            if (AppUtil.isNotEmpty(response)) {
                // errorcode and errordesc are read from the raw response text with
                // AppUtil.getKeyValue; "0" means the card was bound.
                String errorCode = AppUtil.getKeyValue(response, "errorcode");
                String desc = AppUtil.getKeyValue(response, "errordesc");
                Log.d("TAG", "desc=" + desc);
                if (errorCode.equals("0")) {
                    // On success the server's description is shown, and pressing the dialog button
                    // opens MainActivity.
                    AppUtil.showAlertDialog(mContext, "提示", desc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pushView(MainActivity.class, null);
                        }
                    });
                } else {
                    // Any other code only shows the description, so the form stays filled in for
                    // another try.
                    AppUtil.showAlertDialog(mContext, "提示", desc);
                }
            }
        }
    };

    //获取验证码
    private GetTask getCodeTask;
    private GetTask.GetUiChange getCodeUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            // The button is disabled and greyed out before the timer starts, so it cannot be
            // pressed during the countdown.
            mBindValicode.setRightBUttonClickAble(false);
            mBindValicode.setRightButtonTextColor(0xFF595757);
            // Counts 60000 ms down in 1000 ms ticks, and the label shows whole seconds left, e.g.
            // 42500 ms remaining shows "42s".
            countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mBindValicode.setRightButtonText("重新获取(" + millisUntilFinished / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    // When the timer ends the button becomes clickable again and gets back its
                    // first label and colour.
                    mBindValicode.setRightBUttonClickAble(true);
                    mBindValicode.setRightButtonText("免费获取");
                    mBindValicode.setRightButtonTextColor(0xFF5B9ACC);
                }
            }.start();
        }

        @Override
        public void lateUiChange(Object responseInfo) {
            // The "sent" message is shown whatever the response says.
            AppUtil.showLongMessage(mContext, getString(R.string.msg_send));
        }
    };

    private CountDownTimer countDownTimer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 with data is accepted; any other return keeps the bank name and
        // bankId chosen before.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            String bankName = data.getStringExtra("bankName");
            bankId = data.getStringExtra("bankId");
            mBindBankContent.setText(bankName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
