/*
 * Second payment step: it shows the order and a masked card, and collects the holder's name, ID
 * number, phone and SMS code before submitting a signed payment request. Order and card values
 * arrive as intent extras from UnionPayActivity. Requesting a code starts a 60-second button
 * countdown. When that request completes, a content observer on the SMS store is registered once;
 * it pulls the code out of a matching message and hands it to a handler that fills the code field.
 * Paying validates the fields, can save the card number to preferences, signs the parameters with
 * MD5 and posts them. A confirmed success returns action "success" and closes. onDestroy removes
 * the observer.
 */
package com.app.okxueche.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.PostTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;
import com.app.okxueche.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写信息
 */
public class UnionPayTwoActivity extends BaseActivity {
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.order_info_drop_down)
    private ImageView mDropDown;
    @ViewInject(R.id.other_info_layout)
    private RelativeLayout mOtherInfoLayout;
    @ViewInject(R.id.order_info_drop_up)
    private ImageView mDropUp;
    @ViewInject(R.id.union_order_price)
    private TextView mUnionOrderPrice;
    @ViewInject(R.id.union_order_date)
    private TextView mUnionOrderDate;
    @ViewInject(R.id.union_order_merchant_name)
    private TextView mUnionOrderMerchantName;
    @ViewInject(R.id.union_order_num)
    private TextView mUnionOrderNum;
    @ViewInject(R.id.order_card_num)
    private TextView mOrderCardNum;

    @ViewInject(R.id.union_accName_edit)
    private EditText mUnionAccNameEdit;
    @ViewInject(R.id.union_accId_edit)
    private EditText mUnionAccIdEdit;
    @ViewInject(R.id.union_phone_num_edit)
    private EditText mUnionPhoneNumEdit;
    @ViewInject(R.id.union_vali_code_edit)
    private EditText mUnionValiCodeEdit;
    @ViewInject(R.id.union_getcode_btn)
    private TextView mUnionGetCodeBtn;
    @ViewInject(R.id.union_protocol_select)
    private ImageView mUnionProtocolSelect;
    @ViewInject(R.id.union_protocol_layout)
    private RelativeLayout mUnionProtocolLayout;
    @ViewInject(R.id.union_remember_select)
    private ImageView mUnionRememberSelect;
    @ViewInject(R.id.union_remember_layout)
    private RelativeLayout mUnionRememberLayout;

    @ViewInject(R.id.union_xy)
    private TextView mUnionXy;
    @ViewInject(R.id.pay_button)
    private Button mPayButton;


    /**
     * Read from the intent extras in initView, then used both for display and as request
     * parameters.
     */
    String orderNum,price,cardNo;
    private CountDownTimer countDownTimer;
    private GetTask getCodeTask, getTask;
    private PostTask postTask;

    private ContentObserver mSmsContentObserver;
    private Handler handler = null;
    /**
     * Set to the time the code request starts, so text messages received before that moment are
     * ignored when looking for a code.
     */
    private long mReceivedMsgDate = 0;

    private static final String SMS_INBOX_URI = "content://sms";
    /**
     * The body column is third in this projection, which is why onChange reads the message text by
     * index 2.
     */
    private static final String[] PROJECTION = {"_id", "address", "body", "date"};

    @Override
    protected int getLayoutId() {
        return R.layout.union_pay_two;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("直接支付");
        initView();
    }

    /**
     * cardNo must be non-null here, since its length is read straight away.
     */
    private void initView() {
        orderNum = mIntent.getStringExtra("orderNum");
        price = mIntent.getStringExtra("price");
        cardNo = mIntent.getStringExtra("cardNo");
        mUnionXy.setText(Html.fromHtml("接受<font color=\"#5b9acc\">银联用户服务协议</font>"));
        String newCardNo = "";
        // Keeps the first and last four characters. For example, "6222021234567890" becomes
        // "6222****7890". A card number of four characters or fewer is shown as an empty string.
        if (cardNo.length() > 4) {
            newCardNo = cardNo.substring(0, 4) + "****" + cardNo.substring(cardNo.length() - 4, cardNo.length());
        }
        mUnionOrderPrice.setText(price+"元");
        mUnionOrderDate.setText(DateUtil.format(mIntent.getStringExtra("createTime"), "yyyy-MM-dd HH:mm:ss"));
        mUnionOrderMerchantName.setText(mIntent.getStringExtra("companyName"));
        mUnionOrderNum.setText(orderNum);

        // The label joins bank name and card type, then a tab and the masked number.
        mOrderCardNum.setText( mIntent.getStringExtra("bankName") + mIntent.getStringExtra("cardType") + "\t" + newCardNo);
        mDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOtherInfoLayout.setVisibility(View.VISIBLE);
                mDropDown.setVisibility(View.GONE);
            }
        });
        mDropUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOtherInfoLayout.setVisibility(View.GONE);
                mDropDown.setVisibility(View.VISIBLE);
            }
        });
        // Both options start selected, and tapping each surrounding layout flips its image's
        // selected state.
        mUnionProtocolSelect.setSelected(true);
        mUnionRememberSelect.setSelected(true);
        mUnionProtocolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnionProtocolSelect.isSelected()) {
                    mUnionProtocolSelect.setSelected(false);
                } else {
                    mUnionProtocolSelect.setSelected(true);
                }
            }
        });
        mUnionRememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnionRememberSelect.isSelected()) {
                    mUnionRememberSelect.setSelected(false);
                } else {
                    mUnionRememberSelect.setSelected(true);
                }
            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked()) {
                    String accName = mUnionAccNameEdit.getText().toString();
                    String accId = mUnionAccIdEdit.getText().toString();
                    String mobile = mUnionPhoneNumEdit.getText().toString();
                    String valiCode = mUnionValiCodeEdit.getText().toString();
                    // When remember is selected, the card number is stored under "union_card" in
                    // the shared config, and commit writes it synchronously before the request is
                    // sent.
                    if (mUnionRememberSelect.isSelected()) {
                        SharedPreferences.Editor editor = MyApplication.config.edit();
                        editor.putString("union_card", cardNo);
                        editor.commit();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("orderNum", orderNum);
                    params.put("cardNo", cardNo);
                    params.put("accName", accName);
                    params.put("accId", accId);
                    params.put("mobile", mobile);
                    params.put("valicode", valiCode);
                    // sortParamsToSign builds the string to sign from all six fields. If it
                    // throws, str stays null and the request is posted without a "sign" entry.
                    String str = null;
                    try {
                        str = AppUtil.sortParamsToSign(params);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (AppUtil.isNotEmpty(str)) {
                        // The sorted string is wrapped in fixed prefix and suffix text before
                        // hashing. The "sign" key is added after hashing, so it is not part of the
                        // signed string.
                        String lastStr = "<SIGN_SALT_PREFIX>" + str + "<SIGN_SALT_SUFFIX>";
                        String md5Str = MD5Util.MD5Encode(lastStr, "utf-8");
                        params.put("sign", md5Str);
                    }
                    postTask = PostTask.getInterface();
                    postTask.getString("https://pay.example/directPurchase/bingUnionPay.do", params, postUiChange);
                }
            }
        });

        mUnionGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });

    }

    /**
     * Checks name, ID, phone and code in that order, alerting on the first empty one. It returns
     * true only when all four are non-empty, with no format checks.
     */
    private boolean checked() {
        boolean isOk = false;
        String accName = mUnionAccNameEdit.getText().toString();
        String accId = mUnionAccIdEdit.getText().toString();
        String mobile = mUnionPhoneNumEdit.getText().toString();
        String valiCode = mUnionValiCodeEdit.getText().toString();

        if (AppUtil.isEmpty(accName)) {
            AppUtil.showAlertDialog(mContext, "提示", "请输入您的预留姓名!");
        } else if (AppUtil.isEmpty(accId)) {
            AppUtil.showAlertDialog(mContext, "提示", "请输入您的预留身份证号!");
        } else if (AppUtil.isEmpty(mobile)) {
            AppUtil.showAlertDialog(mContext, "提示", "请输入您的预留手机号!");
        } else if (AppUtil.isEmpty(valiCode)) {
            AppUtil.showAlertDialog(mContext, "提示", "请输入验证码！");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * An empty phone field shows an alert and sends no request.
     */
    private void getCode() {
        String mobile = mUnionPhoneNumEdit.getText().toString();
        if (AppUtil.isNotEmpty(mobile)) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            getCodeTask = GetTask.getInterface();
            getCodeTask.getString("https://pay.example/getcoachesUnionValiCode.do", params, getCodeUiChange);
        } else {
            AppUtil.showAlertDialog(mContext, "获取失败", "请输入银行预留手机号");
        }
    }


    private GetTask.GetUiChange getCodeUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            // The timestamp is taken before the request is sent, so a code message that arrives
            // quickly still passes the date filter.
            mReceivedMsgDate = System.currentTimeMillis();
            mUnionGetCodeBtn.setClickable(false);
            mUnionGetCodeBtn.setTextColor(0xFF595757);
            // Counts 60 seconds in one-second ticks, showing remaining seconds such as 59 or 58
            // while the button is unclickable, then restores text, colour and clickability. It
            // starts whatever the request's outcome.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mUnionGetCodeBtn.setText("重新获取(" + millisUntilFinished / 1000 + "s)");

                }

                @Override
                public void onFinish() {
                    mUnionGetCodeBtn.setClickable(true);
                    mUnionGetCodeBtn.setText("免费获取");
                    mUnionGetCodeBtn.setTextColor(0xFF5B9ACC);
                }
            }.start();
        }

        @Override
        public void lateUiChange(Object result) {
            // The null check registers the observer and its handler only once per activity, on the
            // first completed code request. Later requests reuse them.
            if (mSmsContentObserver == null) {
                // With a null handler, onChange is not tied to this callback's thread. The code
                // text is therefore passed through the handler below rather than set here.
                mSmsContentObserver = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        Cursor cursor = null;
                        ContentResolver resolver = getContentResolver();// 获得内容解析对象
                        cursor = resolver.query(Uri.parse(SMS_INBOX_URI), PROJECTION, null, null, null);
                        if (null == cursor || cursor.isClosed()) {
                            return;
                        }
                        String valiCode;//验证码
                        String startStr;//验证码开始符
                        String endStr;//验证码结束符
                        // Walks the rows in the provider's default order and stops at the first
                        // message that contains the fixed marker text, has a date not before the
                        // request start, and yields a code.
                        boolean hasNext = cursor.moveToFirst();
                        while (hasNext) {
                            long receiveDate = cursor.getLong(cursor.getColumnIndex("date")); //获取收到短信日期
                            String smsContent = cursor.getString(2);
                            if (null != smsContent && smsContent.contains("OK学车") && receiveDate >= mReceivedMsgDate) {
                                startStr = "：";
                                endStr = "！";
                                int start = smsContent.indexOf(startStr) + 1;
                                int end = smsContent.indexOf(endStr);
                                // indexOf gives -1 when the full-width colon is absent, so start
                                // is 0 and the row is skipped. end must follow start. For example,
                                // "验证码：123456！" yields "123456".
                                if (start > 0 && end > start) {
                                    valiCode = smsContent.substring(start, end);
                                    Message msg = handler.obtainMessage();
                                    msg.obj = valiCode;
                                    handler.sendMessage(msg);
                                    break;
                                }
                            }
                            hasNext = cursor.moveToNext();
                        }
                        cursor.close();
                    }
                };
                // Created on the thread running this callback, so handleMessage sets the code
                // field on that thread's looper.
                handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.obj instanceof String) {
                            mUnionValiCodeEdit.setText((String) msg.obj);
                        }
                        return false;
                    }
                });
                // Registered with notifyForDescendants true, so changes anywhere under the SMS URI
                // trigger a scan.
                getContentResolver().registerContentObserver(Uri.parse(SMS_INBOX_URI), true, mSmsContentObserver);
            }
            // The "sent" toast is shown after every completed code request, without reading the
            // response.
            AppUtil.showLongMessage(mContext, getString(R.string.msg_send));
        }
    };

    /**
     * On errorcode "0", confirming the dialog closes the screen and sets an intent with action
     * "success" and result code 11. Other codes show errordesc.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String str = (String) result;
            Log.d("TAG", "str=" + str);
            if (AppUtil.isNotEmpty(str)) {
                String errorCode = AppUtil.getKeyValue(str, "errorcode");
                String desc = AppUtil.getKeyValue(str, "errordesc");
                Log.d("TAG", "desc=" + desc);
                Log.d("TAG", "errorCode=" + errorCode);
                if (errorCode.equals("0")) {
                    AppUtil.showAlertDialog(mContext, "提示", desc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            popView();
                            Intent intent1 = new Intent();
                            intent1.setAction("success");
                            setResult(11, intent1);
                        }
                    });
                } else {
                    AppUtil.showAlertDialog(mContext, "提示", desc);
                }
            }
        }
    };

    private PostTask.GetUiChange postUiChange = new PostTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String str = (String) result;
            Log.d("TAG", "str=" + str);
            if (AppUtil.isNotEmpty(str)) {
                String errorCode = AppUtil.getKeyValue(str, "errorcode");
                String desc = AppUtil.getKeyValue(str, "errordesc");
                Log.d("TAG", "desc=" + desc);
                // On success, the dialog's confirm sets action "success" with result code 13
                // before closing. UnionPayActivity checks only the request code and action, so it
                // still forwards this intent.
                if (errorCode.equals("0")) {
                    AppUtil.showAlertDialog(mContext, "提示", desc, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d("TAG", "确定");
                            Intent intent1 = new Intent();
                            intent1.setAction("success");
                            setResult(13, intent1);
                            popView();
                        }
                    });

                } else {
                    AppUtil.showAlertDialog(mContext, "提示", desc);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The observer exists only after a code request has completed, so it is unregistered only
        // if it was created.
        if (mSmsContentObserver != null) {
            getContentResolver().unregisterContentObserver(mSmsContentObserver);
        }
        super.onDestroy();
    }
}
