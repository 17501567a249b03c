/*
 * Collects a name and phone number and pays for the order given in the orderNum extra, using one
 * of two card options. setPayMethodLayout builds the option rows and sets payMethodType to the
 * first row's type, so a type is already chosen before the pay button can be pressed. Credit card
 * payment goes through PayUtil, whose callback opens the coach info page for the order and closes
 * this screen. Debit card payment starts UnionPayActivity for a result under request code 22, and
 * onActivityResult opens the same page on success. Results with any other request code are handed
 * to PayUtil when one has been created.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PayUtil;
import com.app.okxueche.view.FightCarMainPayMethodItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialCoachPayActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.fight_car_main_name_edit)
    private EditText nameEdit;
    @ViewInject(R.id.fight_car_main_phone_edit)
    private EditText phoneEdit;
    @ViewInject(R.id.fight_car_main_paymethod)
    private LinearLayout payMethodLayout;
    @ViewInject(R.id.fight_car_pay_button)
    private Button mPayButton;

    /**
     * Kept as a field because onActivityResult forwards results with request codes other than 22
     * to it; it stays null until a credit card payment starts.
     */
    private PayUtil payUtil;

    private String orderNum;
    private String name;
    private String phone;
    /**
     * Type string of the selected row, either "cxk" or "unionpay"; only "unionpay" takes the
     * PayUtil path in payOrder.
     */
    private String payMethodType;
    /**
     * Every row added by setPayMethodLayout, in screen order, so a row's click handler can clear
     * the selection on the other rows.
     */
    private List<FightCarMainPayMethodItem> payMethodItems = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fight_car_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("支付");

        initView();
    }

    private void initView() {

        mPayButton.setVisibility(View.VISIBLE);

        // Read once here; both payment paths and the success page use it.
        orderNum = mIntent.getStringExtra("orderNum");

        setPayInfoLayout();


        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = nameEdit.getText().toString();
                phone = phoneEdit.getText().toString();

                // Checks run in order and stop at the first failure. The phone check looks only at
                // length, so any 11 or more characters pass, while a 10-character entry shows the
                // correction toast.
                if (AppUtil.isEmpty(name)) {
                    AppUtil.showRadiusToast(mContext, "请输入您的姓名");

                } else if (AppUtil.isEmpty(phone)) {
                    AppUtil.showRadiusToast(mContext, "请输入您的手机号");

                } else if (phone.length() < 11) {
                    AppUtil.showRadiusToast(mContext, "请正确输入您的手机号");
                } else {
                    payOrder();

                }
            }
        });
    }

    private void setPayInfoLayout() {

        // Prefills the phone field with the stored user phone; the user can still edit it before
        // paying.
        phoneEdit.setText(MyApplication.getUserPhone());
        setPayMethodLayout();
    }
    private void payOrder() {
        // Credit card ("unionpay") goes through PayUtil; any other type, which here can only be
        // the debit card "cxk", opens UnionPayActivity instead.
        if (payMethodType.equals("unionpay")) {
            Map<String, String> params = new HashMap<>();
            params.put("paymentMethod", payMethodType);
            params.put("realName", name);
            params.put("mobile", phone);
            params.put("orderNum", orderNum);
            // On success the callback opens the coach info page for this order and closes this
            // screen; on failure it shows a toast and leaves the user here to retry.
            payUtil = new PayUtil(this, "https://pay.example/directPurchase/unionPay.do", new PayUtil.PayCallbackListener() {
                @Override
                public void callback(boolean isPaySuccess) {
                    if (isPaySuccess) {
                        Bundle extras = new Bundle();
                        extras.putString("url", "http://coach.example:8080/specialcoach/coachesInfo?orderNum=" + orderNum);
                        pushView(WebViewActivity.class, extras);
                        popView();
                    } else {
                        AppUtil.showShortMessage(mContext, "支付失败");
                    }
                }
            });
            payUtil.pay(params);
        }else {
            Bundle extras=new Bundle();
            extras.putString("orderNum",orderNum);
            // Request code 22 is the value onActivityResult checks to recognise this activity's
            // result.
            pushForResultView(UnionPayActivity.class,extras,22);
        }
    }

    private void setPayMethodLayout() {
        // Each option is a map of icon, label and type, turned into a row view in list order, so
        // the debit card row comes first and starts selected.
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> debitCard = new HashMap<>();
        debitCard.put("icon", R.drawable.pay_cxk);
        debitCard.put("text", "储蓄卡支付");
        debitCard.put("type", "cxk");
        list.add(debitCard);
        Map<String, Object> creditCard = new HashMap<>();
        creditCard.put("icon", R.drawable.pay_xyk);
        creditCard.put("text", "信用卡支付");
        creditCard.put("type", "unionpay");
        list.add(creditCard);

        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            FightCarMainPayMethodItem item = new FightCarMainPayMethodItem(mContext);
            item.setIcon(AppUtil.getInteger(map, "icon"));
            item.setText(AppUtil.getString(map, "text"));
            item.setPayMethodType(AppUtil.getString(map, "type"));

            // With a one-element list both checks would hold, giving a single selected row with no
            // separator line.
            if (i == list.size() - 1) {
                // 最后一个
                item.setShowLine(View.GONE);
            }
            if (i == 0) {
                // 第一个
                item.setSelected(true);
                // Sets the starting method so payOrder has a type to compare even if the user
                // never taps a row.
                payMethodType = AppUtil.getString(map, "type");
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FightCarMainPayMethodItem item = (FightCarMainPayMethodItem) v;
                    // Deselects every row except the clicked one, then stores its type and selects
                    // it, so exactly one row stays selected.
                    for (int i = 0; i < payMethodItems.size(); i++) {
                        if (v != payMethodItems.get(i)) {
                            payMethodItems.get(i).setSelected(false);
                        }
                    }
                    payMethodType = item.getPayMethodType();
                    item.setSelected(true);
                }
            });
            payMethodLayout.addView(item);
            // Added to the layout and to payMethodItems in the same step, so the list order
            // matches the screen order.
            payMethodItems.add(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22) {
            // Only a returned intent whose action is "success" counts as paid; a null intent
            // leaves the screen as it is.
            if (data != null && data.getAction().equals("success")) {
                Log.d("TAG","str="+data.getAction());
                Bundle extras=new Bundle();
                extras.putString("url", "http://coach.example:8080/specialcoach/coachesInfo?orderNum=" + orderNum);
                pushView(WebViewActivity.class, extras);
                popView();
            }
        } else if (payUtil != null) {
            payUtil.onActivityResult(requestCode, resultCode, data);
        }

    }
}
