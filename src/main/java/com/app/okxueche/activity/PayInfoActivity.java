/*
 * Shows the fee breakdown for either a single driving-school class or a group purchase, lets the
 * user toggle a 50-yuan pass guarantee, and creates an order from that choice. initView reads the
 * intent extras once and picks the mode from fromActivity. onResume then fetches the fee details
 * each time the screen comes to the front, and getPayInfoUiChange rebuilds the fee, guarantee and
 * coupon sections from the response. payPrice and bagPriceCheck are shared by the response
 * handler, the guarantee toggle and the two order calls, so the displayed total and the isProtect
 * flag sent with the order come from the same state. A broadcast with the action paysuccess.action
 * makes the screen call popView.
 */
package com.app.okxueche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.DashedLine;
import com.app.okxueche.view.HaveCloseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayInfoActivity extends BaseActivity {
	@ViewInject(R.id.nav_title) private TextView mNavTitle;//标题
	@ViewInject(R.id.pay_info_line) private DashedLine mPayInfoLine;//标示层
	@ViewInject(R.id.pay_info_scrollview) private ScrollView mPayInfoScrollView;//支付信息滑动层
	@ViewInject(R.id.tuition_composition_layout) private LinearLayout mTuitionCompositionLayout;//学费组成层
	@ViewInject(R.id.tuition_composition_pricecount) private TextView mTuitionCompositionPriceCount;//总价
	@ViewInject(R.id.bag_layout) private LinearLayout mBagLayout;//包过项内容层
	@ViewInject(R.id.bag_title) private TextView mBagTitle;//包过标题
	@ViewInject(R.id.bag_icon) private ImageView mBagIcon;//包过ICON
	@ViewInject(R.id.bag_text) private TextView mBagText;//包过按钮显示文字
	@ViewInject(R.id.coupon_layout) private LinearLayout mCouponLayout;//优惠项内容层
	@ViewInject(R.id.pay_price) private TextView mPayPrice;//实际支付金额
	@ViewInject(R.id.confirm_btn)private Button mConfirmBtn;//支付按钮
	@ViewInject(R.id.bottom_layout) private  RelativeLayout mBottomLayout;//底部提交报名的Layout
	@ViewInject(R.id.bag_outside_layout) private RelativeLayout mBagOutSideLayout;//包过项布局
	
	private String coachesId;
	private String classId;
	private int priceCount = 0;//学费的总价
	/**
	 * 1 means the guarantee is selected and 0 means it is not. The value is sent as isProtect with
	 * either order type. Nothing resets it on a refetch, so the user's choice survives onResume.
	 */
	private int bagPriceCheck = 1;//包过_是否选中，初始为选中状态，会在性质的对话框中提示是否取消
	/**
	 * Overwritten with totalPrice on every fee response, then raised by 50 in setCouponLayout
	 * while the guarantee is selected. The toggle adds or subtracts 50 from the current value.
	 * Example: totalPrice 3000 with the guarantee selected shows 3050, and deselecting it shows
	 * 3000.
	 */
	private int payPrice = 0;//实际支付的总价（默认的是学费的价格 + 包过的价格）
	/**
	 * Set from the fee response before setTuitionCompositionLayout runs, because the guarantee
	 * text built there embeds this value.
	 */
	private String retakePrice = "";//补考价格
	private String mCountyId,mTuanType;
	private String mFromActivity;
	
	private GetTask getPayInfoTask;
	private GetTask createOrderTask;
	private GetTask createGroupOrderTask;
	
	/**
	 * Registered in initView and unregistered in onDestroy. Any broadcast with the action
	 * paysuccess.action calls popView, whatever extras the intent carries.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("paysuccess.action")){
				popView();
			}
		}
	};
	
	/**
	 * Handles the fee response for both modes. When the data object is empty, it only hides the
	 * loading dialog, and every section and the scroll view keep their previous state.
	 */
	private GetTask.GetUiChange getPayInfoUiChange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String method) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			String resultStr = (String)obj;
			JSONObject dataJson = AppUtil.getDataJson(resultStr);
			if(AppUtil.jsonIsNotEmpty(dataJson)){
				// totalPrice becomes the base payable amount here. The 50 for the guarantee is
				// added later in setCouponLayout, so this assignment has to happen before that
				// call.
				payPrice = AppUtil.getJsonIntegerValue(dataJson, "totalPrice");
				retakePrice = AppUtil.getJsonStringValue(dataJson, "retakePrice");
				// When the server reports the order as already paid, the bottom bar with the
				// confirm button is hidden, so no further order can be started from this screen.
				boolean isPay = AppUtil.getJsonBooleanValue(dataJson, "paySuccess", false);
				if(isPay){
					mBottomLayout.setVisibility(View.GONE);
				}else{
					mBottomLayout.setVisibility(View.VISIBLE);
				}
				// This must run after retakePrice is set, because the guarantee text it builds
				// uses retakePrice together with the summed item prices.
				List<Map<String, Object>> list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "ChargeDetail"));
				setTuitionCompositionLayout(list);
				
				Map<String,Object> coachesRecommendMap = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "coachesRecommend"));
				Map<String,Object> studentRecommendMap = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "studentRecommend"));
				List<Map<String, Object>> couponList  = new ArrayList<Map<String,Object>>();
				
				// Each referral block becomes one coupon line only when its count is above zero.
				// The count, unit price and message are joined as HTML with the count and price
				// highlighted. For example, count 2 and price 100 give 已使用2张x100元 followed by msg.
				if(AppUtil.getInteger(coachesRecommendMap, "count")>0){
					int couponCount = AppUtil.getInteger(coachesRecommendMap, "count");
					String price = AppUtil.getString(coachesRecommendMap, "price");
					String msg = AppUtil.getString(coachesRecommendMap, "msg");
					Map<String,Object> coachesCouponMap = new HashMap<String, Object>();
					coachesCouponMap.put("text","已使用"+"<font color=\"#ec6c1f\">"+ couponCount +"张"+"x"+price+"元"+"</font>"+msg);
					couponList.add(coachesCouponMap);
				}
				if(AppUtil.getInteger(studentRecommendMap, "count")>0){
					int couponCount = AppUtil.getInteger(studentRecommendMap, "count");
					String price = AppUtil.getString(studentRecommendMap, "price");
					String msg = AppUtil.getString(studentRecommendMap, "msg");
					Map<String,Object> studentCouponMap = new HashMap<String, Object>();
					studentCouponMap.put("text","已使用"+"<font color=\"#ec6c1f\">"+ couponCount +"张"+"x"+price+"元"+"</font>"+msg);
					couponList.add(studentCouponMap);
				}
				// Runs after payPrice has been reset above, since this call adds the guarantee
				// amount and writes the final total.
				setCouponLayout(couponList);
				mPayInfoScrollView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	//拼团项目生成订单
	private GetTask.GetUiChange createGroupOrderUichange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String method) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			String resultStr = (String) obj;
			
			if (AppUtil.isNotEmpty(resultStr)) {
				JSONObject dataJson = AppUtil.getDataJson(resultStr);
				
				if (AppUtil.jsonIsNotEmpty(dataJson)) {
					String orderNum = AppUtil.getJsonStringValue(dataJson, "orderNum");
					
					// An order number opens the group payment screen, carrying the county and
					// group type along. A data object without an order number shows a retry
					// message. An empty response or empty data object only closes the dialog.
					if (AppUtil.isNotEmpty(orderNum)) {
						Bundle bundle = new Bundle();
						bundle.putString("orderNum", orderNum);
						bundle.putString("countyId", mCountyId);
						bundle.putString("tuanType", mTuanType);
						pushView(FightCarPayActivity.class, bundle);
					}else {
						AppUtil.showShortMessage(mContext, "连接失败，请重试!");
					}
				}
			}
		}
	};
	
	/**
	 * Handles the class order response. The returned order number goes to the photo upload screen
	 * when isStudent is 1, and straight to the payment method screen otherwise. An empty response
	 * does nothing beyond hiding the dialog.
	 */
	private GetTask.GetUiChange createOrderUichange= new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String method) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object obj) {
			hideDialog();
			String resultStr = (String) obj;
			
			if(AppUtil.isNotEmpty(resultStr)){
				JSONObject dataJson = AppUtil.getDataJson(resultStr);
				
				if(AppUtil.jsonIsNotEmpty(dataJson)){
					Bundle bundle = new Bundle();
					bundle.putString("orderNum", AppUtil.getJsonStringValue(dataJson, "orderNum"));
					if(AppUtil.getJsonIntegerValue(dataJson, "isStudent")==1){
						pushView(UploadPhotoActivity.class, bundle);
					}else{
						pushView(PayMethodActivity.class, bundle);
					}
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.pay_info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("支付");
		initView();
	}
	
	private void initView(){
		// A fromActivity value equal to FightCarMainFragment selects group mode, which reads
		// countyId and tuanType. Any other value, including a missing extra, selects class mode,
		// which reads coachesId and classId. onResume repeats the same test to choose which fee
		// request to send.
		mFromActivity = mIntent.getStringExtra("fromActivity");
		if (AppUtil.isNotEmpty(mFromActivity) && "FightCarMainFragment".equals(mFromActivity)) {
			mCountyId = mIntent.getStringExtra("countyId");
			mTuanType = mIntent.getStringExtra("tuanType");
			
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createGroupOrder();
				}
			});
		}else {
			coachesId = mIntent.getStringExtra("coachesId");
			classId = mIntent.getStringExtra("classId");
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A user id above zero counts as logged in here. Otherwise the button opens
					// the registration screen instead of creating an order. The group branch has
					// no such check.
					if(MyApplication.getUserId()>0){
						createOrder();
					}else{
						pushView(RegistActivity.class, null);
					}
				}
			});
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("paysuccess.action");
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Requests the class fee details. The response goes to getPayInfoUiChange, which the group
	 * request shares.
	 */
	private void getPayInfo(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		getPayInfoTask = GetTask.getInterface();
		getPayInfoTask.getString("https://api.drivecenter.example/jiaxiao/student/getCoachesClassChargeDetal.do", params, getPayInfoUiChange);
	}
	
	/**
	 * Like getPayInfo, but keyed by county and group type, with mTuanType sent under the name
	 * groupType. Both methods store their task in getPayInfoTask, so onDestroy cancels whichever
	 * was started last.
	 */
	private void getGroupPayInfo(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("countyId", mCountyId);
		params.put("groupType", mTuanType);
		getPayInfoTask = GetTask.getInterface();
		getPayInfoTask.getString("https://api.drivecenter.example/group/getChargeDetal.do", params, getPayInfoUiChange);
	}
	
	/**
	 * 初始化动态添加 学费组成信息的Layout方法
	 */
	private void setTuitionCompositionLayout(List<Map<String,Object>> chargeDetails){
		// The rows and the sum are cleared first because this runs on every fee response, and a
		// response arrives after each onResume. Without the reset, rows would repeat and
		// priceCount would keep growing.
		mTuitionCompositionLayout.removeAllViews();
		priceCount = 0;
		if(chargeDetails!=null){
			for (int i = 0; i < chargeDetails.size(); i++) {
				Map<String,Object> chargeDetail = chargeDetails.get(i);
				int price = AppUtil.getInteger(chargeDetail, "price");
				// Example: items priced 2000, 800 and 0 give a priceCount of 2800. The zero-priced
				// item still gets a row, but its price view is hidden.
				priceCount+=price;
				View chargeDetailView = inflater.inflate(R.layout.tuition_composition_item, null);
				TextView tuitionTitle = (TextView)chargeDetailView.findViewById(R.id.tuition_compoistion_item_title);
				TextView tuitionCompositionCount = (TextView)chargeDetailView.findViewById(R.id.tuition_compoistion_item_price);
				
				tuitionTitle.setText(Html.fromHtml(AppUtil.getString(chargeDetail, "title")+"<font color=\"#717071\">("+AppUtil.getString(chargeDetail, "content")+")</font>"));
				if(price>0){
					tuitionCompositionCount.setText(Html.fromHtml("<small><small>￥</small></small>"+price));
					tuitionCompositionCount.setVisibility(View.VISIBLE);
				}else{
					tuitionCompositionCount.setVisibility(View.GONE);
				}
				mTuitionCompositionLayout.addView(chargeDetailView);
			}
			
			// The total line is updated only when a list is present. With a null list the old text
			// stays on screen while priceCount is 0.
			mTuitionCompositionPriceCount.setText(Html.fromHtml("<small><small><font color=\"#4b4848\">共计</font>&nbsp;&nbsp;<small>￥</small></small></small>"+priceCount));
		}
		// The guarantee explanation is rebuilt even when chargeDetails is null, and in that case
		// it shows 0 as the covered tuition.
		List<Map<String,Object>> bagList = new ArrayList<Map<String,Object>>();
		Map<String,Object> bagMap = new HashMap<String, Object>();
		bagMap.put("text","因未通过考试需重新缴纳学费，<font color=\"#ec6c1f\">"+priceCount+"</font>元学费由“安驾通”承担。");
		bagList.add(bagMap);
		Map<String,Object> bagMap1 = new HashMap<String, Object>();
		bagMap1.put("text","补考报名费("+retakePrice+"xN次)由“安驾通”承担。");
		bagList.add(bagMap1);
		Map<String,Object> bagMap2 = new HashMap<String, Object>();
		bagMap2.put("text","因补考重练、场地使用等费用根据需求由教练收取。");
		bagList.add(bagMap2);
		setBagLayout(bagList);
	}
	
	/**
	 * 初始化动态添加 包过项Layout方法
	 */
	private void setBagLayout(List<Map<String,Object>> bagItems){
		//因为在本方法中有添加相同的View的代码，所以在每次初始化的时候i都要清空子view
		mBagLayout.removeAllViews();
		// The 50 in this title is a fixed value, and it matches the 50 that the toggle and
		// setCouponLayout add to or remove from payPrice.
		mBagTitle.setText(Html.fromHtml("<big>50</big><small><small>元</small></small>包你过"));
		if(bagItems!=null){
			for (int i = 0; i < bagItems.size(); i++) {
				Map<String,Object> bagItem = bagItems.get(i);
				View bagView = inflater.inflate(R.layout.bag_item, null);
				TextView bagText = (TextView)bagView.findViewById(R.id.bag_item);
				bagText.setText(Html.fromHtml(AppUtil.getString(bagItem, "text")));
				
				mBagLayout.addView(bagView);
			}
		}
		
		// The listener is replaced on every call, so only one is active. When the guarantee is
		// deselected, a tap reselects it at once and adds 50. When it is selected, a tap first
		// opens a confirmation dialog. Only the dialog's confirm deselects it and subtracts 50;
		// closing the dialog changes nothing.
		mBagOutSideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("TAG", "bagpriceCheck="+bagPriceCheck);
				if(bagPriceCheck == 0){//需要选中的状态，选中之后修改对应的值
					mBagIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_checked));
					bagPriceCheck = 1;
					payPrice =payPrice+50;
					mBagText.setText("已购买");
					setPayPriceCount(payPrice);
				}else{
					HaveCloseDialog dialog = new HaveCloseDialog();
					dialog.AlertDialogView(mContext, "亲，因未通过考试而产生的费用将由您自行承担了哦！", new HaveCloseDialog.DialogChoiceBtnClickListener() {
						
						@Override
						public void confirmBtn() {
							bagPriceCheck = 0;
							mBagIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_check));
							payPrice =payPrice-50;
							mBagText.setText("未购买");
							setPayPriceCount(payPrice);
						}
						
						@Override
						public void close() {
						}
					});
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * 初始化动态添加 优惠项Layout方法
	 */
	private void setCouponLayout(List<Map<String,Object>> coupons){
		//同上
		mCouponLayout.removeAllViews();
		// The dashed divider is shown and hidden together with the coupon list.
		if(coupons!=null&&coupons.size()>0){
			mCouponLayout.setVisibility(View.VISIBLE);
			mPayInfoLine.setVisibility(View.VISIBLE);
			for (int i = 0; i < coupons.size(); i++) {
				
				Map<String,Object> coupon = coupons.get(i);
				View couponView = inflater.inflate(R.layout.coupon_text, null);
				TextView couponText = (TextView)couponView.findViewById(R.id.coupon_text);
				couponText.setText(Html.fromHtml(AppUtil.getString(coupon, "text")));
				
				mCouponLayout.addView(couponView);
			}
		}else{//没有优惠券的情况下，隐藏优惠券布局和标示线
			mCouponLayout.setVisibility(View.GONE);
			mPayInfoLine.setVisibility(View.GONE);
		}
		//如果当前选中了包过，就加上包过的价格
		if(bagPriceCheck == 1){
			payPrice =payPrice+50;
		}
		setPayPriceCount(payPrice);
	}
	
	/**
	 * 设置支付框的总价的方法
	 */
	
	private  void setPayPriceCount(int price){
		// The amount is appended after the HTML label as a plain integer.
		mPayPrice.setText(Html.fromHtml("<small><small><small><font color=\"#4b4848\">学费总额</font></small>&nbsp;&nbsp;<small>￥</small></small></small>"+price));
	}
	
	//创建订单
	private void createOrder(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		// isProtect carries bagPriceCheck as the text 1 or 0.
		params.put("isProtect", bagPriceCheck+"");
		createOrderTask = GetTask.getInterface();
		createOrderTask.getString("https://api.drivecenter.example/jiaxiao/student/createStudentOrder.do", params, createOrderUichange);
	}
	
	//拼团项目创建订单
	private void createGroupOrder() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("groupType", mTuanType);
		params.put("countyId", mCountyId);
		params.put("isProtect", bagPriceCheck+"");
		// The task is kept in createOrderTask, the same field the class order uses, so onDestroy
		// cancels it too.
		createOrderTask = GetTask.getInterface();
		createOrderTask.getString("https://api.drivecenter.example/group/createOrder.do", params, createGroupOrderUichange);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the fees and the paid state after the user returns
		// from later screens.
		if (AppUtil.isNotEmpty(mFromActivity) && "FightCarMainFragment".equals(mFromActivity)) {
			//拼团项目
			getGroupPayInfo();
		}else {
			getPayInfo();
		}
	}
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled and the receiver is unregistered before super.onDestroy
		// runs.
		if (createOrderTask != null) {
			createOrderTask.cancelTask();
		}
		if (getPayInfoTask != null) {
			getPayInfoTask.cancelTask();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		
		super.onDestroy();
	}
	
	
}
