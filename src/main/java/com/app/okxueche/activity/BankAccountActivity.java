/*
 * Collects a payout account from one of two forms, a bank card or an Alipay account, and submits
 * it to the server. initView puts both forms into a ViewFlipper, and the two tab buttons switch
 * between them while keeping payType in step with the visible form. The bank name and bankId
 * arrive from BankListActivity through onActivityResult. On confirm, onClick copies the active
 * form into the number and name fields, checkContent validates them, and a GetTask request is sent
 * whose reply is handled by getUiChange.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.BankAccount;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.LabelEditText;
import com.app.okxueche.view.LabelInfoEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加收款账号
 */
public class BankAccountActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 **/
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	/** 支付宝 **/
	@ViewInject(R.id.pay_alipay_btn)
	private Button mPayAlipayBtn;

	/** 银行卡 **/
	@ViewInject(R.id.pay_bank_btn)
	private Button mPayBankBtn;

	/** 确定 **/
	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;

	/** 账号切换字段 **/
	private int payType = 0;

	/** 账号切换界面 **/
	@ViewInject(R.id.pay_viewFlipper)
	private ViewFlipper mPayViewFlipper;

	/** 开户银行 **/
	private LabelInfoEditText mBankNameSelect;

	/** 银行卡号 **/
	private LabelEditText mBankNumber;

	/** 开户姓名 **/
	private LabelEditText mBankUserName;

	/** 支付宝账号 **/
	private LabelEditText mAlipayNumber;

	/** 支付宝姓名 **/
	private LabelEditText mAlipayName;

	/** 提交的账号信息 **/
	private String bankId, bankname, number, name;

	/**
	 * Set only when a submit passes validation, so onDestroy can cancel that request; it stays
	 * null if nothing was sent.
	 */
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.bank_account_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Builds both forms. The order of addView calls fixes the flipper indexes that onClick relies
	 * on: bank form is child 0 and Alipay form is child 1.
	 */
	private void initView() {
		mNavTitle.setText("我的收款账号");
		View bankLayout = inflater.inflate(R.layout.pay_bank_layout, null);
		mBankNameSelect = (LabelInfoEditText) bankLayout
				.findViewById(R.id.pay_select_bank);
		mBankNameSelect.setOnClickListener(this);
		mBankNumber = (LabelEditText) bankLayout.findViewById(R.id.pay_bank_num);
		mBankUserName = (LabelEditText) bankLayout.findViewById(R.id.pay_bank_name);
		// Added first, so the bank form is child 0 and is shown at start, matching the initial
		// payType of 0.
		mPayViewFlipper.addView(bankLayout);

		View alipayLayout = inflater.inflate(R.layout.pay_alipay_layout, null);
		mAlipayNumber = (LabelEditText) alipayLayout
				.findViewById(R.id.pay_alipay_num);
		mAlipayName = (LabelEditText) alipayLayout
				.findViewById(R.id.pay_alipay_name);
		// Added second, so the Alipay form is child 1.
		mPayViewFlipper.addView(alipayLayout);
		// Marks the bank tab selected to match the bank form that the flipper shows first.
		mPayBankBtn.setSelected(true);
		mPayBankBtn.setOnClickListener(this);
		mPayAlipayBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		setTextChange();
	}

	/**
	 * Sets up per-field listeners: text-size watchers on the content views and focus-loss checks
	 * on the two account-number fields.
	 */
	private void setTextChange() {
		mBankNumber.getContentView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field uses 15sp and any input switches it to 20sp; for example,
				// deleting the last character drops it back to 15sp.
				if (s.length() == 0) {
					mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					mBankNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mBankUserName.getContentView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mBankUserName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					mBankUserName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mAlipayNumber.getContentView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					mAlipayNumber.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		mAlipayName.getContentView().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				} else {
					mAlipayName.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Validates the card number only when the field loses focus, and only if something was
		// typed, so an empty field shows no message here.
		mBankNumber.getContentView().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// A 15-character entry triggers the message, while 16 or more pass;
							// checkContent applies the same limit again on submit.
							if (AppUtil.isNotEmpty(mBankNumber.getContent())
									&& mBankNumber.getContent().length() < 16) {
								AppUtil.showRadiusToast(mContext, "亲~您输入的卡号位数有误",
										Gravity.CENTER_VERTICAL, 0, 0);
							}
						}
					}
				});

		mAlipayNumber.getContentView().setOnFocusChangeListener(
				new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (AppUtil.isNotEmpty(mAlipayNumber.getContent())) {
								// Checked against two patterns: exactly 11 digits (for example
								// 12345678901), or an address-like form of local part, @, and
								// domain parts. A value that matches neither shows the error
								// toast.
								String account = mAlipayNumber.getContent();
								// 支付宝账号须为11位手机号或邮箱
								if (!AppUtil.isCheckString(account, "\\d{11}")
										&& !AppUtil
												.isCheckString(
														account,
														"^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
									AppUtil.showRadiusToast(mContext,
											"亲~您输入的支付宝账号有误", Gravity.CENTER_VERTICAL, 0, 0);
								}
							}
						}
					}
				});
	}

	/**
	 * Handles the two tab buttons, the confirm button and the bank picker row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_bank_btn:
			mPayBankBtn.setSelected(true);
			mPayAlipayBtn.setSelected(false);
			// The flipper holds two children, so showNext from child 1 wraps to child 0; payType
			// changes only when the view actually flips.
			if (mPayViewFlipper.getDisplayedChild() != 0) {
				mPayViewFlipper.showNext();
				payType = 0;
			}
			break;

		case R.id.pay_alipay_btn:
			mPayBankBtn.setSelected(false);
			mPayAlipayBtn.setSelected(true);
			// From child 0, showPrevious wraps to child 1, the Alipay form.
			if (mPayViewFlipper.getDisplayedChild() != 1) {
				mPayViewFlipper.showPrevious();
				payType = 1;
			}
			break;
		case R.id.confirm_btn:// 确定
			/** 判断账户 **/
			Map<String, String> params = new HashMap<String, String>();
			// The fields must be filled before checkContent runs, because checkContent reads
			// number, name and bankId rather than the views.
			if (payType == 0) {// 银行卡
				bankname = mBankNameSelect.getContent();
				// bankId is null until a bank has been picked in BankListActivity; checkContent
				// rejects that case.
				params.put("bankId", bankId);
				number = mBankNumber.getContent();
				name = mBankUserName.getContent();
			} else if (payType == 1) {// 支付宝
				bankname = "alipay";
				// Alipay submissions send the fixed bankId 10000 instead of a picked bank.
				params.put("bankId", "10000");
				number = mAlipayNumber.getContent();
				name = mAlipayName.getContent();
			}
			// The request is sent only when every check passes; otherwise checkContent has already
			// shown a toast and nothing is sent.
			if (checkContent()) {
				params.put("bankAccount", number);
				params.put("userName", name);
				task = GetTask.getInterface();
				task.getString("https://api.example/jiaxiao/student/updateStudentBankAccount.do", params, getUiChange);
			}
			break;
		case R.id.pay_select_bank://选择银行
			// Request code 1 must match the check in onActivityResult.
			pushForResultView(BankListActivity.class, null, 1);
			break;
		}
	}

	/**
	 * 校验字段
	 */
	private boolean checkContent() {
		// Returns true when the active form is complete. Checks run in order and stop at the first
		// failure, showing one toast for that rule. For a bank card the order is: bank picked,
		// number present, number at least 16 characters, name present, name at least 2 characters.
		// For Alipay, only presence of the account and name is checked here.
		if (payType == 0) {
			if (AppUtil.isEmpty(bankId)) {
				AppUtil.showRadiusToast(mContext, "亲~请选择您的银行", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			} else if (AppUtil.isEmpty(number)) {
				AppUtil.showRadiusToast(mContext, "亲~请输入您的卡号", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			} else if (AppUtil.isNotEmpty(number) && number.length() < 16) {
				AppUtil.showRadiusToast(mContext, "亲~您输入的卡号位数有误", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			} else if (AppUtil.isEmpty(name)) {
				AppUtil.showRadiusToast(mContext, "亲~请输入您的姓名", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			} else if (AppUtil.isNotEmpty(name) && name.length() < 2) {
				AppUtil.showRadiusToast(mContext, "亲~您输入的姓名错误", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			}
		} else if (payType == 1) {
			if (AppUtil.isEmpty(number)) {
				AppUtil.showRadiusToast(mContext, "亲~请输入您的支付宝账号", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			} else if (AppUtil.isEmpty(name)) {
				AppUtil.showRadiusToast(mContext, "亲~请输入您的支付宝姓名", Gravity.CENTER_VERTICAL, 0, 0);
				return false;
			}
		}
		return true;
	}

	/**
	 * 提交回调
	 */
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		// Closes the progress dialog, then parses the reply as JSON. An errorCode of 0 together
		// with a non-null BankAccount shows a success dialog whose button closes this screen. A
		// non-zero code shows a failure toast. When the code is 0 but no BankAccount is built,
		// nothing is shown.
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String s = (String) result;
			try {
				JSONObject json = new JSONObject(s);
				int error = AppUtil.getJsonIntegerValue(json, "errorCode");
				if (error == 0) {
					BankAccount bankAccount = BankAccount
							.constructBankAccount(json);
					if (bankAccount != null) {
						AppUtil.showCancelDialog(mContext, "亲~您的账号已提交成功！",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popView();
									}
								});
					}
				} else {
					AppUtil.showRadiusToast(mContext, "提交失败！");
				}
			} catch (Exception e) {
				AppUtil.showRadiusToast(mContext, "提交失败！");
			}
		}
	};

	/**
	 * 回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only request code 1 together with result code 1, the pair that BankListActivity
		// sends after an item is tapped. It stores bankId for submission and shows the bank name
		// in the selector.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				String pickedBankName = data.getStringExtra("bankName");
				bankId = data.getStringExtra("bankId");
				mBankNameSelect.setContent(pickedBankName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancels the submit request only if one was created.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}

}
