/*
 * Part of the server stand-in (see StubServer): the endpoints of the app's coach area (search and
 * filter chips, coach detail, collections, comments, training grounds, recommended and paid
 * coach), computed from the store seeded by seed/coaches.json, the regions, classes, students
 * and recommends of seed/main.json and the orders of PayRoutes (the paid coach is the coach of the
 * student's paid class order). The classId of this area is a class's coachesClassId. Records:
 *   fahrschules: training grounds {fahrschuleId, name, schoolName, address, regionId, countyId,
 *                latitude, longitude}
 *   coaches:     {coachesId, name, sex (1 = 女), age, workYear, carModel, fahrschuleId, coachesno,
 *                attentionCount, recommendCoaches, personalPhotoUrl, coacheBq, bqList, personalDesc,
 *                license, prices {classId: price}}; a coach sits in its ground's county
 *   coachFilters: the filter chips beside class and county {paramsName, title, field, list:
 *                [{param, text, min, max}]}, matched against the coach's field (age, or price)
 *   comments {coachesId, studentId, name, type 0 good/1 middle/2 bad, comment, createTime,
 *   headPortraitUrl}, collects {studentId, coachesId, classId}, coachReferrals {studentId, coachesId,
 *   classId}, recommendOffers.
 * A coach's hpcount counts its good comments; its attentionCount adds its collectors.
 */
package com.app.okxueche.server;

import com.app.okxueche.server.StubServer.Fail;
import com.app.okxueche.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each route is a lambda registered on the StubServer. It reads request parameters through Req,
 * reads and changes the shared store lists in place, and answers with a JSONObject or refuses by
 * throwing Fail. The helpers build the shared views: matches filters the search, row and info
 * shape a coach (info extends row), grounds groups coaches by training ground, and collected and
 * comments query the stored lists. Because all hands back the store's own objects, any put on them
 * changes the store, so copy is used before stored offers and comments are decorated. Collects
 * written by the collect routes feed back into attentionCount, isCollect, collectCount and the
 * recommended card.
 */
class CoachRoutes {
    /** Coaches per page of the paged search (isFen=1). */
    static final int PAGE = 5;

