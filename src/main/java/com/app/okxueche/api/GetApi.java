/*
 * Fetches a path via the inherited getJsonObject and unwraps the JSON reply. Each method clears
 * params, adds the caller's pairs, lets httpHelper construct them, then sends the request. All but
 * getDataString pass the reply through BaseBean.isConnectedSuccess before reading its "data"
 * object.
 */
package com.app.okxueche.api;

import android.util.Log;

import com.app.okxueche.MyException;
import com.app.okxueche.base.BaseApi;
import com.app.okxueche.base.BaseBean;
import com.app.okxueche.entiy.User;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//提交方式是get
public class GetApi extends BaseApi {
    // 获得data
    public Map<String, Object> getData(String path, Map<String, String> paramMap,
            String key) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // params is instance state reused by every call, so clearing it keeps pairs from an
        // earlier request out of this one.
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        JSONObject json = getJsonObject(path);
        // isConnectedSuccess throws MyException when "ret" is missing or not "ok", so failures
        // reach the caller as exceptions rather than empty results.
        if (BaseBean.isConnectedSuccess(json)) {
            JSONObject dataJson = AppUtil.getJsonObject(json, "data");
            // The key is checked only after the request has succeeded. An empty key therefore
            // still sends the call and still surfaces server errors, then yields a fresh empty
            // map.
            if (AppUtil.isEmpty(key))
                return new HashMap<String, Object>();
            JSONObject sonJSON = AppUtil.getJsonObject(dataJson, key);
            data = AppUtil.JsonToMap(sonJSON);
        }
        return data;
    }

    // 获得list dataList
    public List<Map<String, Object>> getDataList(String path,
            Map<String, String> paramMap, String key) throws Exception {
        List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        JSONObject json = getJsonObject(path);
        if (BaseBean.isConnectedSuccess(json)) {
            JSONObject dataJson = AppUtil.getJsonObject(json, "data");
            // Unlike getData, key goes to getJsonArray without an emptiness check.
            JSONArray sonJSON = AppUtil.getJsonArray(dataJson, key);
            listData = AppUtil.JsonArrayToList(sonJSON);
        }
        return listData;
    }

    public String getDataString(String path, Map<String, String> paramMap)
            throws Exception {
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        // There is no success check here, so error replies are logged and returned as text rather
        // than thrown.
        JSONObject json = getJsonObject(path);
        Log.d("data", "jsonObject=" + json);
        return json.toString();
    }

    public User validateCodeOfRegister(Map<String, String> paramMap)
            throws MyException {
        String path = "https://app.drivingapp.example/jiaxiao/coaches/validateCode.do";
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        JSONObject json = getJsonObject(path);
        // user is built from the reply's "data" object; a failed reply surfaces as MyException
        // from the check below.
        User user = null;
        if (BaseBean.isConnectedSuccess(json))
            user = User.constructUser(json);
        return user;
    }
}
