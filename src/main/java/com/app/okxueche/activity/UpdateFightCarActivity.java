/*
 * Order matters here: super.onCreate sets the message_list_main layout and fills mNavTitle through
 * BaseActivity's view injection, and only after that is the fragment built with that title view
 * and placed in frame_layout.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.UpdateFightCarFragment;
import com.app.okxueche.tag.ViewInject;

/**
 * 换团：承载 UpdateFightCarFragment，它按服务器数据设置标题；支付结果转给它。
 */
public class UpdateFightCarActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private UpdateFightCarFragment updateFightCarFragment;

	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mNavTitle is non-null here only because super.onCreate has already injected it; building
		// the fragment before that call would hand it a null view.
		updateFightCarFragment = new UpdateFightCarFragment(mNavTitle);
		getFragmentManager().beginTransaction().replace(R.id.frame_layout, updateFightCarFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field holds the same instance that was committed in onCreate, so the result reaches
		// the fragment that is on screen.
		updateFightCarFragment.onActivityResult(requestCode, resultCode, data);
	}
}