    static void register(final StubServer s) {
        s.route("/jiaxiao/student/getClassComparisonInfoRegion.do", req -> {
            // With a studentClassId the class is looked up by it alone. Only without one does
            // classId pick the class owning that choice, and an unknown class gets an empty
            // object.
            JSONObject cls = studentClass(s, req.get("studentClassId"), req.get("classId"));
            if (cls == null)
                return new JSONObject();
            // The request's regionId wins, else the class's own. An unknown region gives no county
            // chip and no default countyId.
            JSONObject region = s.find("regions", "regionId", req.get("regionId", cls.optString("regionId")));
            // The class chip always comes first, holding the c1 and c2 choices as param/text
            // pairs. The county chip, when present, is second, and the seeded filter chips follow
            // in store order.
            JSONArray chips = new JSONArray().put(new JSONObject().put("paramsName", "classId").put("title", "班型")
                    .put("c1", classChoices(cls.optJSONArray("c1"))).put("c2", classChoices(cls.optJSONArray("c2"))));
            JSONObject data = new JSONObject().put("coachesClassInfo", new JSONObject().put("title", cls.optString("title")));
            JSONArray counties = region == null ? new JSONArray() : region.getJSONArray("counties");
            if (counties.length() > 0) {
                JSONArray list = new JSONArray();
                for (JSONObject c : all(counties))
                    list.put(new JSONObject().put("param", c.getInt("countyId")).put("text", c.getString("county")));
                chips.put(new JSONObject().put("paramsName", "countyId").put("title", "区域").put("list", list));
                // the region's first county is the default one
                data.put("countyId", counties.getJSONObject(0).getString("countyId"));
            }
            for (JSONObject filter : all(s.list("coachFilters")))
                chips.put(filter);
            return data.put("paramsMap", chips);
        });
        s.route("/jiaxiao/student/getClassCoachesInfoScreenNew.do", req -> {
            String classId = req.get("classId", "");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject c : all(s.list("coaches")))
                if (matches(s, c, req, classId))
                    found.add(c);
            boolean paged = "1".equals(req.get("isFen"));
            // Only isFen "1" pages, and pageNum counts from zero: with 12 matches and pageNum 1,
            // from is 5 and rows 5 to 9 are sent, and totalPage is (12 + 4) / 5 = 3. Unpaged,
            // every match is sent and totalPage is 1.
            int from = paged ? req.getInt("pageNum", 0) * PAGE : 0;
            JSONArray rows = new JSONArray();
            for (int i = from; i < found.size() && (!paged || i < from + PAGE); i++)
                rows.put(row(s, found.get(i), classId).put("coachesId", found.get(i).getString("coachesId")));
            // The ground map is built from every match, not just the sent page.
            return new JSONObject().put("coachesClassInfo", rows)
                    .put("totalPage", paged ? (found.size() + PAGE - 1) / PAGE : 1)
                    .put("coachesClassMap", grounds(s, found, classId));
        });
        s.route("/jiaxiao/student/getOneCoachAndClassPriceInfo.do", req -> {
            String classId = req.get("classId", "");
            JSONObject coach = s.find("coaches", "coachesId", req.get("coachesId"));
            // A coach that has no price for classId counts as not found, so the detail always
            // carries a real class price.
            if (coach == null || !coach.getJSONObject("prices").has(classId))
                return new JSONObject();
            // The offer templates are copied before count is put, so the stored recommendOffers
            // stay unchanged across requests.
            JSONObject offers = s.store.getJSONObject("recommendOffers");
            int referred = 0;
            // Only a signed-in student's own referrals are counted; a visitor always gets 0.
            for (JSONObject r : all(s.list("recommends")))
                if (req.studentId() > 0 && r.optInt("referrerId") == req.studentId())
                    referred++;
            // isCollect is the number of this student's collects of the coach, which stays 0 or 1
            // while collects are only added by the collect route.
            return new JSONObject().put("oneCoachesClassInfo", info(s, coach, classId))
                    .put("coachesRecommend", copy(offers.getJSONObject("coach")).put("count", coach.optInt("recommendCoaches")))
                    .put("studentRecommend", copy(offers.getJSONObject("student")).put("count", referred))
                    .put("isCollect", collected(s, req.studentId(), coach).size());
        });
        s.route("/jiaxiao/CollectionCoaches.do", req -> {
            JSONObject coach = signedCoach(s, req);
            // A second collect of the same coach is ignored whatever its classId, so the first
            // classId given is kept.
            if (collected(s, req.studentId(), coach).isEmpty())
                s.list("collects").put(new JSONObject().put("studentId", req.studentId())
                        .put("coachesId", coach.getString("coachesId")).put("classId", req.get("classId", "")));
            return new JSONObject();
        });
        s.route("/jiaxiao/CancelCollectCoaches.do", req -> {
            JSONObject coach = signedCoach(s, req);
            JSONArray collects = s.list("collects");
            // Walking backwards keeps the indexes still to visit valid after a remove. contains
            // finds the entries because collected returns the very objects held in this list, so
            // every collect of this student for this coach goes.
            for (int i = collects.length() - 1; i >= 0; i--)
                if (collected(s, req.studentId(), coach).contains(collects.getJSONObject(i)))
                    collects.remove(i);
            return new JSONObject();
        });
        s.route("/jiaxiao/studentCollectCoaches.do", req -> {
            JSONArray list = new JSONArray();
            // Each collect is shown priced for the class saved with it, and userId carries the
            // coachesId.
            for (JSONObject c : collected(s, req.studentId(), null)) {
                JSONObject coach = s.find("coaches", "coachesId", c.getString("coachesId"));
                list.put(row(s, coach, c.getString("classId")).put("classId", c.getString("classId"))
                        .put("userId", coach.getString("coachesId")));
            }
            return new JSONObject().put("coachesList", list);
        });
        s.route("/jiaxiao/studentPayCoaches.do", req -> {
            JSONObject paid = PayRoutes.mine(s, req.studentId(), "class", true);
            // A visitor gets an empty object even when an order is found.
            if (paid == null || req.studentId() <= 0)
                return new JSONObject();
            return new JSONObject().put("coachesList", new JSONArray().put(paidCoach(s, paid)))
                    .put("collectCount", collected(s, req.studentId(), null).size());
        });
        s.route("/coaches/getCoachesInfo", req -> {
            JSONObject paid = s.find("orders", "orderNum", req.get("orderNum", "-"));
            // Only a paid order of kind class yields its coach, priced for the order's class;
            // anything else answers an empty object.
            return paid == null || !paid.getBoolean("paid") || !"class".equals(paid.getString("kind")) ? new JSONObject()
                    : paidCoach(s, paid);
        });
        s.route("/jiaxiao/licenseAndCoachesDescAndCommentList.do", req -> {
            JSONObject coach = s.find("coaches", "coachesId", req.get("coachesId"));
            if (coach == null)
                return new JSONObject();
            // Without a class, info leaves out the class fields and reads the price for the empty
            // classId.
            return new JSONObject().put("coachesDesc", info(s, coach, null).put("personalDesc", coach.optString("personalDesc")))
                    .put("license", coach.optJSONArray("license")).put("commentList", comments(s, coach));
        });
        s.route("/jiaxiao/addComment.do", req -> {
            JSONObject student = s.find("students", "studentId", req.studentId());
            JSONObject coach = s.find("coaches", "coachesId", req.get("coachesId"));
            // Both a stored student and the coach are needed; either missing is refused with code
            // 1.
            if (student == null || coach == null)
                throw new Fail(1, "请先登录");
            // A comment sent without a type is stored as type 0, a good one, so it raises the
            // coach's hpcount.
            s.list("comments").put(new JSONObject().put("coachesId", coach.getString("coachesId"))
                    .put("studentId", req.studentId()).put("name", student.optString("realName"))
                    .put("type", req.getInt("type", 0)).put("comment", req.get("comment", ""))
                    .put("createTime", StubServer.now()).put("headPortraitUrl", student.optString("personalPhotoUrl")));
            return new JSONObject().put("commentList", comments(s, coach));
        });
        s.route("/jiaxiao/systemRecommandCoaches.do", req -> recommended(s, req));
        s.route("/jiaxiao/student/getNearFahrschules.do", req -> {
            String classId = req.get("classId", "");
            List<JSONObject> teaching = new ArrayList<JSONObject>();
            // Unlike the search, no county, ground, name or chip filter applies: every coach
            // pricing classId counts toward its ground.
            for (JSONObject c : all(s.list("coaches")))
                if (c.getJSONObject("prices").has(classId))
                    teaching.add(c);
            return new JSONObject().put("nearFahrschules", grounds(s, teaching, classId));
        });
    }

    private static List<JSONObject> all(JSONArray list) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // A null array gives an empty list, so optional arrays such as c1, c2 or counties need no
        // check. The items are the array's own objects, not copies.
        for (int i = 0; list != null && i < list.length(); i++)
            out.add(list.getJSONObject(i));
        return out;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        // Serialising and parsing again gives a deep copy, so puts on the result never reach the
        // stored record.
        return new JSONObject(o.toString());
    }

    /** The class record by studentClassId or, without one, the record holding classId among its c1/c2 choices. */
    private static JSONObject studentClass(StubServer s, String studentClassId, String classId) throws Exception {
        for (JSONObject cls : all(s.list("classes"))) {
            if (cls.optString("studentClassId").equals(studentClassId))
                return cls;
            // Choices are only looked at when studentClassId is null, so a given but unknown
            // studentClassId yields null. The first class in store order wins.
            for (String type : new String[] { "c1", "c2" })
                for (JSONObject choice : all(cls.optJSONArray(type)))
                    if (studentClassId == null && choice.optString("coachesClassId").equals(classId))
                        return cls;
        }
        return null;
    }

    private static JSONArray classChoices(JSONArray choices) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : all(choices))
            out.put(new JSONObject().put("param", c.getString("coachesClassId")).put("text", c.getString("className")));
        return out;
    }

    private static JSONObject ground(StubServer s, JSONObject coach) throws Exception {
        // Callers read the result without a null check, so every coach's fahrschuleId must name a
        // stored ground.
        return s.find("fahrschules", "fahrschuleId", coach.getString("fahrschuleId"));
    }

    /** Whether the coach teaches classId and passes the request's county, ground, name and filter chips. */
    private static boolean matches(StubServer s, JSONObject coach, Req req, String classId) throws Exception {
        if (!coach.getJSONObject("prices").has(classId))
            return false;
        JSONObject ground = ground(s, coach);
        // Each filter applies only when its parameter is present. countyId and fahrschuleId must
        // be equal to the ground's, and name keeps coaches whose name contains it.
        if (req.get("countyId") != null && !ground.getString("countyId").equals(req.get("countyId")))
            return false;
        if (req.get("fahrschuleId") != null && !ground.getString("fahrschuleId").equals(req.get("fahrschuleId")))
            return false;
        if (req.get("name") != null && !coach.getString("name").contains(req.get("name")))
            return false;
        for (JSONObject filter : all(s.list("coachFilters"))) {
            // When the request lacks this chip's parameter, no choice's param equals null, so the
            // chip filters nothing.
            String picked = req.get(filter.getString("paramsName"));
            // The value is read even for a chip not picked, so every coach needs each chip's field
            // (or a price for classId) as an int.
            int value = "price".equals(filter.getString("field")) ? coach.getJSONObject("prices").getInt(classId)
                    : coach.getInt(filter.getString("field"));
            // Bounds are inclusive: with a picked age choice of min 30 and max 40, a coach aged 40
            // stays and one aged 41 is dropped.
            for (JSONObject choice : all(filter.getJSONArray("list")))
                if (choice.getString("param").equals(picked) && (value < choice.getInt("min") || value > choice.getInt("max")))
                    return false;
        }
        return true;
    }

    /** A coach as the search list shows it. */
    private static JSONObject row(StubServer s, JSONObject coach, String classId) throws Exception {
        JSONObject ground = ground(s, coach);
        int good = 0;
        // optInt reads a missing type as 0, so such comments count as good.
        for (JSONObject c : all(s.list("comments")))
            if (c.getString("coachesId").equals(coach.getString("coachesId")) && c.optInt("type") == 0)
                good++;
        String photo = coach.optString("personalPhotoUrl");
        // price is 0 for a class the coach lacks. attentionCount adds collects of every student
        // (studentId -1), so it rises with each collect and falls with each cancel. An empty photo
        // stays empty instead of going through s.url.
        return new JSONObject().put("name", coach.getString("name")).put("workYear", coach.getInt("workYear"))
                .put("price", coach.getJSONObject("prices").optInt(classId))
                .put("recommendCoaches", coach.optInt("recommendCoaches"))
                .put("latitude", ground.getDouble("latitude")).put("longitude", ground.getDouble("longitude"))
                .put("hpcount", good).put("attentionCount", coach.optInt("attentionCount") + collected(s, -1, coach).size())
                .put("personalPhotoUrl", photo.isEmpty() ? "" : s.url(photo)).put("bqList", coach.optJSONArray("bqList"));
    }

    /** A coach's detail, for a class (classId null: none). */
    private static JSONObject info(StubServer s, JSONObject coach, String classId) throws Exception {
        JSONObject ground = ground(s, coach);
        // sexName is 女 only for sex 1; any other value, including a missing one, gives 男.
        JSONObject info = row(s, coach, classId == null ? "" : classId).put("userId", coach.getString("coachesId"))
                .put("sex", coach.optInt("sex")).put("sexName", coach.optInt("sex") == 1 ? "女" : "男")
                .put("age", coach.getInt("age")).put("carModel", coach.getString("carModel"))
                .put("schoolName", ground.getString("schoolName")).put("address", ground.getString("address"))
                .put("coacheBq", coach.optString("coacheBq")).put("coachesno", coach.getString("coachesno"));
        // When no class holds classId among its choices, the detail still answers, only without
        // classId, studentClassId and classType.
        JSONObject cls = classId == null ? null : studentClass(s, null, classId);
        if (cls != null)
            info.put("classId", classId).put("studentClassId", cls.optString("studentClassId"))
                    .put("classType", cls.optString("classType").replace("\n", ""));
        return info;
    }

    private static JSONObject paidCoach(StubServer s, JSONObject paid) throws Exception {
        return info(s, s.find("coaches", "coachesId", paid.getString("coachesId")), paid.getString("classId"));
    }

    /** The grounds of the coaches teaching classId, each with its coach count and lowest price. */
    private static JSONArray grounds(StubServer s, List<JSONObject> coaches, String classId) throws Exception {
        Map<String, JSONObject> grounds = new LinkedHashMap<String, JSONObject>();
        for (JSONObject coach : coaches) {
            // getInt throws for a coach without a price for classId, so callers pass only coaches
            // already filtered on it.
            int price = coach.getJSONObject("prices").getInt(classId);
            JSONObject ground = ground(s, coach);
            // The LinkedHashMap keys grounds by fahrschuleId and keeps the order in which each
            // ground's first coach appears.
            JSONObject g = grounds.get(ground.getString("fahrschuleId"));
            if (g == null) {
                g = new JSONObject().put("fahrschuleId", ground.getString("fahrschuleId")).put("classId", classId)
                        .put("name", ground.getString("name")).put("latitude", ground.getDouble("latitude"))
                        .put("longitude", ground.getDouble("longitude")).put("count", 0).put("price", price);
                grounds.put(ground.getString("fahrschuleId"), g);
            }
            // count starts at 0 and is raised for the first coach too: coaches at 3000 and 2800 on
            // one ground give count 2 and price 2800.
            g.put("count", g.getInt("count") + 1).put("price", Math.min(price, g.getInt("price")));
        }
        return new JSONArray(grounds.values());
    }

    /** The collects of a student (-1: of everyone), of a coach (null: of every coach). */
    private static List<JSONObject> collected(StubServer s, int studentId, JSONObject coach) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // A negative studentId skips the student test, which is how row counts every student's
        // collects. A null coach skips the coach test.
        for (JSONObject c : all(s.list("collects")))
            if ((studentId < 0 || c.optInt("studentId") == studentId)
                    && (coach == null || c.getString("coachesId").equals(coach.getString("coachesId"))))
                out.add(c);
        return out;
    }

    /** The coach of a collect or cancel; a visitor is refused. */
    private static JSONObject signedCoach(StubServer s, Req req) throws Exception {
        JSONObject coach = s.find("coaches", "coachesId", req.get("coachesId"));
        // A studentId of 0 or less marks a visitor; that and an unknown coachesId are both refused
        // with code 1.
        if (req.studentId() <= 0 || coach == null)
            throw new Fail(1, "请先登录");
        return coach;
    }

    /** A coach's comments, newest first. */
    private static JSONArray comments(StubServer s, JSONObject coach) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : all(s.list("comments")))
            if (c.getString("coachesId").equals(coach.getString("coachesId"))) {
                String photo = c.optString("headPortraitUrl");
                // Each comment is copied before its photo path is expanded, so the stored path is
                // never expanded twice.
                list.add(copy(c).put("headPortraitUrl", photo.isEmpty() ? "" : s.url(photo)));
            }
        // A comment without createTime reads as 0 and sorts last; ties keep store order because
        // List.sort is stable.
        list.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        return new JSONArray(list);
    }

    /**
     * The card of the recommended coach: the coach who referred the student, else the student's
     * latest collected coach, else the city's recommended coach (its county's first).
     */
    private static JSONObject recommended(StubServer s, Req req) throws Exception {
        // A visitor has no collects and no referral, so only the city fallback serves them and
        // collectCount is 0.
        List<JSONObject> collects = req.studentId() > 0 ? collected(s, req.studentId(), null) : new ArrayList<JSONObject>();
        JSONObject pick = req.studentId() > 0 ? s.find("coachReferrals", "studentId", req.studentId()) : null;
        int recommandType = pick == null ? 0 : 1;
        // Collects are appended, so the last one is the student's most recent.
        if (pick == null && !collects.isEmpty())
            pick = collects.get(collects.size() - 1);
        JSONObject coach = null;
        String classId;
        if (pick != null) {
            coach = s.find("coaches", "coachesId", pick.getString("coachesId"));
            classId = pick.getString("classId");
        } else {
            // Every 市 in the city parameter is removed before matching; an unknown city leaves
            // region null and the answer empty.
            JSONObject region = s.find("regions", "city", req.get("city", "").replace("市", ""));
            JSONObject county = null;
            for (JSONObject c : all(region == null ? null : region.getJSONArray("counties")))
                if (c.getString("county").equals(req.get("county")))
                    county = c;
            // Candidates have recommendCoaches 1 and a ground in the region. The first candidate
            // is taken, and a later one replaces it only if it lies in the requested county. With
            // X in another county, then Y and Z in the county, X, then Y, then Z is chosen. So the
            // county's last candidate wins, or the region's first when none is in the county.
            for (JSONObject c : all(s.list("coaches"))) {
                JSONObject ground = ground(s, c);
                if (region != null && c.optInt("recommendCoaches") == 1 && ground.getString("regionId").equals(region.getString("regionId"))
                        && (coach == null || county != null && county.getString("countyId").equals(ground.getString("countyId"))))
                    coach = c;
            }
            if (coach == null)
                return new JSONObject();
            // The first key the prices object yields is used, so a recommended coach needs at
            // least one price, or next() throws.
            classId = coach.getJSONObject("prices").keys().next();
        }
        // collected is 1 only when the card came from the student's collects, not from a referral
        // or the city.
        return info(s, coach, classId).put("recommandType", recommandType)
                .put("collected", recommandType == 0 && pick != null ? 1 : 0).put("collectCount", collects.size());
    }
}
