/*
 * Part of the server stand-in (see StubServer): the endpoints of the app's main area (start, home,
 * personal centre, login, messages, lesson schedule, recommendations), computed from the store
 * seeded by seed/main.json. Times are Unix seconds. Records other areas may read:
 *   regions:    {regionId, city (without 市), regionPrice (only where the special-coach offer is
 *               open), counties: [{countyId, county}]}
 *   classes:    {studentClassId, regionId, classType, title, c1/c2: [{coachesClassId, className,
 *               classNameInfo}]} (coachesClassId is the classId of the coach area)
 *   students:   the keys User.constructItem reads (studentId, phone, created, userStats, latitude,
 *               longitude, certificate_status, certificate_pic, registTime, status, attentionCount,
 *               realName, bankAccount {bankId, bankAccount, userName, bankName}) plus city,
 *               personalPhotoUrl, openId, cooperationType, activeTime; recommendCount is counted
 *               from recommends
 *   recommends: {referrerId, realName, createTime, isfirst, price, recount, reprice}
 *   messages, courses, and the pay area's coupons: {studentId (0 or none: everyone), createTime,
 *               ...}, counted by getPersonalInfo after the lastTime params
 *   banners {pic, pushCode}, tips [text], welcomeImg {version, pic}, phoneCodes {phone: code}.
 * Picture fields hold paths under /img/ and are answered as full URLs.
 */
package com.app.okxueche.server;

