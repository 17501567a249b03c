/*
 * Binds a phone number to the signed-in account: it shows the stored nickname and head photo,
 * takes an 11-digit phone and a 6-digit SMS code, and sends them with openId and cooperationType
 * for checking. Two TextWatchers enable the get-code and confirm buttons by input length. The
 * isSend flag stops the phone watcher from re-enabling the get-code button during its 60-second
 * countdown. After the first code reply, a ContentObserver on the SMS provider pulls the code out
 * of a matching message and hands it to a Handler that fills in the code field. A successful check
 * builds the User from the JSON and opens MainActivity. onDestroy cancels both requests and
 * unregisters the observer.
 */
package com.app.okxueche.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.User;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.head_img)
    private ImageView mHeadImg;
    @ViewInject(R.id.head_name)
    private TextView mHeadName;
    @ViewInject(R.id.regist_phone_edit)
    private EditText mPhoneEdit;
    @ViewInject(R.id.regist_code_edit)
    private EditText mCodeEdit;
    @ViewInject(R.id.regist_getcode_btn)
    private Button mGetCodeBtn;
    @ViewInject(R.id.confirm_btn)
    private Button mConfirmBtn;
    /**
     * A new timer is created for each code request in getCodeUiChange.
     */
    private CountDownTimer countDownTimer;
    private GetTask getCodeTask;
    private GetTask getUserInfoTask;
    /**
     * nickname, headimgurl and openId come from MyApplication in initView; openId and
     * cooperationType are sent with the validation request.
     */
    private String nickname; //微信昵称
    private String openId;
    private String cooperationType;//合作类型
    private String headimgurl; //微信头像

    /**
     * Created and registered only once, on the first code reply; onDestroy unregisters it.
     */
    private ContentObserver mSmsContentObserver; //系统短信监听
    /**
     * Created together with the observer; it carries the extracted code to the thread that created
     * the Handler.
     */
    private Handler smsHandler = null; // 消息
    private static final String SMS_INBOX_URI = "content://sms";
    /**
     * Column order matters: the message body is read by position 2.
     */
    private static final String[] PROJECTION = new String[]{"_id", "address", "body", "date"}; // 读取数据库的字段

    @Override
    protected int getLayoutId() {
        return R.layout.binding_phonenum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("绑定手机号");
        initView();
    }

    /**
     * True while the countdown runs, so typing in the phone field cannot make the get-code button
     * clickable again before the timer ends.
     */
    private boolean isSend = false;

    private void initView() {
        // Head images are fetched at 77dp converted to pixels.
        initImageFetcher(AppUtil.convertDpToPx(77.0F));
        nickname = MyApplication.getNickName();
        headimgurl = MyApplication.getWxHeadPhoto();
        openId = MyApplication.getOpenId();
        // Read from the launching Intent; it is null if the caller did not set it.
        cooperationType = mIntent.getStringExtra("cooperationType");

        Log.d("TAG", "headimgurl=" + headimgurl);

        if (AppUtil.isNotEmpty(nickname)) {
            mHeadName.setText(nickname);
        }
        if (AppUtil.isNotEmpty(headimgurl)) {
            mImageFetcher.loadImage(headimgurl, mHeadImg);
        }

        // Initial state: the code field cannot take focus and both buttons are grey and
        // unclickable until the phone field holds 11 characters.
        mCodeEdit.setFocusable(false);
        mCodeEdit.setFocusableInTouchMode(false);
        mGetCodeBtn.setBackgroundResource(R.drawable.gray_radius_bg);
        mConfirmBtn.setBackgroundResource(R.drawable.gray_radius_bg);

        mGetCodeBtn.setClickable(false);
        mConfirmBtn.setClickable(false);

        mGetCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty fields use 18sp, so the hint stays small, and typed text uses 22sp.
                if (charSequence.length() == 0) {
                    mPhoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    mPhoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }

                // Exactly 11 characters unlocks the form, e.g. typing the 11th digit makes the
                // code field focusable, enables get-code unless a countdown is running, and
                // enables confirm if a 6-character code is already there.
                if (charSequence.length() == 11) {
                    if (!isSend) {
                        mGetCodeBtn.setBackgroundResource(R.drawable.orange_radius_bg);
                        mGetCodeBtn.setClickable(true);
                    }
                    mCodeEdit.setFocusable(true);
                    mCodeEdit.setFocusableInTouchMode(true);
                    if (mCodeEdit.getText().length() == 6) {
                        mConfirmBtn.setBackgroundResource(R.drawable.orange_radius_bg);
                        mConfirmBtn.setClickable(true);
                    }
                } else {
                    // Any other length, including 12 or more, locks the code field and both
                    // buttons again, even if a code was already entered.
                    mGetCodeBtn.setBackgroundResource(R.drawable.gray_radius_bg);
                    mGetCodeBtn.setClickable(false);
                    mCodeEdit.setFocusable(false);
                    mCodeEdit.setFocusableInTouchMode(false);
                    mConfirmBtn.setBackgroundResource(R.drawable.gray_radius_bg);
                    mConfirmBtn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    mCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    mCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
                // Only an exact 6-character code enables confirm.
                if (charSequence.length() == 6) {
                    mConfirmBtn.setBackgroundResource(R.drawable.orange_radius_bg);
                    mConfirmBtn.setClickable(true);
                } else {
                    mConfirmBtn.setBackgroundResource(R.drawable.gray_radius_bg);
                    mConfirmBtn.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private GetTask.GetUiChange getCodeUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            mGetCodeBtn.setClickable(false);
            mGetCodeBtn.setBackgroundResource(R.drawable.gray_radius_bg);
            // 60 s in 1 s ticks; each tick keeps isSend true and onFinish clears it, then restores
            // the button.
            countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    isSend = true;
                    mGetCodeBtn.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    isSend = false;
                    mGetCodeBtn.setClickable(true);
                    mGetCodeBtn.setText("获取验证码");
                    mGetCodeBtn.setBackgroundResource(R.drawable.orange_radius_bg);
                }
            }.start();
        }

        @Override
        public void lateUiChange(Object responseInfo) {
            // Only the first reply builds and registers the observer; later code requests reuse
            // it.
            if (mSmsContentObserver == null) {
                mSmsContentObserver = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        // 读取短信
                        Cursor cursor = getContentResolver().query(Uri.parse(SMS_INBOX_URI), PROJECTION, null, null, null);
                        if (cursor != null && !cursor.isClosed()) {
                            while (cursor.moveToNext()) {
                                cursor.getLong(cursor.getColumnIndex("date"));
                                String smsBody = cursor.getString(2);
                                // Only bodies that contain this fixed text are searched for a
                                // code.
                                if (smsBody != null && (smsBody.contains("OK学车"))) {
                                    // The code is the text between the first full-width colon and
                                    // the first full-width exclamation mark, e.g. "…：123456！"
                                    // gives "123456"; with no colon indexBeg is 0 and the check
                                    // below rejects the message.
                                    int indexBeg = (smsBody.indexOf("：") + 1);
                                    int indexEnd = smsBody.indexOf("！");

                                    if (indexBeg > 0 && indexEnd > indexBeg) {
                                        smsBody = smsBody.substring(indexBeg, indexEnd);
                                        // The observer was built with a null Handler, so onChange
                                        // can run off the main thread; the code is sent through
                                        // smsHandler rather than written to the view here.
                                        Message msg = smsHandler.obtainMessage(); // 得用发送Message的方式，否则会出错
                                        msg.obj = smsBody; // message携带的内容
                                        smsHandler.sendMessage(msg);
                                        // Only the first matching message is used.
                                        break;
                                    }
                                }
                            }
                            cursor.close(); // 记得关闭游标，否则会有内存泄露
                        }

                    }
                };

                smsHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.obj instanceof String) {
                            // Setting the text fires the code field's TextWatcher, so a
                            // 6-character code enables the confirm button at once.
                            mCodeEdit.setText((String) message.obj);
                        }
                        return false;
                    }
                });
                //注册短信变化监听
                getContentResolver().registerContentObserver(Uri.parse(SMS_INBOX_URI), true, mSmsContentObserver);
            }
            AppUtil.showLongMessage(mContext, getString(R.string.msg_send));
        }
    };

    private void getCodeTask(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // type "1" is sent with every code request from this screen.
        params.put("type", "1");
        getCodeTask = GetTask.getInterface();
        getCodeTask.getString("http://service.example/jiaxiao/getValidPhoneCode.do", params, getCodeUiChange);
    }

    private void getUserInfo(String phone, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("openId", openId);
        params.put("cooperationType", cooperationType);

        getUserInfoTask = GetTask.getInterface();
        getUserInfoTask.getString("http://service.example/jiaxiao/student/validateCode.do", params, getUserInfoUiChange);
    }

    private GetTask.GetUiChange getUserInfoUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object responseInfo) {
            hideDialog();
            try {
                String response = (String) responseInfo;
                if (AppUtil.isNotEmpty(response)) {
                    JSONObject json = new JSONObject(response);
                    // errorcode 0 means the code was accepted; the JSON is then turned into the
                    // current user by User.constructUser.
                    int errorCode = AppUtil.getJsonIntegerValue(json, "errorcode");
                    if (errorCode == 0) {
                        User.constructUser(json);
                        // MainActivity opens only when the user id read back from MyApplication is
                        // positive; otherwise nothing is shown.
                        if (MyApplication.getUserId() > 0) {
                            AppUtil.showShortMessage(mContext, getString(R.string.validate_success));
                            pushView(MainActivity.class, null);
                        }
                    } else {
                        AppUtil.showShortMessage(mContext, getString(R.string.validate_fail));
                    }
                }
            } catch (Exception e) {
                // Any parse or cast failure is shown as a failed check.
                e.printStackTrace();
                AppUtil.showShortMessage(mContext, getString(R.string.validate_fail));
            }
        }
    };

    @Override
    public void onClick(View view) {
        String phone = mPhoneEdit.getText().toString();
        String code = mCodeEdit.getText().toString();

        switch (view.getId()) {
            case R.id.regist_getcode_btn: //获取验证码
                // The buttons are clickable only at the right lengths, but empty input is checked
                // again here, so a click with empty fields sends nothing.
                if (AppUtil.isNotEmpty(phone)) {
                    getCodeTask(phone);
                }
                break;
            case R.id.confirm_btn: //完成
                if (AppUtil.isNotEmpty(phone) && AppUtil.isNotEmpty(code)) {
                    getUserInfo(phone, code);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any request that was started, so its callbacks do not run against a destroyed
        // activity.
        if (getCodeTask != null) {
            getCodeTask.cancelTask();
        }
        if (getUserInfoTask != null) {
            getUserInfoTask.cancelTask();
        }
        // Unregistering stops the SMS provider from calling the observer after this screen is
        // gone.
        if (mSmsContentObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
        }
        super.onDestroy();
    }
}
