/*
 * Receives WeChat payment results: the launching or new intent is handed to a WeChat API object,
 * which calls back onResp. Success sends an action.wxpaysuccess broadcast, failure shows a
 * message, and the activity finishes either way.
 */
package com.app.okxueche.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyMain", "WXPayEntryActivity");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		WXUtil.getWXApiInstance().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the creating
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// 成功,广播支付结果
			 Intent it= new Intent();
			 it.setAction("action.wxpaysuccess");
			 sendBroadcast(it);
	         // Sends the same intent again through the app-local broadcast manager, so receivers
	         // registered either globally or locally are notified.
	         LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
		} else {
			AppUtil.showLongMessage(mContext, "支付失败");
		}
		finish();
	}
}
