/* Part of the server stand-in (see StubServer): the endpoints of the app's question area. Seed: seed/questions.json. */
package com.app.okxueche.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuestionRoutes {
    private static final String[] IMAGE_KEYS = { "imgUrl", "imgSample_one", "imgSample_two", "imgSample_three",
            "imgSample_four", "jspUrl", "videoUrl" };

    static void register(final StubServer s) throws Exception {
        s.route("/jiaxiao/question/getAllQuestionData.do", req -> new JSONObject()
                .put("questionAll", urls(s, s.list("questionAll"), null, null))
                .put("specialQuestion", s.list("specialQuestion")));
        // type 1: the sign groups of the exclusive practice screen; type 2: the categories of group 1.
        s.route("/jiaxiao/student/getTrafficIcon_preposition.do", req -> new JSONObject().put(
                "1".equals(req.get("type")) ? "trafficIcon_preposition" : "trafficIcon_preposition_then",
                urls(s, s.list("trafficIcon_preposition"), "type", req.get("type"))));
        s.route("/jiaxiao/student/getTrafficIcon.do",
                req -> new JSONObject().put("trafficIcon", urls(s, s.list("trafficIcon"), "type", req.get("type"))));
        s.route("/jiaxiao/student/getTrafficIcon_learnVideo.do",
                req -> new JSONObject().put("trafficIcon", urls(s, s.list("learnVideo"), "type", req.get("type"))));
        JSONArray videos = s.list("learnVideo");
        for (int i = 0; i < videos.length(); i++) {
            final int size = videos.getJSONObject(i).getInt("size");
            // Each learn-video URL from the seed is answered with as many zero bytes as the
            // record's size, not real video data as a real video server would send.
            s.route(videos.getJSONObject(i).getString("videoUrl"), req -> new byte[size]);
        }
        s.route("/jiaxiao/question/insertScroe.do", req -> {
            if (req.studentId() <= 0)
                throw new StubServer.Fail(1, "未登录");
            s.list("examScores").put(new JSONObject().put("studentId", req.studentId()).put("type", req.get("type"))
                    .put("score", req.getInt("score", 0)).put("examTime", req.getInt("examTime", 0))
                    .put("city", req.get("city", "")).put("time", StubServer.now()));
            return new JSONObject();
        });
        s.route("/jiaxiao/student/getExamScoreRanking.do", req -> ranking(s, req));
    }

    /** The records whose field equals value (all when field is null), with paths made URLs on the stand-in. */
    private static JSONArray urls(StubServer s, JSONArray list, String field, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = new JSONObject(list.getJSONObject(i).toString());
            if (field != null && !o.optString(field).equals(value))
                continue;
            for (String k : IMAGE_KEYS)
                if (o.has(k))
                    o.put(k, s.url(o.getString(k)));
            out.put(o);
        }
        return out;
    }

    /**
     * Each student's best score of the subject (type_kemu) in the period (type_time 1 today, 2 the last 7
     * days, 3 the last 30 days, 4 all) and area (type_area, "" for all), ranked by score, then the shorter
     * exam time; myScore is the caller's row and place.
     */
    private static JSONObject ranking(StubServer s, StubServer.Req req) throws Exception {
        int period = req.getInt("type_time", 4);
        long day = 24 * 3600L, now = StubServer.now();
        long from = period == 1 ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() : period == 2 ? now - 7 * day : period == 3 ? now - 30 * day : 0;
        String area = req.get("type_area", "");
        Map<Integer, JSONObject> best = new HashMap<Integer, JSONObject>();
        JSONArray scores = s.list("examScores");
        for (int i = 0; i < scores.length(); i++) {
            JSONObject o = scores.getJSONObject(i);
            if (!o.optString("type").equals(req.get("type_kemu")) || o.getLong("time") < from
                    || (area.length() > 0 && !area.equals(o.optString("city"))))
                continue;
            JSONObject old = best.get(o.getInt("studentId"));
            if (old == null || better(o, old))
                best.put(o.getInt("studentId"), o);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>(best.values());
        rows.sort((a, b) -> better(a, b) ? -1 : better(b, a) ? 1 : 0);
        JSONObject data = new JSONObject();
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = rows.get(i), student = s.find("students", "studentId", o.getInt("studentId"));
            JSONObject row = new JSONObject().put("realName", student == null ? "" : student.optString("realName"))
                    .put("score", String.valueOf(o.getInt("score"))).put("examTime", o.getLong("examTime"));
            list.put(row);
            if (o.getInt("studentId") == req.studentId())
                data.put("myScore", new JSONObject(row.toString()).put("ranking", String.valueOf(i + 1)));
        }
        return data.put("ExamScoreRanking", list);
    }

    private static boolean better(JSONObject a, JSONObject b) {
        return a.optInt("score") > b.optInt("score")
                || (a.optInt("score") == b.optInt("score") && a.optLong("examTime") < b.optLong("examTime"));
    }
}
