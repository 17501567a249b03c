package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享: type "2" invites friends to a group purchase through the link in "url", type "3" is the
 * recommend-and-earn invitation. A link goes to the WeChat circle as a link; otherwise the
 * invitation card is shared as a picture.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.share_content)
	private TextView mShareContent;

	private String url;

	@Override
	protected int getLayoutId() {
		return R.layout.share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = mIntent.getStringExtra("url");
		if ("2".equals(mIntent.getStringExtra("type"))) {
			mNavTitle.setText("邀请好友拼团");
			mShareContent.setText("邀请好友一起拼团学车，人越多价格越低！");
		} else {
			mNavTitle.setText("我推荐我赚钱");
			mShareContent.setText("推荐好友来OK学车报名学车，好友报名成功您即可获得推荐奖励！");
		}
		findViewById(R.id.share_friend_btn).setOnClickListener(this);
		findViewById(R.id.share_circle_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.share_circle_btn && AppUtil.isNotEmpty(url)) {
			shareCircle(mContext, url, mShareContent.getText().toString(), "");
		} else {
			shareImg(mShareContent, view.getId() == R.id.share_circle_btn ? SHARE_MEDIA.WEIXIN_CIRCLE
					: SHARE_MEDIA.WEIXIN);
		}
	}
}
