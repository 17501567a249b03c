/*
 * Hub for the student's personal screens. onCreate gives all seven entries one click handler.
 * onResume rewrites the user line and asks the server how many messages, coupons and lessons are
 * newer than the stored last-seen times, then lights a red dot on each entry whose count is above
 * zero. Because this runs on every resume, a new registration or a visit to a list shows up as
 * soon as the user returns.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CenterButtonView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心: the entries to the personal screens. Messages, coupons and the lesson schedule carry a
 * red dot while getPersonalInfo.do counts something new for them; a visitor gets the register entry.
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.center_user_text)
	private TextView mUserText;
	@ViewInject(R.id.center_message)
	private CenterButtonView mMessageBtn;
	@ViewInject(R.id.center_coupon)
	private CenterButtonView mCouponBtn;
	@ViewInject(R.id.center_schedule)
	private CenterButtonView mScheduleBtn;

	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.personal_center;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("个人中心");
		int[] ids = { R.id.center_user_text, R.id.center_message, R.id.center_coupon, R.id.center_schedule,
				R.id.center_coach, R.id.center_collection, R.id.center_profit };
		// Each id is routed to the same listener and only does something if onClick has a case for
		// it.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A positive studentId in the saved user marks a registered student; otherwise the line
		// invites the visitor to register.
		if (MyApplication.getUserId() > 0) {
			mUserText.setText(MyApplication.getUserPhone());
		} else {
			mUserText.setText("您未注册，点击注册");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageLastTime", MyApplication.getMessagelasttime());
		params.put("couponLastTime", MyApplication.getCouponlasttime());
		params.put("courseLastTime", MyApplication.getCourselasttime());
		// Each resume replaces the previous task, so onDestroy can cancel only the most recent
		// request.
		task = GetTask.getInterface();
		task.getString("http://service-a.example/jiaxiao/student/getPersonalInfo.do", params,
				new GetTask.GetUiChange() {
					@Override
					public void preUiChange(String requestTag) {
					}

					@Override
					public void lateUiChange(Object result) {
						JSONObject data = AppUtil.getDataJson((String) result);
						// When the answer has no data object, the dots keep their state from the
						// last check.
						if (AppUtil.jsonIsNotEmpty(data)) {
							mMessageBtn.setShowPoint(AppUtil.getJsonIntegerValue(data, "messageCount") > 0);
							mCouponBtn.setShowPoint(AppUtil.getJsonIntegerValue(data, "couponCount") > 0);
							mScheduleBtn.setShowPoint(AppUtil.getJsonIntegerValue(data, "courseCount") > 0);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.center_user_text:
			// For a registered student the tap does nothing, since the line already shows their
			// phone.
			if (MyApplication.getUserId() <= 0) {
				pushView(RegistActivity.class, null);
			}
			break;
		case R.id.center_message:
			pushView(MessageActivity.class, null);
			break;
		case R.id.center_coupon:
			pushView(CouponListActivity.class, null);
			break;
		case R.id.center_schedule:
			pushView(XcpqActivity.class, null);
			break;
		case R.id.center_coach:
			pushView(CenterCoachInfoActivity.class, null);
			break;
		case R.id.center_collection:
			Bundle bundle = new Bundle();
			// The collection screen is opened with the title 推荐教练.
			bundle.putString("title", "推荐教练");
			pushView(CollectionCoachActivity.class, bundle);
			break;
		case R.id.center_profit:
			pushView(ProfitAccountActivity.class, null);
			break;
		}
	}
}
