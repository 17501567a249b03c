/*
 * Hosts FightCarMainFragment in frame_layout under a fixed title and forwards activity results to
 * it.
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

public class QueryFightCarMainActivity extends BaseActivity {
	private FightCarMainFragment fightCarMainFragment;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	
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

	private void initView() {
		fm = getFragmentManager();
		// savedInstanceState is not checked, so every onCreate replaces the container's content
		// with a new fragment instance.
		transaction = fm.beginTransaction();
		fightCarMainFragment = new FightCarMainFragment();
		transaction.replace(R.id.frame_layout, fightCarMainFragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base handling runs first, and the fragment field is set in onCreate, so it is
		// non-null by the time a result arrives.
		super.onActivityResult(requestCode, resultCode, data);
		// The county picker started by the fragment answers here.
		fightCarMainFragment.onActivityResult(requestCode, resultCode, data);
	}

}
