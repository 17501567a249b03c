/*
 * Shows an order's summary and takes a bank card number as the first step of a card payment. On
 * start it fetches the order by the order number in the launching intent and fills the summary
 * fields from the response. The next button checks the card number's length, then looks the card
 * up. A successful lookup bundles the stored order fields with the bank name, card number and card
 * type, and opens UnionPayTwoActivity with request code 10. When that screen returns an intent
 * whose action is "success", this screen passes the intent on with result code 11 and closes.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 填写信息
 */
public class UnionPayActivity extends BaseActivity {
    //银行卡展开填写订单部分
    @ViewInject(R.id.order_info_drop_down)
    private ImageView mDropDown;
    //伸缩部分
    @ViewInject(R.id.other_info_layout)
    private RelativeLayout mOtherInfoLayout;
    //收起部分
    @ViewInject(R.id.order_info_drop_up)
    private ImageView mDropUp;
    //银行界面滚动界面
    @ViewInject(R.id.content_layout)
    private ScrollView mContentLayout;

    //以上部分是订单部分
    @ViewInject(R.id.union_card_num_edit)
    private TextView mCardNumEdit;
    @ViewInject(R.id.union_pay_next_btn)
    private Button mUnionPayNextBtn;

    @ViewInject(R.id.union_order_price)
    private TextView mUnionOrderPrice;
    @ViewInject(R.id.union_order_date)
    private TextView mUnionOrderDate;
    @ViewInject(R.id.union_order_merchant_name)
    private TextView mUnionOrderMerchantName;
    @ViewInject(R.id.union_order_num)
    private TextView mUnionOrderNum;
    /**
     * Set only by the order response and later copied into the bundle for the next screen, so they
     * stay null if the order fetch failed or returned no data.
     */
    private String price, createTime, companyName, orderNum ;
    private GetTask getTask, getCardInfoTask;

    @Override
    protected int getLayoutId() {
        return R.layout.union_pay_one;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    /**
     * Wires the expand and collapse toggles and the next button, starts the order fetch, and
     * pre-fills the card field when the application holds a non-empty card number.
     */
    private void initView() {
        mDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOtherInfoLayout.setVisibility(View.VISIBLE);
                // Expanding hides only the down arrow; neither toggle changes the up arrow's own
                // visibility.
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
        mUnionPayNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field so the card-info callback can put exactly this number into the
                // bundle.
                cardNo = mCardNumEdit.getText().toString();
                if (AppUtil.isNotEmpty(cardNo)) {
                    // The only check is length: a 15-character entry gets the alert, while 16 or
                    // 19 characters go to the lookup. There is no upper bound and no digit check.
                    if (cardNo.length() < 16) {
                        AppUtil.showAlertDialog(mContext, "提示", "请正确输入您的银行卡号");
                    } else {
                        getCardInfo(cardNo);
                    }
                } else {
                    AppUtil.showAlertDialog(mContext, "提示", "请输入您的银行卡号");
                }
            }
        });
        getData();

        if(AppUtil.isNotEmpty(MyApplication.getCardNo())){
            mCardNumEdit.setText(MyApplication.getCardNo());
        }
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        // The order number comes from the intent that launched this screen and is the only query
        // parameter.
        params.put("orderNum", mIntent.getStringExtra("orderNum"));
        getTask = GetTask.getInterface();
        getTask.getString("http://shop.example:8080/DirectPurchase/getOrderByOrderNum", params, getUiChange);
    }

    /**
     * preUiChange shows the progress dialog and lateUiChange hides it, so every request shows and
     * clears one dialog.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String response = (String) result;
            Log.d("TAG", "response=" + response);

            // An empty response or empty data object leaves the content area as it was. Only a
            // parsed but empty map hides it.
            if (AppUtil.isNotEmpty(response)) {
                JSONObject data = AppUtil.getDataJson(response);
                if (AppUtil.jsonIsNotEmpty(data)) {
                    Map<String, Object> infoData = AppUtil.JsonToMap(data);
                    if (infoData != null && !infoData.isEmpty()) {
                        price = AppUtil.getString(infoData, "finalPrice");
                        createTime = AppUtil.getString(infoData, "createTime");
                        companyName = AppUtil.getString(infoData, "merchName");
                        orderNum = AppUtil.getString(infoData, "orderNum");
                        // The price is shown with a 元 suffix, and the raw create time is formatted
                        // with DateUtil using the given pattern.
                        mUnionOrderPrice.setText(price + "元");
                        mUnionOrderDate.setText(DateUtil.format(createTime, "yyyy-MM-dd HH:mm:ss"));
                        mUnionOrderMerchantName.setText(companyName);
                        mUnionOrderNum.setText(orderNum);

                        mContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        mContentLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private void getCardInfo(String cardNo) {
        Map<String, String> params = new HashMap<>();
        params.put("cardNo", cardNo);
        getCardInfoTask = GetTask.getInterface();
        getCardInfoTask.getString("https://pay.example/coachesUnion/getCardInfo.do", params, getCardInfoUiChange);
    }

    private String bankName;
    private String cardNo;
    private GetTask.GetUiChange getCardInfoUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String response = (String) result;
            if (AppUtil.isNotEmpty(response)) {
                String code = AppUtil.getKeyValue(response, "errorcode");
                // An errorcode of "0" means success and any other code shows the server's
                // errordesc. On success, an empty cardInfo map does nothing.
                if (code.equals("0")) {
                    Map<String, Object> infoData = AppUtil.getJsonMap(response, "cardInfo");
                    if (infoData != null && !infoData.isEmpty()) {
                        bankName = AppUtil.getString(infoData, "bankName");
                        Bundle bundle = new Bundle();
                        bundle.putString("price", price);
                        bundle.putString("orderNum", orderNum);
                        bundle.putString("createTime", createTime);
                        bundle.putString("companyName", companyName);
                        bundle.putString("bankName", bankName);
                        bundle.putString("cardNo", cardNo);
                        bundle.putString("cardType", AppUtil.getString(infoData, "cardType"));
                        // Request code 10 must match the check in onActivityResult, or the success
                        // result would not be passed on.
                        pushForResultView(UnionPayTwoActivity.class, bundle, 10);

                    }
                } else {
                    AppUtil.showAlertDialog(mContext, "提示", AppUtil.getKeyValue(response, "errordesc"));
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "requestCode=" + requestCode);
        Log.d("TAG", "resultCode=" + resultCode);
        Log.d("TAG", "data=" + data);
        // A null intent, or an action other than "success", leaves this screen open. The result
        // code from the next screen is not checked.
        if (requestCode == 10) {
            if (null != data) {
                String action = data.getAction();
                if (action.equals("success")) {
                    setResult(11, data);
                    popView();
                }
            }
        }
    }
}
