/*
 * Tests the AppUtil and DateUtil helpers under Robolectric. Most checks parse the one canned
 * server answer in RESP, then read its rows with the typed readers; on empty, malformed or keyless
 * input the tests expect null, "" or 0 rather than an exception. The later tests cover link
 * parsing, sorted signing text, input checks, distance, size and date formatting, and the cancel
 * dialog's button.
 */
package com.app.okxueche.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /**
     * One coach row carries a number as text (km), a tag list, two nested arrays and an explicit
     * null. Beside it, myScore holds a numeric examTime and data holds a boolean flag.
     */
    private static final String RESP = "{\"ret\":\"ok\",\"errorcode\":0,\"data\":{\"coachesList\":[{\"name\":\"王\",\"km\":\"3.5\","
            + "\"bqList\":[\"耐心\",\"准时\"],\"countyGroupPrice\":[{\"price\":100}],\"c1\":[{\"param\":\"7\"}],\"empty\":null}],"
            + "\"myScore\":{\"score\":\"96\",\"examTime\":1460000000},\"flag\":true}}";

    @Test
    public void serverAnswersAreUnwrappedFromDataAndMissingKeysReadAsEmpty() {
        // lists and maps sit under "data"; missing ones are null so screens keep their rows
        List<Map<String, Object>> coaches = AppUtil.getJsonList(RESP, "coachesList");
        assertEquals("王", AppUtil.getString(coaches.get(0), "name"));
        assertNull(AppUtil.getJsonList(RESP, "none"));
        assertEquals(1460000000L, AppUtil.getLong(AppUtil.getJsonMap(RESP, "myScore"), "examTime"));
        assertNull(AppUtil.getJsonMap(RESP, "none"));
        // a failed request leaves "" or bad text: nothing throws
        assertNull(AppUtil.getDataJson(""));
        assertNull(AppUtil.getJsonList("<html>", "coachesList"));
        // "{}" has no data key, so whatever getDataJson returns must count as empty.
        assertFalse(AppUtil.jsonIsNotEmpty(AppUtil.getDataJson("{}")));
        // Unlike getJsonList, which gives null on bad input, getJsonArray gives an empty array
        // here.
        assertEquals(0, AppUtil.getJsonArray("", "list").length());
        // top-level values
        assertEquals("0", AppUtil.getKeyValue(RESP, "errorcode"));
        assertEquals("", AppUtil.getKeyValue(RESP, "errordesc"));
        // In RESP, "data" holds an object, not an array, so this is null; the next line puts a
        // one-row array under the same key.
        assertNull(AppUtil.getJsonDataArray(RESP, "data"));
        assertEquals(1, AppUtil.getJsonDataArray("{\"data\":[{\"classType\":\"C1\"}]}", "data").size());
        // typed readers on a null object or missing key
        JSONObject data = AppUtil.getDataJson(RESP);
        assertEquals("", AppUtil.getJsonStringValue(null, "ret"));
        assertEquals("", AppUtil.getJsonStringValue(data, "none"));
        // The missing object from getJsonObject still lets getJsonIntegerValue answer 0.
        assertEquals(0, AppUtil.getJsonIntegerValue(AppUtil.getJsonObject(data, "none"), "x"));
        assertTrue(AppUtil.getJsonBooleanValue(data, "flag", false));
        assertFalse(AppUtil.getJsonBooleanValue(data, "none", false));
        assertTrue(AppUtil.JsonArrayToList(null).isEmpty());
    }

    @Test
    public void rowValuesParseTextAndKeepNestedJson() throws Exception {
        Map<String, Object> row = AppUtil.getJsonList(RESP, "coachesList").get(0);
        assertEquals("", AppUtil.getString(row, "missing"));
        // An explicit JSON null reads as "", the same as a missing key.
        assertEquals("", AppUtil.getString(row, "empty"));
        assertEquals(0, AppUtil.getInteger(row, "missing"));
        // km is stored as the text "3.5", and getDouble parses it.
        assertEquals(3.5, AppUtil.getDouble(row, "km"), 0);
        row.put("studentClassId", "-2");
        assertEquals(-2, AppUtil.getInteger(row, "studentClassId"));
        // a nested array read as text is JSON again (FightCarCountyActivity → FightCarMainFragment)
        assertEquals(100, new JSONArray(AppUtil.getString(row, "countyGroupPrice")).getJSONObject(0).getInt("price"));
        // nested lists: rows, tags; a list put back into a map reads the same
        assertEquals(7, AppUtil.getInteger(AppUtil.getList(row, "c1").get(0), "param"));
        // Writes the parsed list back into the row, so the next read goes through a List value
        // instead of JSON.
        row.put("c1", AppUtil.getList(row, "c1"));
        assertEquals("7", AppUtil.getString(AppUtil.getList(row, "c1").get(0), "param"));
        assertNull(AppUtil.getList(row, "c2"));
        assertEquals(Arrays.asList("耐心", "准时"), AppUtil.getStringList(row, "bqList"));
        assertTrue(AppUtil.getStringList(row, "missing").isEmpty());
    }

    @Test
    public void linksSigningAndInputChecks() throws Exception {
        // a web link's query becomes the JSON that ParesePushExra reads
        assertEquals("10005", new JSONObject(AppUtil.getParamsByURL("http://h.example/a.do?pushCode=10005&id=3"))
                .getString("pushCode"));
        // A URI with no query part yields an empty JSON object.
        assertEquals("{}", AppUtil.getParamsByURL("mailto:x@y.example"));
        // the signed text: sorted, URL-encoded
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderNum", "N1");
        params.put("accName", "张 三");
        // Keys come out sorted (accName before orderNum) whatever the insertion order. The space
        // becomes "+", and each Chinese character becomes its UTF-8 percent escapes.
        assertEquals("accName=%E5%BC%A0+%E4%B8%89&orderNum=N1", AppUtil.sortParamsToSign(params));
        // Alipay account: 11-digit phone or e-mail (BankAccountActivity)
        assertTrue(AppUtil.isCheckString("13800138000", "\\d{11}"));
        // Ten digits fail the eleven-digit pattern.
        assertFalse(AppUtil.isCheckString("1380013800", "\\d{11}"));
        assertTrue(AppUtil.checkStringLegal("教练很耐心"));
        assertFalse(AppUtil.checkStringLegal("<script>"));
        assertTrue(AppUtil.isEmpty(null));
        assertFalse(AppUtil.isNotEmpty(""));
    }

    @Test
    public void distancesSizesAndDates() {
        // one degree of latitude is about 111.3 km; callers append "km" and parse it back
        assertEquals("111.3", AppUtil.gps2m(30, 120, 31, 120));
        // 1572864 bytes is exactly 1.5 × 1048576, and the added 100000 bytes make about 1.595. The
        // expected "1.5" shows that the extra digits are cut, not rounded.
        assertEquals("1.5", AppUtil.ByteToM(1572864 + 100000));
        // the server's and the database's times come as epoch seconds
        String p = "yyyy-MM-dd HH:mm";
        // The text "1460000000" is taken as seconds, so it must format like 1460000000000
        // milliseconds.
        assertEquals(DateUtil.format(1460000000000L, p), DateUtil.format("1460000000", p));
        assertEquals("", DateUtil.format((String) null, p));
        // Text that is not a number comes back unchanged.
        assertEquals("soon", DateUtil.format("soon", p));
    }

    @Test
    public void cancelDialogRunsItsListenerWhenClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] clicked = new View[1];
        AppUtil.showCancelDialog(activity, "亲~您所在城市暂未开通！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲~您所在城市暂未开通！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal and the listener call run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The listener receives the positive button's own view.
        assertEquals(dialog.getButton(DialogInterface.BUTTON_POSITIVE), clicked[0]);
    }
}
