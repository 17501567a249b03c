/*
 * Confirms a paid class order and shows the order number from the intent. The broadcast goes out
 * in onCreate, before any tap, so receivers learn of the payment as soon as this screen appears.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

/**
 * 班型订单支付成功。打开时发出 paysuccess.action，关闭等待支付结果的报名页；按钮去看订单对应的教练。
 */
public class PaySuccessActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.pay_success_text)
	private TextView mPaySuccessText;
	@ViewInject(R.id.pay_success_btn)
	private Button mPaySuccessBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.pay_success;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("支付成功");
		final String orderNum = mIntent.getStringExtra("orderNum");
		mPaySuccessText.setText("恭喜您报名成功！\n订单号：" + orderNum);
		sendBroadcast(new Intent("paysuccess.action"));
		mPaySuccessBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNum", orderNum);
				pushView(CenterCoachInfoActivity.class, bundle);
				// Closing this screen right after opening the coach screen means going back from
				// there skips the success page.
				popView();
			}
		});
	}
}
