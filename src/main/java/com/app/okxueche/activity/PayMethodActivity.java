/*
 * Lists three fixed payment methods for an order number received from the previous screen. When
 * one is tapped, it sends the order number, the entered name and the method type to a PayUtil
 * helper. The helper reports back through a callback, which opens the success screen or shows a
 * failure message. Results from other activities are forwarded to the most recently created
 * helper.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethodActivity extends BaseActivity {

	@ViewInject(R.id.nav_title)private TextView mNavTitle;
	@ViewInject(R.id.pay_method_layout)private LinearLayout mPayMethodLayout;
	@ViewInject(R.id.pay_student_name)private EditText mPayStudentName;
	private String orderNum = "";
	private PayUtil payUtil;
	
	@Override
	protected int getLayoutId() {
		return R.layout.pay_method;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		mNavTitle.setText("支 付");
		orderNum = mIntent.getStringExtra("orderNum");
		setPayMethod();
	}
	
	/**
	 * 设置默认支付方式的方法
	 */
	private void setPayMethod(){
		// Each entry holds a drawable id, a label, and the type string sent as paymentMethod. The
		// order of the entries sets the order of the rows on screen.
		List<Map<String,Object>> payMethods = new ArrayList<Map<String,Object>>();
		Map<String,Object> payMethod = new HashMap<String, Object>();
		payMethod.put("icon", R.drawable.weixin_pay_icon);
		payMethod.put("text", "微信支付");
		payMethod.put("type", "weixin");
		payMethods.add(payMethod);
		payMethod = new HashMap<String, Object>();
		payMethod.put("icon", R.drawable.alipay_first_icon);
		payMethod.put("text", "支付宝快捷支付");
		payMethod.put("type", "faster");
		payMethods.add(payMethod);
		payMethod = new HashMap<String, Object>();
		payMethod.put("icon", R.drawable.union_pay_icon);
		payMethod.put("text", "银联支付");
		payMethod.put("type", "unionpay");
		payMethods.add(payMethod);
		setPayMethodLayout(payMethods);
	}
	
	/**
	 * 动态设置PayMethodLayout的方法
	 */
	private void setPayMethodLayout(List<Map<String,Object>> payMethods){
		if(payMethods != null){
			for (int i = 0; i < payMethods.size(); i++) {
				// Declared final so that the click listener below can read this row's type when it
				// is tapped.
				final Map<String, Object> payMethod = payMethods.get(i);
				View payMethodView = inflater.inflate(R.layout.pay_method_item, null);
				ImageView payMethodIcon = (ImageView)payMethodView.findViewById(R.id.pay_method_icon);
				TextView payMethodText = (TextView)payMethodView.findViewById(R.id.pay_method_text);
				View payMethodLine = payMethodView.findViewById(R.id.pay_method_line);
				payMethodIcon.setImageDrawable(getResources().getDrawable(AppUtil.getInteger(payMethod, "icon")));
				payMethodText.setText(AppUtil.getString(payMethod, "text"));
				// The divider is hidden only on the last row. With three methods, rows 0 and 1
				// keep it and row 2 does not.
				if(i == (payMethods.size()-1)){
					payMethodLine.setVisibility(View.GONE);
				}
				
				payMethodView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// An empty name blocks payment with a prompt. With a name but an empty
						// order number, the tap does nothing.
						if(mPayStudentName!=null&&mPayStudentName.getText().length()<=0){
							AppUtil.showRadiusToast(mContext, "请输入您的姓名！");
						}else if(AppUtil.isNotEmpty(orderNum)){
							Map<String,String> params = new HashMap<String, String>();
							params.put("orderNum", orderNum);
							params.put("realName", mPayStudentName.getText().toString());
							params.put("paymentMethod", AppUtil.getString(payMethod, "type"));
							
							// The previous helper's receiver is unregistered before a new helper
							// is created. Repeated taps therefore leave one registered helper and
							// one callback.
							if (payUtil != null) {
								payUtil.unregisterReceiver();
							}
							payUtil = new PayUtil(thisActivity, "https://api.drivecenter.example/jiaxiao/orderPm.do", new PayUtil.PayCallbackListener() {
								
								@Override
								public void callback(boolean flag) {
									if (flag) {
										Bundle bundle = new Bundle();
										bundle.putString("orderNum", orderNum);
										pushView(PaySuccessActivity.class, bundle);
									}else {
										AppUtil.showShortMessage(mContext, "支付失败");
									}	
								}
							});
							payUtil.pay(params);
						}
					}
				});
				
				mPayMethodLayout.addView(payMethodView);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded only once a payment has been started. The most recent helper receives the
		// result.
		if (payUtil != null) {
			payUtil.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
}
