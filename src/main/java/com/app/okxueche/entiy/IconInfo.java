/*
 * Entity describing one icon's title, text, image and link. Its factories build one from a JSON
 * object or a list from a JSON array.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图标不同类型对应的数据
 * 
 */
public class IconInfo implements Serializable {
    public int id;
    public String title;
    public String content;
    public String imgUrl;
    public String jspUrl;
    public int type;
    public String typeName;

    public static IconInfo constructorItem(JSONObject jsonData) {
        IconInfo icon = new IconInfo();

        icon.id = AppUtil.getJsonIntegerValue(jsonData, "id");
        icon.title = AppUtil.getJsonStringValue(jsonData, "title");
        icon.content = AppUtil.getJsonStringValue(jsonData, "content");
        icon.imgUrl = AppUtil.getJsonStringValue(jsonData, "imgUrl");
        icon.jspUrl = AppUtil.getJsonStringValue(jsonData, "jspUrl");
        // type and typeName are read as separate keys; neither is derived from the other.
        icon.type = AppUtil.getJsonIntegerValue(jsonData, "type");
        icon.typeName = AppUtil.getJsonStringValue(jsonData, "typeName");

        return icon;
    }
    
    /**
     * A null array yields an empty list. The try wraps the whole loop, so the first element that
     * fails stops parsing and only the items already built are returned; later elements are
     * dropped.
     */
    public static List<IconInfo> constructorList(JSONArray jsonArray){
        List<IconInfo> list = new ArrayList<IconInfo>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    IconInfo icon = constructorItem(jsonObject);
                    list.add(icon);
                }
            } catch (Exception e) {
                
            }
        }
        return list;
    }
}
