package com.app.okxueche.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.app.okxueche.base.BaseTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shared helpers. The JSON and map readers take null objects, missing keys and bad text without
 * throwing: a missing object or list reads as null, a missing text as "", a missing number as 0.
 * Nested objects and arrays stay JSONObject/JSONArray inside the maps, so getString gives their
 * JSON text and getList converts them when asked.
 */
public class AppUtil {

    // ---------------------------------------------------------------- JSON

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The "data" object of a server answer, or null. */
    public static JSONObject getDataJson(String resp) {
        return getJsonObject(parse(resp), "data");
    }

    public static boolean jsonIsNotEmpty(JSONObject json) {
        return json != null && json.length() > 0;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** The array under a top-level key of the text, empty when absent. */
    public static JSONArray getJsonArray(String json, String key) {
        JSONArray array = getJsonArray(parse(json), key);
        return array == null ? new JSONArray() : array;
    }

    public static String getJsonStringValue(JSONObject json, String key) {
        if (json == null || json.isNull(key))
            return "";
        return json.optString(key);
    }

    public static int getJsonIntegerValue(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static long getJsonLongValue(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    public static boolean getJsonBooleanValue(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static Map<String, Object> JsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.isNull(key) ? null : json.opt(key));
            }
        }
        return map;
    }

    public static List<Map<String, Object>> JsonArrayToList(JSONArray array) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                list.add(JsonToMap(array.optJSONObject(i)));
        }
        return list;
    }

    /** The list under data.key of a server answer; null when absent. */
    public static List<Map<String, Object>> getJsonList(String resp, String key) {
        JSONArray array = getJsonArray(getDataJson(resp), key);
        return array == null ? null : JsonArrayToList(array);
    }

    /** The object under data.key of a server answer; null when absent. */
    public static Map<String, Object> getJsonMap(String resp, String key) {
        JSONObject json = getJsonObject(getDataJson(resp), key);
        return json == null ? null : JsonToMap(json);
    }

    /** The list under a top-level key of a server answer; null when absent. */
    public static List<Map<String, Object>> getJsonDataArray(String resp, String key) {
        JSONArray array = getJsonArray(parse(resp), key);
        return array == null ? null : JsonArrayToList(array);
    }

    /** A top-level value of a server answer as text, "" when absent. */
    public static String getKeyValue(String resp, String key) {
        return getJsonStringValue(parse(resp), key);
    }

    /** The query parameters of a URL as a JSON object's text, e.g. "a.do?pushCode=10005" gives {"pushCode":"10005"}. */
    public static String getParamsByURL(String url) {
        JSONObject json = new JSONObject();
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames())
                json.put(name, uri.getQueryParameter(name));
        } catch (Exception e) {
            // not a hierarchical URL: no parameters
        }
        return json.toString();
    }

    // ---------------------------------------------------------------- map rows

    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }

    private static double getNumber(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(getString(map, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getInteger(Map<String, Object> map, String key) {
        return (int) getNumber(map, key);
    }

    public static double getDouble(Map<String, Object> map, String key) {
        return getNumber(map, key);
    }

    public static long getLong(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : (long) getNumber(map, key);
    }

    /** A nested list of rows (a JSONArray from the server or a list put there); null when absent. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getList(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof JSONArray)
            return JsonArrayToList((JSONArray) value);
        return value instanceof List ? (List<Map<String, Object>>) value : null;
    }

    /** A nested list of texts, empty when absent. */
    public static List<String> getStringList(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        List<String> list = new ArrayList<String>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                list.add(((JSONArray) value).optString(i));
        } else if (value instanceof List) {
            for (Object o : (List<?>) value)
                list.add(String.valueOf(o));
        }
        return list;
    }

    // ---------------------------------------------------------------- strings

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isEmpty(String s) {
        return !isNotEmpty(s);
    }

    /** False when the text holds a character that may not be posted: < > ' " & \ % */
    public static boolean checkStringLegal(String s) {
        return !s.matches("(?s).*[<>'\"&\\\\%].*");
    }

    public static boolean isCheckString(String s, String regex) {
        return s != null && s.matches(regex);
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public static void showShortMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showRadiusToast(Context context, String msg) {
        showShortMessage(context, msg);
    }

    public static void showRadiusToast(Context context, String msg, int gravity, int x, int y) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public static void showAlertDialog(Context context, String title, String msg) {
        showAlertDialog(context, title, msg, null);
    }

    public static void showAlertDialog(Context context, String title, String msg,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", listener).show();
    }

    public static void showCancelDialog(Context context, String msg) {
        showCancelDialog(context, msg, null);
    }

    /** A one-button message; the listener runs once the dialog is closed, by its button or by back. */
    public static void showCancelDialog(Context context, String msg, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("确定", null).create();
        if (listener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    listener.onClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
                }
            });
        }
        dialog.show();
    }

    public static ProgressDialog showProgress(Activity activity) {
        return ProgressDialog.show(activity, null, "请稍候...");
    }

    // ---------------------------------------------------------------- screen

    public static int convertDpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // ---------------------------------------------------------------- files

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void deleteApkFile(File file) {
        if (file.exists())
            file.delete();
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Megabytes with one decimal, cut not rounded: 1572864 gives "1.5". */
    public static String ByteToM(long bytes) {
        return String.valueOf((int) (bytes / 1024.0 / 1024.0 * 10) / 10.0);
    }

    // ---------------------------------------------------------------- network, device, location

    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the screen is still open (not finishing). */
    public static boolean isOpen(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /** The great-circle distance in km with one decimal, as text: callers append "km" or "公里". */
    public static String gps2m(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 6378.137 * 2 * Math.asin(Math.sqrt(Math.min(1, a)));
        return String.valueOf(Math.round(km * 10) / 10.0);
    }

    // ---------------------------------------------------------------- signing and tasks

    /** "k1=v1&k2=v2…" sorted by key, values URL-encoded in UTF-8: the text that gets signed. */
    public static String sortParamsToSign(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
        }
        return sb.toString();
    }

    public static void cancelTask(BaseTask<?, ?, ?> task) {
        if (task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);
    }
}
