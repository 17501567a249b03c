/*
 * Uploads each given file path in turn on a BaseTask background thread and returns the list of
 * upload responses. Every upload is signed with a policy built from the bucket and the key given
 * to the constructor.
 */
package com.app.okxueche.task;

import com.app.okxueche.Constants;
import com.app.okxueche.base.BaseTask;
import com.app.okxueche.entiy.ErrorType;
import com.app.okxueche.util.upyun.UpYunUtils;
import com.app.okxueche.util.upyun.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上传
 */
public class UpyunUploadTask extends BaseTask<String, Void, List<String>> {
	private String bucket;
	private String apikey;

	public UpyunUploadTask(UiChange uiChange, String bucket, String key) {
		super(uiChange);
		this.bucket = bucket;
		this.apikey = key;
	}

	@Override
	protected List<String> doInBackground(String... filePaths) {
		if (errorType != null)
			return null;

		List<String> result = new ArrayList<String>();
		try {
			for (int i = 0; i < filePaths.length; i++) {
				Calendar now = Calendar.getInstance();
				// The save path is /year/month/day/millis.jpg; Calendar.MONTH is zero-based, hence
				// the +1, so month index 0 becomes 1.
				String saveKey = File.separator + now.get(Calendar.YEAR) + File.separator
						+ (now.get(Calendar.MONTH) + 1) + File.separator + now.get(Calendar.DAY_OF_MONTH)
						+ File.separator + System.currentTimeMillis() + ".jpg";
				String policy = UpYunUtils.makePolicy(saveKey, Constants.EXPIRATION, bucket);
				// The signature is computed over the policy joined to the key with "&".
				String signature = UpYunUtils.signature(policy + "&" + apikey);
				String answer = Uploader.upload(policy, signature, bucket, filePaths[i]);
				result.add(answer);
			}
		} catch (Exception e) {
			// The first failure ends the loop and sets errorType -3, but the responses already
			// collected are still returned.
			errorType = new ErrorType(-3, "上传图片失败！");
			e.printStackTrace();
		}
		return result;
	}

}
