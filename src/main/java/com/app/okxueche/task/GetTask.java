/*
 * Runs an HTTP request through GetApi on a BaseTask background task and hands the result to a
 * caller-supplied GetUiChange. Each public get method wraps the caller's listener in a
 * BaseTask.UiChange adapter and stores it in uiChange. It then calls getDatas, which builds and
 * executes a new task. The adapter turns the raw response string into a list, a map or the
 * unchanged string before forwarding it. The GetApi instance is static, so every GetTask shares
 * it, and each getInterface call replaces it.
 */
package com.app.okxueche.task;

import android.app.Activity;
import android.util.Log;

import com.app.okxueche.api.GetApi;
import com.app.okxueche.base.BaseTask;
import com.app.okxueche.util.AppUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTask {
	private static GetTask getTask;
	private static GetApi api;
	private BaseTask.UiChange uiChange;
	private BaseTask<Map<String, String>, Integer, String> task;

	/**
	 * Each call builds a fresh GetApi and a fresh GetTask and overwrites both static fields, so
	 * callers get a new instance rather than a shared one.
	 */
	public static GetTask getInterface(Activity thisActivity) {
		WeakReference<Activity> activityReference = new WeakReference<Activity>(thisActivity);
		api = new GetApi();
		getTask = new GetTask();
		return getTask;

	}
	public static GetTask getInterface() {
		api = new GetApi();
		getTask = new GetTask();
		return getTask;
	}

	/**
	 * Each call replaces the task field, so cancelTask can only reach the request started most
	 * recently by this instance.
	 */
	private void getDatas(String url, Map<String, String> params,BaseTask.UiChange uiChange) {

		task = new BaseTask<Map<String, String>, Integer, String>(uiChange) {
			@Override
			protected String doInBackground(Map<String, String>... para) {
				String result=null;
				// errorType is the field inherited from BaseTask; when it is already set, no
				// request is made and null is delivered instead of a string.
				if (errorType != null)
					return null;
				result="";
				// A failure inside getDataString is swallowed, so result keeps the empty string
				// set just above rather than null.
				try {
					result = api.getDataString(url, params);
				} catch (Exception e) {
				}
				return result;
			}
		};
		task.execute();
	}

	/**
	 * 获取一个ArrayList数组
	 * 
	 * @param url
	 *            url地址
	 * @param jsonName
	 *            json名字
	 * @param getUiChange
	 *            接口方法实现类
	 */
	public void getList(final String url, final Map<String, String> params,final String jsonName,final GetUiChange getUiChange) {
		uiChange = new BaseTask.UiChange() {
			@Override
			public void preUiChange(String message) {
			    getUiChange.preUiChange(message);
			}

			@Override
			public void lateUiChange(Object value, Boolean isSuccess, String errorMessage) {
				// The caller's lateUiChange runs only after a successful, non-empty parse; on any
				// failure or empty level the caller hears nothing.
				if (!isSuccess) {
					return;
				}
				String result=(String)value;
			    try{
			    	if(AppUtil.isNotEmpty(result)){
						try {
							// The response must nest the array under "data", then under jsonName,
							// as in {"data":{"<jsonName>":[...]}}; parse errors are printed and
							// the callback is skipped.
							JSONObject json=new JSONObject(result);
							if(AppUtil.jsonIsNotEmpty(json)){
								JSONObject dataJson = AppUtil.getJsonObject(json, "data");
								if(AppUtil.jsonIsNotEmpty(dataJson)){
									JSONArray jsonArray = AppUtil.getJsonArray(dataJson, jsonName);
									if(jsonArray.length() > 0){
										List<Map<String, Object>> list = AppUtil.JsonArrayToList(jsonArray);
										getUiChange.lateUiChange(list);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			        
			    }catch(Exception e){
			        e.printStackTrace();
			    }
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * 获取一个map
	 * @param url	地址
	 * @param params 参数
	 * @param jsonName	json名字
	 * @param getUiChange	接口方法实现类
	 */
	public void getMap(String url, Map<String, String> params,final String jsonName,final GetUiChange getUiChange) {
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
				String result=(String)value;
				 try {
					// The path is the same as in getList, but data.<jsonName> must be a non-empty
					// object, which AppUtil.JsonToMap converts before the listener is called.
					JSONObject jsonObject=new JSONObject(result);
					if(AppUtil.jsonIsNotEmpty(jsonObject)){
						JSONObject dataJson = AppUtil.getJsonObject(jsonObject, "data");
						if(AppUtil.jsonIsNotEmpty(dataJson)){
							JSONObject resultObject = AppUtil.getJsonObject(dataJson, jsonName);
					        if (resultObject != null && resultObject.length() > 0) {
					            Map<String, Object> map = AppUtil.JsonToMap(resultObject);
					            getUiChange.lateUiChange(map);
					        }
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * 接口方法
	 * 
	 */
	public interface  GetUiChange {
	    public void preUiChange(String message);
	    
		/**
		 * Receives a List of maps from getList, a Map from getMap, or the raw response from
		 * getString.
		 */
		public void lateUiChange(Object value);
	}

	/**
	 * @param getUiChange	接口方法实现类
	 */
	public void getString(String url, Map<String, String> params,final GetUiChange getUiChange) {
		
		uiChange = new BaseTask.UiChange() {
			@Override
			public void preUiChange(String message) {
			    // Unlike getList and getMap, this adapter tolerates a null GetUiChange, so the
			    // request can be fired without anyone listening for the result.
			    if (getUiChange!=null) {
			    	getUiChange.preUiChange(message);
				}
			}

			@Override
			public void lateUiChange(Object value, Boolean isSuccess, String errorMessage) {
				if (!isSuccess) {
					return;
				}
				Log.d("data", "result="+value.toString());
				if (getUiChange!=null) {
					getUiChange.lateUiChange(value);
				}
			}
		};
		getDatas(url, params, uiChange);
	}

	/**
	 * Only the task from the latest get call is cancelled, because each call replaces the task
	 * field; AppUtil.cancelTask does the cancelling.
	 */
	public void cancelTask() {
		if (task != null) {
			AppUtil.cancelTask(task);
		}
	}
}
