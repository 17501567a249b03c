/*
 * Entity for one video entry, with factories that read it from a JSON object or read a list of
 * them from a JSON array.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频信息
 * 
 */
public class VideoInfo implements Serializable {
    public int id;

    public String title;

    public String name;

    public long size;

    public String videoUrl;

    public String imgUrl;

    /**
     * Starts at 0, and no factory here sets it from JSON.
     */
    public int complteSize = 0;

    public String jspUrl;

    public int type;

    public static VideoInfo constructorItem(JSONObject videoJson) {
        VideoInfo video = new VideoInfo();
        video.id = AppUtil.getJsonIntegerValue(videoJson, "id");
        video.title = AppUtil.getJsonStringValue(videoJson, "title");
        video.name = AppUtil.getJsonStringValue(videoJson, "name");
        // size is read as a long, unlike the int id and type.
        video.size = AppUtil.getJsonLongValue(videoJson, "size");
        video.videoUrl = AppUtil.getJsonStringValue(videoJson, "videoUrl");
        video.imgUrl = AppUtil.getJsonStringValue(videoJson, "imgUrl");
        video.jspUrl = AppUtil.getJsonStringValue(videoJson, "jspUrl");
        video.type = AppUtil.getJsonIntegerValue(videoJson, "type");
        return video;
    }

    /**
     * A null array gives an empty list. Unlike IconInfo's version, one failing element discards
     * everything: the catch returns a new empty list instead of the items parsed so far.
     */
    public static List<VideoInfo> constructorList(JSONArray jsonArray) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        try {
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject videoJson = jsonArray.getJSONObject(i);
                    VideoInfo video = constructorItem(videoJson);
                    list.add(video);
                }
            }
        } catch (Exception e) {
            return new ArrayList<VideoInfo>();
        }
        return list;
    }
}
