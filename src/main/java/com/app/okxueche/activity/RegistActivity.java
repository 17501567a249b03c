/*
 * Registers or logs in a student by phone and SMS code, or hands a WeChat login on to phone
 * binding. One onClick serves all three buttons: it reads the phone and starts a parameter map
 * before it checks which button was hit, and the WeChat branch ignores both. Each request's
 * callback reads the server's errorcode through errorCode, where 0 means success.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.User;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册/登录 by phone and SMS code (getValidPhoneCode.do, then student/validateCode.do, as
 * BindingPhoneActivity does). The validated user is stored with User.constructUser and the screen
 * closes, so the caller reads the registered user on return. WeChat login stores the nickname,
 * head photo and openId and goes on to BindingPhoneActivity to bind a phone.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.regist_phone_edit)
	private EditText mPhoneEdit;
	@ViewInject(R.id.regist_code_edit)
	private EditText mCodeEdit;
	@ViewInject(R.id.regist_getcode_btn)
	private Button mGetCodeBtn;
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;

	/**
	 * Holds only the latest request; a second tap replaces it, and onDestroy cancels the one held.
	 */
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.regist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("注册");
		mGetCodeBtn.setBackgroundResource(R.drawable.orange_radius_bg);
		mConfirmBtn.setBackgroundResource(R.drawable.orange_radius_bg);
		mGetCodeBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		findViewById(R.id.regist_wx_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String phone = mPhoneEdit.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		switch (view.getId()) {
		case R.id.regist_getcode_btn:
			// Only the length is checked: any eleven characters pass, while ten or twelve stop
			// here with a prompt.
			if (phone.length() != 11) {
				AppUtil.showShortMessage(mContext, "请输入11位手机号");
				return;
			}
			// type "1" goes only with the code request; the validate request sends phone and code.
			params.put("type", "1");
			task = GetTask.getInterface();
			task.getString("http://service.example/jiaxiao/getValidPhoneCode.do", params, codeUiChange);
			break;
		case R.id.confirm_btn:
			// The code must be exactly six characters, and both checks run before any request, so
			// a short entry never reaches the server.
			if (phone.length() != 11 || mCodeEdit.getText().length() != 6) {
				AppUtil.showShortMessage(mContext, "请输入手机号和6位验证码");
				return;
			}
			params.put("code", mCodeEdit.getText().toString());
			task = GetTask.getInterface();
			task.getString("http://service.example/jiaxiao/student/validateCode.do", params, validateUiChange);
			break;
		case R.id.regist_wx_btn:
			UMShareAPI.get(mContext).getPlatformInfo(thisActivity, SHARE_MEDIA.WEIXIN, authListener);
			break;
		}
	}

	private GetTask.GetUiChange codeUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			// The button is disabled and grayed while the request runs, so repeat taps cannot send
			// a second SMS request before the answer arrives.
			mGetCodeBtn.setClickable(false);
			mGetCodeBtn.setBackgroundResource(R.drawable.gray_radius_bg);
		}

		@Override
		public void lateUiChange(Object result) {
			// The sent notice appears only for errorcode 0, but the button is re-enabled either
			// way so the user can try again.
			if (errorCode(result) == 0) {
				AppUtil.showLongMessage(mContext, getString(R.string.msg_send));
			}
			mGetCodeBtn.setClickable(true);
			mGetCodeBtn.setBackgroundResource(R.drawable.orange_radius_bg);
		}
	};

	private GetTask.GetUiChange validateUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			try {
				if (errorCode(result) == 0) {
					// Only a zero errorcode stores the answer as the user; a parse failure is
					// printed and left to the check below.
					User.constructUser(new JSONObject((String) result));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success is judged from the stored user, not from the answer: a saved positive
			// studentId closes the screen, and anything else shows the failure message and keeps
			// it open.
			if (MyApplication.getUserId() > 0) {
				AppUtil.showShortMessage(mContext, getString(R.string.validate_success));
				popView();
			} else {
				AppUtil.showShortMessage(mContext, getString(R.string.validate_fail));
			}
		}
	};

	/** The server's errorcode in an answer, -1 when the answer is not JSON. */
	private int errorCode(Object result) {
		try {
			// A missing errorcode gives -1 through optInt, and a null or non-JSON answer throws
			// and also gives -1; {"errorcode":0} gives 0.
			return new JSONObject((String) result).optInt("errorcode", -1);
		} catch (Exception e) {
			return -1;
		}
	}

	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// commit writes the profile synchronously, so it is already stored when
			// BindingPhoneActivity starts.
			MyApplication.config.edit().putString("nickName", data.get("nickname"))
					.putString("wxHeadPhoto", data.get("headimgurl")).putString("openId", data.get("openid")).commit();
			Bundle bundle = new Bundle();
			// This screen closes after opening the binding screen, so going back from there does
			// not return here.
			bundle.putString("cooperationType", "1");
			pushView(BindingPhoneActivity.class, bundle);
			popView();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			AppUtil.showShortMessage(mContext, "微信登录失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			AppUtil.showShortMessage(mContext, "微信登录已取消");
		}
	};

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
