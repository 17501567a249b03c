/*
 * Registers the device with JPushInterface under an alias and optional tags. Both public
 * setPushUser variants reject empty input and then call setPushAliasAndTag with the alias only and
 * null tags. Tags, when given, are checked one by one with isValidTagAndAlias.
 */
package com.app.okxueche.util;

import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.okxueche.MyApplication;
import com.app.okxueche.entiy.User;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 推送类
 */
public class PushUtil {

	/**
	 * 设置别名和标签
	 * 
	 * @param alias
	 *            别名
	 * @param tags
	 *            标签
	 */
	private static void setPushAliasAndTag(String alias, String tags) {
		// An empty alias registers nothing.
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		Set<String> tagSet = new HashSet<String>();
		if (AppUtil.isNotEmpty(tags)) {
			// Tags are comma-separated and duplicates collapse in the HashSet; one invalid tag
			// aborts the whole call, so "a,b c" registers nothing because of the space.
			String[] tagArray = tags.split(",");
			for (String tagItem : tagArray) {
				if (!isValidTagAndAlias(tagItem)) {
					return;
				}
				tagSet.add(tagItem);
			}
		}
		// The callback only logs the returned alias and tags; responseCode is not checked.
		JPushInterface.setAliasAndTags(MyApplication.mContext, alias, tagSet, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String resultAlias, Set<String> resultTags) {
				Log.d("PUSH", "s=" + resultAlias);
				for (String tag : resultTags) {
					Log.d("PUSH", "str=" + resultTags);
				}
			}
		});
	}

	/**
	 * 是否为合法的标签和别名
	 * 
	 * @param s
	 *            字符串
	 * @return true或false
	 */
	public static boolean isValidTagAndAlias(String s) {
		// Allows characters from the given Unicode range, digits, ASCII letters, underscore and
		// hyphen; {0,} admits the empty string, so "a,,b" passes with an empty tag.
		Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 设置推送用户信息
	 * 
	 * @param user
	 *            设置推送用户信息
	 */
	public static void setPushUser(User user) {
		// Users with an id of 0 or below are ignored; the alias is the decimal id, so 42 becomes
		// "42".
		if (user != null && user.id > 0) {
			Log.d("MyMain", "user.id:" + user.id);
			setPushAliasAndTag(String.valueOf(user.id), null);
		}
	}
	/**
	 * 设置推送信息
	 * @param pushId	推送id
	 */
	public static void setPushUser(String pushId) {
		if (pushId != null && pushId.length() > 0) {
			setPushAliasAndTag(pushId, null);
		}
	}
}
