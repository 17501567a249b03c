/*
 * Binds coupon maps to list rows, choosing one of three layouts from each row's "couponType" and
 * styling it from further fields such as "type", "status" and "category". Every call inflates a
 * new row and fills a local holder that is never stored as a tag, so a recycled row is never read
 * back. The one exception is a couponType outside 1 to 4, where the passed-in convertView is
 * returned unchanged. Taps lead to one of three actions: a request through GetTask whose reply
 * goes to userZeroUiChange, opening registration through the hosting BaseActivity, or sharing
 * through that activity.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.RegistActivity;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponListAdapter extends MyBaseAdapter<Map<String, Object>> {
	
	/**
	 * Hosting activity, used for the progress and result dialogs, for pushing the registration
	 * screen, for sharing and for popping the screen after a successful use.
	 */
	private BaseActivity baseActivity;
	
	public CouponListAdapter(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Collects view references for this one binding only; because no branch calls setTag, the
		// holder is dropped once the method returns.
		ViewHolder viewHolder = new ViewHolder();
		final Map<String, Object> coupon = dataList.get(position);
		
		// Selects the layout and the binding rules; values 1 and 4 branch again on other fields,
		// while 2 and 3 share one layout.
		int couponType = AppUtil.getInteger(coupon, "couponType");
		if (couponType == 1) {
			// Type 1 and type 2 rows both use this layout; any other "type" gets the inflated
			// layout with nothing bound.
			convertView = inflater.inflate(R.layout.coupon_other_list_item, null);
			int type = AppUtil.getInteger(coupon, "type");
			// Type 1 is a message-only coupon: the date and price are hidden, the text is centred
			// and a red button sends the coupon's id.
			if (type == 1) {
				viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_right_layout);
				viewHolder.rightButton = (Button) convertView.findViewById(R.id.coupon_right_btn);
				viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
				
				viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text_other);
				viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_out_layout);
				viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_other_left_date);
				viewHolder.date.setVisibility(View.GONE);
				viewHolder.leftLayout.setGravity(Gravity.CENTER);
				viewHolder.leftText.setText(AppUtil.getString(coupon, "msg"));
				viewHolder.leftLayout.setBackgroundResource(R.drawable.coupon_left_bg_four);
				viewHolder.rightLayout.setBackgroundResource(R.drawable.coupon_right_bg_four);
				
				viewHolder.price.setVisibility(View.GONE);
				
				viewHolder.rightButton.setBackgroundResource(R.drawable.red_coupon_btn_selector);
				// The listener captures this row's final map, so a tap always sends the id of the
				// coupon bound here.
				viewHolder.rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", AppUtil.getString(coupon, "id"));
						GetTask task = GetTask.getInterface();
						// Only "id" is sent; the reply is handled by userZeroUiChange, which also
						// shows the progress dialog before the request.
						task.getString("http://app.example/jiaxiao/student/userZeroCoupon.do", params, userZeroUiChange);
					}
				});
				
			} else if (type == 2){
				// Type 2 shows the expiry date and the price with an orange button; unlike type 1,
				// its button gets no click listener.
				viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_right_layout);
				viewHolder.rightButton = (Button) convertView.findViewById(R.id.coupon_right_btn);
				viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
				
				viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text_other);
				viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_out_layout);
				viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_other_left_date);
				viewHolder.leftLayout.setBackgroundResource(R.drawable.coupon_left_bg_three);
				viewHolder.leftLayout.setGravity(Gravity.CENTER);
				viewHolder.leftText.setText(AppUtil.getString(coupon, "msg"));
				viewHolder.rightLayout.setBackgroundResource(R.drawable.coupon_right_bg_three);
				
				viewHolder.date.setVisibility(View.VISIBLE);
				viewHolder.price.setVisibility(View.VISIBLE);
				// "validityTime" is reformatted to a year-month-day pattern and placed after the
				// fixed label.
				viewHolder.date.setText("有效期：截止 " + DateUtil.format(AppUtil.getString(coupon,"validityTime"), "yyyy-MM-dd"));
				// The two nested small tags render the currency sign smaller than the amount, so a
				// price of "50" shows as a small ￥ followed by a full-size 50.
				viewHolder.price.setText(Html.fromHtml("<small><small>" + "￥" + "</small></small>" +  AppUtil.getString(coupon, "price")));
				
				viewHolder.rightButton.setBackgroundResource(R.drawable.orange_coupon_btn_selector);
			}
		} else if (couponType == 2){
			// Type 2 shows the message, price and optional secondary text on the standard
			// backgrounds, with the date hidden.
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			viewHolder.couponLeftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_layout);
			viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
			viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.coupon_left_status_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_left_date_other);
			viewHolder.price.setBackgroundResource(R.drawable.coupon_right_bg);
			viewHolder.couponLeftLayout.setBackgroundResource(R.drawable.coupon_left_bg);
			viewHolder.leftText.setText(AppUtil.getString(coupon, "msg"));
			viewHolder.price.setText(Html.fromHtml("<small><small>" + "￥" + "</small></small>" +  AppUtil.getString(coupon, "price")));
			viewHolder.date.setVisibility(View.GONE);
			// Secondary text is set only when "msgTwo" is non-empty; because the row is freshly
			// inflated, the layout's own text stays otherwise.
			if (AppUtil.isNotEmpty(AppUtil.getString(coupon, "msgTwo"))) {
				viewHolder.statusText.setText(AppUtil.getString(coupon, "msgTwo"));
			}
		} else if (couponType == 3){
			// Type 3 uses the same layout as type 2 but colours it by "status": 1 gets coloured
			// backgrounds and a visible expiry date, and any other status gets gray backgrounds
			// and a hidden date.
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			viewHolder.couponLeftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_layout);
			viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_left_date_other);
			viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text);
			viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_layout);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.coupon_left_status_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_left_date_other);
			int status = AppUtil.getInteger(coupon, "status");
			if (status == 1) {
				viewHolder.price.setBackgroundResource(R.drawable.coupon_right_bg_two);
				viewHolder.couponLeftLayout.setBackgroundResource(R.drawable.coupon_left_bg_two);
				viewHolder.date.setVisibility(View.VISIBLE);
			} else {
				viewHolder.price.setBackgroundResource(R.drawable.coupon_right_gray_bg);
				viewHolder.couponLeftLayout.setBackgroundResource(R.drawable.coupon_left_gray_bg);
				viewHolder.date.setVisibility(View.GONE);
			}
			if (AppUtil.isNotEmpty(AppUtil.getString(coupon, "msgTwo"))) {
				viewHolder.statusText.setText(AppUtil.getString(coupon, "msgTwo"));
			}
			    
			viewHolder.leftText.setText(AppUtil.getString(coupon, "msg"));
			// The date text is filled for every status, including when the line is hidden.
			viewHolder.date.setText("有效期：截止 " + DateUtil.format(AppUtil.getString(coupon,"validityTime"), "yyyy-MM-dd"));
			viewHolder.price.setText(Html.fromHtml("<small><small>" + "￥" + "</small></small>" +  AppUtil.getInteger(coupon, "price")));
		} else if (couponType == 4){
			// Type 4 has its own layout and holder; "category" picks the artwork and colours, and
			// "status" 0 shows a prompt, an arrow and a tap action instead of the "voidTime"
			// expiry.
			convertView = inflater.inflate(R.layout.spec_coupon_item, null);
			CouponViewHolder couponViewHolder = new CouponViewHolder();
			couponViewHolder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_layout);
			couponViewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_top);
			couponViewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
			couponViewHolder.couponPrice = (TextView) convertView.findViewById(R.id.coupon_price);
			couponViewHolder.couponCar = (ImageView) convertView.findViewById(R.id.coupon_car_img);
			couponViewHolder.couponMsg =  (TextView) convertView.findViewById(R.id.coupon_msg);
			
			couponViewHolder.couponDateLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_date_layout);
			couponViewHolder.couponDateText = (TextView) convertView.findViewById(R.id.coupon_date_text);
			
			couponViewHolder.couponArrow = (ImageView) convertView.findViewById(R.id.coupon_arrow);
			
			int category = AppUtil.getInteger(coupon, "category");//1,注册 2,分享
			int status = AppUtil.getInteger(coupon, "status");
			if (category == 1) {
				//注册
				couponViewHolder.couponLayout.setBackgroundResource(R.drawable.spec_coupon_one_bg_selector);
				couponViewHolder.topLayout.setBackgroundResource(R.drawable.coupon_one);
				couponViewHolder.couponCar.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.coupon_one_car));
				couponViewHolder.couponDateLayout.setVisibility(View.VISIBLE);
				couponViewHolder.couponMsg.setTextColor(0xFFBF82AB);
				if (status == 0) {
					couponViewHolder.couponDateText.setText("马上去注册");
					couponViewHolder.couponArrow.setVisibility(View.VISIBLE);
					// Only status 0 rows get a listener; a tap anywhere on the coupon opens
					// RegistActivity with no extras.
					couponViewHolder.couponLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							baseActivity.pushView(RegistActivity.class, null);
						}
					});
				} else {
					couponViewHolder.couponDateText.setText("有效期：截止" + AppUtil.getString(coupon, "voidTime"));
					couponViewHolder.couponArrow.setVisibility(View.GONE);
				}
			} else if (category == 2) {
				//分享
				couponViewHolder.couponLayout.setBackgroundResource(R.drawable.spec_coupon_two_bg_selector);
				couponViewHolder.topLayout.setBackgroundResource(R.drawable.coupon_two);
				couponViewHolder.couponCar.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.coupon_two_car));
				couponViewHolder.couponDateLayout.setVisibility(View.VISIBLE);
				couponViewHolder.couponMsg.setTextColor(0xFF68B7D6);
				if (status == 0) {
					couponViewHolder.couponDateText.setText("马上去分享");
					couponViewHolder.couponArrow.setVisibility(View.VISIBLE);
					// Sharing passes the row's "url", "title" and "id" to the activity's share
					// method.
					couponViewHolder.couponLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							baseActivity.shareCircle(baseActivity.mContext, AppUtil.getString(coupon, "url"), AppUtil.getString(coupon, "title"), AppUtil.getString(coupon, "id"));
						}
					});
				} else {
					couponViewHolder.couponDateText.setText("有效期：截止" + AppUtil.getString(coupon, "voidTime"));
					couponViewHolder.couponArrow.setVisibility(View.GONE);
				}
			} else if (category == 3) {
				// Category 3 has no tap action; with status 0 the whole date area is hidden,
				// otherwise it shows the expiry without the arrow.
				couponViewHolder.couponLayout.setBackgroundResource(R.drawable.spec_coupon_three_bg_selector);
				couponViewHolder.topLayout.setBackgroundResource(R.drawable.coupon_three);
				couponViewHolder.couponCar.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.coupon_three_car));
				couponViewHolder.couponMsg.setTextColor(0xFF8FC320);
				if (status == 0) {
					couponViewHolder.couponDateLayout.setVisibility(View.GONE);
				} else {
					couponViewHolder.couponDateText.setText("有效期：截止" + AppUtil.getString(coupon, "voidTime"));
					couponViewHolder.couponArrow.setVisibility(View.GONE);
				}
			}
			// These fields are set for every category, including values outside 1 to 3, which keep
			// the layout's default styling; the price here comes from "voucherPrice", not "price".
			String price = AppUtil.getString(coupon, "voucherPrice");
			couponViewHolder.couponTitle.setText(AppUtil.getString(coupon, "msg"));
			couponViewHolder.couponPrice.setText(Html.fromHtml("<small><small>" + "￥" + "</small></small>" + price));
			couponViewHolder.couponMsg.setText(AppUtil.getString(coupon, "msgTwo"));
		}
		return convertView;
	}
	
	/**
	 * Shared by coupon types 1 to 3; each branch fills only the fields its layout contains, and
	 * the rest stay null.
	 */
	class ViewHolder {
		TextView date;
		TextView price;
		TextView leftText;
		TextView statusText;
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		Button rightButton;
		RelativeLayout couponLeftLayout;
	}
	
	/**
	 * Used only for coupon type 4, whose layout has its own set of views.
	 */
	class CouponViewHolder {
		RelativeLayout couponLayout;
		RelativeLayout topLayout;
		TextView couponTitle;
		TextView couponPrice;
		ImageView couponCar;
		TextView couponMsg;
		RelativeLayout couponDateLayout;
		TextView couponDateText;
		ImageView couponArrow;
	}
	
	/**
	 * One callback instance serves every type 1 button; preUiChange runs before the request and
	 * lateUiChange receives the raw reply.
	 */
	private GetUiChange userZeroUiChange = new GetUiChange() {
		public void preUiChange(String requestTag) {
			baseActivity.showDialog();
		}

		public void lateUiChange(Object object) {
			// The progress dialog is hidden before parsing, so it closes even if the reply fails
			// to cast or parse; such a reply shows the retry message.
			baseActivity.hideDialog();
			// The reply must be a JSON string. An "errorCode" of 0 shows the "msg" from the data
			// object, and any other code shows the fixed retry text.
			String result = (String) object;
			try {
				JSONObject resultObject = new JSONObject(result);
				int errorCode = AppUtil.getJsonIntegerValue(resultObject,"errorCode");
				if (errorCode == 0) {
					JSONObject dataJson = AppUtil.getDataJson(result);
					String msg = AppUtil.getJsonStringValue(dataJson, "msg");
					AppUtil.showCancelDialog(baseActivity, msg, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// After a successful use, dismissing the dialog pops the current
							// screen.
							baseActivity.popView();
						}
					});
				} else {
					AppUtil.showCancelDialog(baseActivity, "使用失败，请稍后重试！");
				}
			} catch (Exception e) {
				AppUtil.showCancelDialog(baseActivity, "使用失败，请稍后重试！");
			}
		}
	};
}