import com.app.okxueche.server.StubServer.Fail;
import com.app.okxueche.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MainRoutes {
    private static final String[] USER_KEYS = {"studentId", "phone", "created", "userStats", "latitude",
            "longitude", "certificate_status", "certificate_pic", "registTime", "status", "attentionCount",
            "realName", "bankAccount"};

    static void register(final StubServer s) {
        s.route("/jiaxiao/student/locationRegion.do", req -> {
            JSONObject region = region(s, req.get("city", "").replace("市", ""), req.get("county", ""));
            if (region == null)
                throw new Fail(1, "您所在的城市还未开通");
            return new JSONObject().put("regionId", region.getString("regionId"));
        });
        s.route("/jiaxiao/updateStudentActive.do", req -> {
            JSONObject student = s.find("students", "studentId", req.studentId());
            if (student != null)
                student.put("activeTime", StubServer.now());
            return new JSONObject();
        });
        s.route("/jiaxiao/student/getWelcomeImg.do", req -> {
            JSONObject img = s.store.getJSONObject("welcomeImg");
            return new JSONObject().put("version", img.getInt("version")).put("imgUrl", s.url(img.getString("pic")));
        });
        s.route("/jiaxiao/student/getHomePageImg.do", req -> {
            JSONArray rolls = new JSONArray(s.list("banners").toString());
            for (int i = 0; i < rolls.length(); i++)
                rolls.getJSONObject(i).put("pic", s.url(rolls.getJSONObject(i).getString("pic")));
            return new JSONObject().put("rollList", rolls).put("question", s.list("tips"));
        });
        s.route("/directPurchaseVoucher/findIsOpen", req -> {
            JSONObject region = s.find("regions", "regionId", req.get("cityId"));
            if (region == null || !region.has("regionPrice"))
                throw new Fail(1, "该城市未开通特价教练");
            return StubServer.ok(new JSONArray().put(new JSONObject().put("regionPrice", region.getInt("regionPrice"))));
        });
        s.route("/getClassInfo", req -> StubServer.ok(classes(s, req.get("regionId"))));
        s.route("/jiaxiao/student/getHomePageClassInfo.do", req -> {
            JSONObject region = region(s, req.get("city", ""), "");
            return new JSONObject().put("form", classes(s, region == null ? null : region.getString("regionId")));
        });
        s.route("/jiaxiao/student/getClassComparisonInfo.do", req -> {
            JSONObject c = s.find("classes", "studentClassId", req.get("studentClassId"));
            if (c == null)
                throw new Fail(1, "班型不存在");
            JSONObject info = new JSONObject().put("title", c.getString("title"))
                    .put("c1", c.getJSONArray("c1")).put("c2", c.getJSONArray("c2"));
            return new JSONObject().put("coachesClassInfo", info);
        });

        s.route("/jiaxiao/student/getUserInfo.do", req -> user(s, s.student(req)));
        s.route("/jiaxiao/student/getPersonalInfo.do", req -> new JSONObject()
                .put("messageCount", mine(s.list("messages"), req.studentId(), req.get("messageLastTime")).size())
                .put("couponCount", mine(s.list("coupons"), req.studentId(), req.get("couponLastTime")).size())
                .put("courseCount", mine(s.list("courses"), req.studentId(), req.get("courseLastTime")).size()));
        s.route("/jiaxiao/student/getmessage.do", req -> new JSONObject().put("messages",
                pick(mine(s.list("messages"), req.studentId(), req.get("lastTime")), "content", "createTime", "params")));
        s.route("/jiaxiao/studentCourseList.do", req -> new JSONObject().put("courseList",
                pick(mine(s.list("courses"), req.studentId(), null), "studyTime", "subject", "content", "id")));

        s.route("/jiaxiao/getValidPhoneCode.do", req -> {
            s.issueCode(req.get("phone", ""));
            return new JSONObject();
        });
        StubServer.Handler validate = req -> validate(s, req);
        s.route("/jiaxiao/student/validateCode.do", validate);
        s.route("/jiaxiao/coaches/validateCode.do", validate);

        s.route("/jiaxiao/student/getStudentRecommend.do", req -> new JSONObject().put("recommend",
                pick(recommends(s, req.studentId()), "realName", "createTime", "isfirst", "price", "recount", "reprice")));
        s.route("/jiaxiao/student/getStudentRecommendRanking.do", req -> {
            String city = req.get("city", "").replace("市", "");
            JSONArray students = s.list("students");
            List<JSONObject> ranked = new ArrayList<JSONObject>();
            for (int i = 0; i < students.length(); i++) {
                JSONObject st = students.getJSONObject(i);
                int total = 0;
                for (JSONObject r : recommends(s, st.getInt("studentId")))
                    total += r.optInt("price") + Math.max(0, r.optInt("recount")) * r.optInt("reprice");
                if (total > 0)
                    ranked.add(new JSONObject().put("allPrice", total).put("name", st.optString("realName"))
                            .put("city", st.optString("city")).put("personalPhotoUrl", s.url(st.optString("personalPhotoUrl"))));
            }
            ranked.sort((a, b) -> b.optInt("allPrice") - a.optInt("allPrice"));
            JSONArray local = new JSONArray();
            for (JSONObject r : ranked)
                if (r.optString("city").equals(city))
                    local.put(r);
            return new JSONObject().put("ranking", local).put("countryRanking", new JSONArray(ranked));
        });
    }

    /** The region of the city, else the one holding the county; null when neither is known. */
    private static JSONObject region(StubServer s, String city, String county) throws Exception {
        JSONObject byCity = city.isEmpty() ? null : s.find("regions", "city", city.replace("市", ""));
        if (byCity != null || county.isEmpty())
            return byCity;
        JSONArray regions = s.list("regions");
        for (int i = 0; i < regions.length(); i++)
            for (int j = 0; j < regions.getJSONObject(i).getJSONArray("counties").length(); j++)
                if (county.equals(regions.getJSONObject(i).getJSONArray("counties").getJSONObject(j).getString("county")))
                    return regions.getJSONObject(i);
        return null;
    }

    /** The region's classes as home-page tiles. */
    private static JSONArray classes(StubServer s, String regionId) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = s.list("classes");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("regionId").equals(regionId))
                found.add(all.getJSONObject(i));
        return pick(found, "classType", "studentClassId");
    }

    /** Records for the student (or for everyone) created after lastTime (seconds; empty: all), newest first. */
    private static List<JSONObject> mine(JSONArray list, int studentId, String lastTime) throws Exception {
        long since = lastTime == null || lastTime.isEmpty() ? -1 : Long.parseLong(lastTime.trim());
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            int owner = o.optInt("studentId");
            if ((owner == 0 || owner == studentId) && o.optLong("createTime") > since)
                found.add(o);
        }
        found.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return found;
    }

    /** Copies of the records holding only the given keys. */
    private static JSONArray pick(List<JSONObject> records, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject o : records) {
            JSONObject c = new JSONObject();
            for (String k : keys)
                c.putOpt(k, o.opt(k));
            out.put(c);
        }
        return out;
    }

    /** The student as User.constructItem reads it. */
    private static JSONObject user(StubServer s, JSONObject student) throws Exception {
        return pick(List.of(student), USER_KEYS).getJSONObject(0)
                .put("recommendCount", recommends(s, student.getInt("studentId")).size());
    }

    /** The friends the student recommended. */
    private static List<JSONObject> recommends(StubServer s, int referrerId) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray all = s.list("recommends");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optInt("referrerId") == referrerId)
                found.add(all.getJSONObject(i));
        return found;
    }

    /** Checks the code stored for the phone, then finds or creates the student with that phone. */
    private static JSONObject validate(StubServer s, Req req) throws Exception {
        String phone = req.get("phone", "");
        s.checkCode(phone, req.get("code", ""));
        JSONObject student = s.find("students", "phone", phone);
        if (student == null) {
            JSONArray students = s.list("students");
            int id = 0;
            for (int i = 0; i < students.length(); i++)
                id = Math.max(id, students.getJSONObject(i).getInt("studentId"));
            long now = StubServer.now();
            student = new JSONObject().put("studentId", id + 1).put("phone", phone).put("created", now)
                    .put("registTime", now).put("userStats", 1).put("status", 1).put("realName", "")
                    .put("certificate_status", 0).put("attentionCount", 0);
            students.put(student);
        }
        if (!req.get("openId", "").isEmpty())
            student.put("openId", req.get("openId")).put("cooperationType", req.get("cooperationType", ""));
        return user(s, student);
    }
}
