/*
 * Collects the buyer's name and phone, shows three payment methods and submits the order for
 * payment. Tapping a method does both jobs: it marks that item as selected, copies the two text
 * fields into fields, checks the county, name and phone, and only then calls payOrder. payOrder
 * posts those fields through a new PayUtil. When payment succeeds, it broadcasts a pay-success
 * action, opens the group-query screen flagged as coming from payment, and closes this screen.
 * Activity results with a non-zero request code go to the current PayUtil.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PayUtil;
import com.app.okxueche.view.FightCarMainPayMethodItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FightCarPayActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.fight_car_main_name_edit)
	private EditText nameEdit;
	@ViewInject(R.id.fight_car_main_phone_edit)
	private EditText phoneEdit;
	@ViewInject(R.id.fight_car_main_paymethod)
	private LinearLayout payMethodLayout;

	/**
	 * Set by the tapped item just before payOrder runs, so it is null until a method has been
	 * tapped.
	 */
	private String payMethodType;
	/**
	 * Keeps every created item in display order, so a click can clear the selection on all the
	 * others.
	 */
	private List<FightCarMainPayMethodItem> payMethodItems = new ArrayList<FightCarMainPayMethodItem>();

	/**
	 * Replaced on every payOrder call. The previous instance's receiver is unregistered first, so
	 * only one instance listens at a time.
	 */
	private PayUtil payUtil;
	private GetTask payOrderTask;
	private String tuanType;
	private String countyId;
	private String orderNum;
	private String name;
	private String phone;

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
		// countyId may be absent; the click handler then asks the user to pick a region before
		// paying.
		this.countyId = mIntent.getStringExtra("countyId");
		this.tuanType = mIntent.getStringExtra("tuanType");
		this.orderNum = mIntent.getStringExtra("orderNum");

		setPayInfoLayout();
	}

	private void setPayInfoLayout() {
		// Prefills the phone field with the stored user phone; the user can still edit it before
		// tapping a method.
		phoneEdit.setText(MyApplication.getUserPhone());
		setPayMethodLayout();
	}

	/**
	 * Precondition: payMethodType, name and phone must already be set by the click handler,
	 * because this method only reads the fields.
	 */
	private void payOrder() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("paymentMethod", payMethodType);
		params.put("name", this.name);
		params.put("phoneNum", this.phone);
		params.put("orderNum", this.orderNum);

		if (payUtil != null) {
			payUtil.unregisterReceiver();
		}
		payUtil = new PayUtil(this, "https://app.drivingapp.example/group/payOrder.do", new PayUtil.PayCallbackListener() {
			@Override
			public void callback(boolean success) {
				if (success) {
					// The broadcast tells any registered receiver that payment finished. The query
					// screen is pushed before this one is popped, so Back does not return to
					// payment.
					Intent i = new Intent();
					i.setAction("paysuccess.action");
					sendBroadcast(i);
					Bundle b = new Bundle();
					b.putBoolean("isFromPay", true);
					pushView(FightCarQueryPeopleActivity.class, b);
					popView();
				} else {
					AppUtil.showShortMessage(mContext, "支付失败");
				}

			}
		});
		payUtil.pay(params);
	}

	/**
	 * Each map holds one method as icon resource, label and type code. The loop turns each map
	 * into a clickable item in this order.
	 */
	private void setPayMethodLayout() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.weixin_pay_icon);
		map.put("text", "微信支付");
		map.put("type", "weixin");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.alipay_first_icon);
		map.put("text", "支付宝快捷支付");
		map.put("type", "faster");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.union_pay_icon);
		map.put("text", "银联支付");
		map.put("type", "unionpay");
		list.add(map);
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> data = list.get(i);
			FightCarMainPayMethodItem fightCarMainPayMethodItem = new FightCarMainPayMethodItem(
					mContext);
			fightCarMainPayMethodItem.setIcon(AppUtil.getInteger(data,
					"icon"));
			fightCarMainPayMethodItem.setText(AppUtil.getString(data,
					"text"));
			fightCarMainPayMethodItem.setPayMethodType(AppUtil.getString(data,
					"type"));
			// Only the last of the three items hides its divider line.
			if (i == list.size() - 1) {
				fightCarMainPayMethodItem
						.setShowLine(FightCarMainPayMethodItem.GONE);
			}
			fightCarMainPayMethodItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FightCarMainPayMethodItem item = (FightCarMainPayMethodItem) view;
					// Items are compared by reference, so only the tapped view keeps its selected
					// state.
					for (int i = 0; i < payMethodItems.size(); i++) {
						if (view != payMethodItems.get(i)) {
							payMethodItems.get(i).setSelected(false);
						}
					}
					payMethodType = item.getPayMethodType();
					item.setSelected(true);

					name = nameEdit.getText().toString();
					phone = phoneEdit.getText().toString();

					// The checks run in this order and stop at the first failure. A 10-digit phone
					// is rejected; 11 or more characters pass, because only the length is checked.
					if (AppUtil.isEmpty(countyId)) {
						AppUtil.showCancelDialog(mContext, "亲~请先选择学车区域！",
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Opens the region picker with request code 0, which
										// onActivityResult deliberately keeps away from PayUtil.
										pushForResultView(
												FightCarCountyActivity.class,
												null, 0);
									}
								});
					} else if (AppUtil.isEmpty(name)) {
						AppUtil.showShortMessage(mContext, "请输入您的姓名");
					} else if (AppUtil.isEmpty(phone)) {
						AppUtil.showShortMessage(mContext, "请输入您的手机号");
					} else if (phone.length() < 11) {
						AppUtil.showShortMessage(mContext, "请正确输入您的手机号");
					} else {
						payOrder();
					}
				}
			});
			payMethodLayout.addView(fightCarMainPayMethodItem);
			payMethodItems.add(fightCarMainPayMethodItem);
		}
	}
	
	/**
	 * Hides the progress dialog, then parses the response. A non-empty orderNum starts payOrder; a
	 * missing JSON object or an empty orderNum shows the failure toast.
	 */
	private GetTask.GetUiChange createOrderUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String url) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object data) {
			hideDialog();
			JSONObject json = AppUtil.getDataJson((String) data);
			if (json != null) {
				String orderNum = AppUtil.getJsonStringValue(json, "orderNum");
				if (AppUtil.isNotEmpty(orderNum)) {
					payOrder();
				} else {
					AppUtil.showShortMessage(mContext, "支付失败");
				}
			}else {
				AppUtil.showShortMessage(mContext, "支付失败");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the region picker, so only other codes, such as those from
		// payment screens, reach PayUtil.
		if(payUtil != null && requestCode != 0){
			payUtil.onActivityResult(requestCode, resultCode, data);
		}
	}
}
