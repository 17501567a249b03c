package com.app.okxueche.util.upyun;

import android.util.Base64;

import com.app.okxueche.util.MD5Util;

import org.json.JSONObject;

/**
 * 又拍云表单上传的策略与签名
 */
public class UpYunUtils {

	/** Base64 of the policy JSON: bucket, expiry (Unix seconds) and the path the file is saved under. */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws Exception {
		JSONObject policy = new JSONObject();
		policy.put("bucket", bucket);
		policy.put("expiration", expiration);
		policy.put("save-key", saveKey);
		return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/** MD5 of "policy&form-api-key". */
	public static String signature(String source) {
		return MD5Util.MD5Encode(source, "utf-8");
	}
}
