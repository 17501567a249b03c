/*
 * Sends requests through PostApi and works the same way as GetTask. Each public method wraps the
 * caller's GetUiChange in a BaseTask.UiChange adapter. getDatas runs PostApi.getDataString on a
 * new BaseTask and delivers the raw string to that adapter. Unlike GetTask, getList and getMap
 * look up jsonName at the top level of the response, not under a "data" object. The PostApi
 * instance is static and is replaced on each getInterface call.
 */
package com.app.okxueche.task;

import com.app.okxueche.api.PostApi;
import com.app.okxueche.base.BaseTask;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 操作Task类
 */
public class PostTask {
	private static PostTask postTask;
	private static PostApi api;
	private BaseTask.UiChange uiChange;
	private BaseTask<Map<String, String>, Integer, String> task;

	/**
	 * Creates a new instance and a new shared PostApi on every call.
	 */
	public static PostTask getInterface() {
		api = new PostApi();
		postTask = new PostTask();
		return postTask;
	}

	private void getDatas(String url, Map<String, String> params, BaseTask.UiChange uiChange) {
		task = new BaseTask<Map<String, String>, Integer, String>(uiChange) {
			@Override
			protected String doInBackground(Map<String, String>... para) {
				String result = null;
				// When the errorType inherited from BaseTask is already set, the request is
				// skipped and null is returned; otherwise a swallowed exception leaves the empty
				// string.
				if (errorType != null) {
					return null;
				} else {
					result = "";
					try {
						result = api.getDataString(url, params);
					} catch (Exception e) {
					}
				}
				return result;
			}
		};
		task.execute();
	}

	/**
	 * 获取一个集合
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param jsonName
	 *            json名字
	 * @param getUiChange
	 *            异步操作接口
	 */
	public void getList(final String url, final Map<String, String> params, final String jsonName,
			final GetUiChange getUiChange) {
		uiChange = new BaseTask.UiChange() {
			@Override
			public void preUiChange(String message) {
				getUiChange.preUiChange(message);
			}

			@Override
			public void lateUiChange(Object value, Boolean isSuccess, String errorMessage) {
				if (!isSuccess) {
					return;
				}
				String result = (String) value;
				// The array is read by jsonName straight from the response string; the listener is
				// called only when the array has elements, so an empty result produces no
				// callback.
				JSONArray jsonArray = AppUtil.getJsonArray(result, jsonName);
				if (jsonArray.length() > 0) {
					List<Map<String, Object>> list = AppUtil.JsonArrayToList(jsonArray);
					getUiChange.lateUiChange(list);
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param jsonName
	 *            json名字
	 * @param getUiChange
	 *            异步接口
	 */
	public void getMap(String url, Map<String, String> params, final String jsonName, final GetUiChange getUiChange) {
		uiChange = new BaseTask.UiChange() {
			@Override
			public void preUiChange(String message) {
				getUiChange.preUiChange(message);
			}

			@Override
			public void lateUiChange(Object value, Boolean isSuccess, String errorMessage) {
				if (!isSuccess) {
					return;
				}
				String result = (String) value;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// jsonName is looked up at the top level of the parsed response; a missing or
					// empty object, or unparsable JSON, ends without calling the listener.
					JSONObject resultObject = AppUtil.getJsonObject(jsonObject, jsonName);
					if (resultObject != null && resultObject.length() > 0) {
						Map<String, Object> map = AppUtil.JsonToMap(resultObject);
						getUiChange.lateUiChange(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * This is a separate type from GetTask.GetUiChange, so a listener written for one class cannot
	 * be passed to the other.
	 */
	public interface GetUiChange {
		public void preUiChange(String message);

		public void lateUiChange(Object value);
	}

	/**
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param getUiChange
	 *            异步接口
	 */
	public void getString(String url, Map<String, String> params, final GetUiChange getUiChange) {
		uiChange = new BaseTask.UiChange() {
			@Override
			public void preUiChange(String message) {
				getUiChange.preUiChange(message);
			}

			@Override
			public void lateUiChange(Object value, Boolean isSuccess, String errorMessage) {
				if (!isSuccess) {
					return;
				}
				// The raw response is passed through unchanged, with no parsing.
				getUiChange.lateUiChange(value);
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * Cancels only the request this instance started most recently.
	 */
	public void cancelTask() {
		if (task != null) {
			AppUtil.cancelTask(task);
		}
	}
}
