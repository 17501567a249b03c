/*
 * Shows the saved payout bank account and links to the screen that edits it. The fields are filled
 * in onResume instead of onCreate, so coming back from BankAccountActivity shows the edited
 * account.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.BankAccount;
import com.app.okxueche.tag.ViewInject;

/**
 * 我的收款账号：显示保存的收款账号（MyApplication.getBankAccount），修改时去 BankAccountActivity，回来后重新读取。
 */
public class AccountNumberInfoActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.account_bank_name)
	private TextView mBankName;
	@ViewInject(R.id.account_number)
	private TextView mAccountNumber;
	@ViewInject(R.id.account_user_name)
	private TextView mUserName;
	@ViewInject(R.id.account_update_btn)
	private Button mUpdateBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.account_number_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("我的收款账号");
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushView(BankAccountActivity.class, null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Parsed again from preferences on each resume, so changes saved by the edit screen appear
		// here.
		BankAccount account = MyApplication.getBankAccount();
		// With no saved account, the three text views keep whatever the layout gives them.
		if (account != null) {
			mBankName.setText(account.bankName);
			mAccountNumber.setText(account.bankAccount);
			mUserName.setText("开户姓名：" + account.userName);
		}
	}
}
