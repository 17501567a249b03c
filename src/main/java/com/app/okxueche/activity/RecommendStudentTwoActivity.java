/*
 * Standalone screen for the recommend_student_two layout that sets the navigation title and fills
 * in the account prompt text.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

public class RecommendStudentTwoActivity extends BaseActivity{

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	
	@ViewInject(R.id.recommend_account_text)
	private TextView mRecommendAccountText;
	
	@Override
	protected int getLayoutId() {
		
		return R.layout.recommend_student_two;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		
		mNavTitle.setText("我推荐我赚钱");
		
		// The <b> tag is rendered as bold, so only the clause after the comma is emphasised.
		mRecommendAccountText.setText(Html.fromHtml("马上就会有大把的钱了，<b>填写账号收钱吧</b>"));
		
	}

}
