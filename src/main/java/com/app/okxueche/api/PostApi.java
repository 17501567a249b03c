/*
 * Follows the same request-and-unwrap flow as the GET client, but each call folds all parameters
 * into one JSON-encoded "data" pair and sends them with getJsonResponseByPost. The order is fixed:
 * clear params, add the caller's pairs, let httpHelper construct them, then run addData. The
 * packed JSON therefore holds the list as it stands after construction.
 */
package com.app.okxueche.api;

import com.app.okxueche.base.BaseApi;
import com.app.okxueche.base.BaseBean;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostApi extends BaseApi {
    public Map<String, Object> getData(String path, Map<String, String> paramMap,
            String key) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        addData();
        JSONObject json = getJsonResponseByPost(path, params);
        if (BaseBean.isConnectedSuccess(json)) {
            JSONObject dataJson = AppUtil.getJsonObject(json, "data");
            // The key is checked only after the post and the success check. An empty key still
            // sends the request and still throws on server errors, then returns an empty map.
            if (AppUtil.isEmpty(key))
                return new HashMap<String, Object>();
            JSONObject sonJSON = AppUtil.getJsonObject(dataJson, key);
            data = AppUtil.JsonToMap(sonJSON);
        }
        return data;
    }

    public List<Map<String, Object>> getDataList(String path,
            Map<String, String> paramMap, String key) throws Exception {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        addData();
        JSONObject json = getJsonResponseByPost(path, params);
        if (BaseBean.isConnectedSuccess(json)) {
            JSONObject dataJson = AppUtil.getJsonObject(json, "data");
            // key goes to getJsonArray unchecked here, unlike in getData.
            JSONArray sonJSON = AppUtil.getJsonArray(dataJson, key);
            data = AppUtil.JsonArrayToList(sonJSON);
        }
        return data;
    }

    // 获得String
    public String getDataString(String path, Map<String, String> paramMap)
            throws Exception {
        params.clear();
        if (paramMap != null)
            addAllParams(paramMap);
        httpHelper.constructParams(params);
        addData();
        // Without an isConnectedSuccess check, error replies are returned as text rather than
        // thrown.
        JSONObject json = getJsonResponseByPost(path, params);
        return json.toString();
    }

    // 将所有参数打包成一个 JSON 字符串，作为唯一的 "data" 参数
    private void addData() {
        Iterator iter = params.iterator();
        // Names become HashMap keys, so a repeated name keeps only its last value and the pair
        // order is not kept. Example: pairs a=1 and b=2 become the single pair
        // data={"a":"1","b":"2"}, with key order possibly different.
        Map<String, String> map = new HashMap<String, String>();
        while (iter.hasNext()) {
            BasicNameValuePair param = (BasicNameValuePair) iter.next();
            map.put(param.getName(), param.getValue());
        }
        JSONObject json = new JSONObject(map);
        // Clearing after the copy drops every original pair, so the request carries only the one
        // "data" entry.
        params.clear();
        params.add(new BasicNameValuePair("data", json.toString()));
    }
}
