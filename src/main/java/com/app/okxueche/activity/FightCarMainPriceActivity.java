/*
 * Shows FightCarMainFragment under the title "拼团学车", created with groupType -1 and no JSON data,
 * and forwards activity results to that fragment.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.FightCarMainFragment;
import com.app.okxueche.tag.ViewInject;

public class FightCarMainPriceActivity extends BaseActivity{
	
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private FightCarMainFragment fightCarMainFragment;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	
	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mNavTitle.setText("拼团学车");
		initView();
	}
	
	/** 初始化页面 */
	private void initView() {
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		// The -1 type and null data are what this screen passes instead of a server reply.
		fightCarMainFragment = new FightCarMainFragment(-1, null);
		transaction.replace(R.id.frame_layout, fightCarMainFragment);
		transaction.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment is created in onCreate, so it exists when results come back.
		fightCarMainFragment.onActivityResult(requestCode, resultCode, data);
	}
}
