package com.app.okxueche.util;

import com.app.okxueche.MyApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信接口：注册了 PayUtil 发起支付时所用 appId 的 IWXAPI
 */
public class WXUtil {

	public static IWXAPI getWXApiInstance() {
		IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.mContext, null);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		return api;
	}
}
