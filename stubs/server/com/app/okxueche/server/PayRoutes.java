/*
 * Part of the server stand-in (see StubServer): the endpoints of the app's pay area (charges,
 * orders, pay parameters, bank cards and the receiving account, coupons, group buying), computed
 * from the store seeded by seed/pay.json. Records:
 *   classFees:     the charge items of a class [{title, content, price}]; the item without a price
 *                  takes what the coach's price of the class (seed/coaches.json) leaves
 *   groupCounties: {countyId, county, city, prices: [price per person for groupType 1..4]}
 *   groups:        {groupId, countyId, groupType (also its size), members: [studentId, head first]}
 *   orders:        {orderNum, kind class|group|special, studentId, price, isProtect, paid, createTime,
 *                  classId | countyId, groupType, groupId | merchName}
 *   banks {id, bankName}, cardBins {bin, bankId, cardType}, boundCards, uploads {url (the save-key), time},
 *   coupons (counted by MainRoutes too): {id, studentId (0: everyone), createTime, couponType, ...}.
 * Usable coupons of couponType 2 (coach recommend) and 3 (friend recommend) come off every charge.
 * Only the payment notice (the pay parameters' notifyUrl), which nothing but a test's own request
 * sends, marks an order paid: the billing stand-ins never complete a payment, and the bank's direct
 * card payment is declined.
 */
package com.app.okxueche.server;

import com.app.okxueche.server.StubServer.Fail;
import com.app.okxueche.server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class PayRoutes {
    private static final Random RANDOM = new Random();
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    static void register(final StubServer s) {
        s.route("/jiaxiao/student/getCoachesClassChargeDetal.do",
                req -> charge(s, req, classCharges(s, req), s.store.getString("classRetakePrice")));
        s.route("/group/getChargeDetal.do", req -> {
            int price = groupPrice(s, req.get("countyId"), req.getInt("groupType", 0));
            JSONArray detail = new JSONArray().put(new JSONObject().put("title", "拼团学费")
                    .put("content", req.getInt("groupType", 0) + "人团").put("price", price));
            return charge(s, req, detail, s.store.getString("groupRetakePrice"));
        });
        s.route("/jiaxiao/student/createStudentOrder.do", req -> {
            JSONObject student = enrollable(s, req);
            boolean first = mine(s, student, "class") == null;
            int total = charge(s, req, classCharges(s, req), "").getInt("totalPrice")
                    + ("1".equals(req.get("isProtect")) ? 50 : 0);
            JSONObject order = newOrder(s, student, "class", req, total)
                    .put("classId", req.get("classId")).put("coachesId", req.get("coachesId", ""));
            return new JSONObject().put("orderNum", order.getString("orderNum")).put("isStudent", first ? 1 : 0);
        });
        s.route("/group/createOrder.do", req -> {
            JSONObject student = enrollable(s, req);
            String countyId = req.get("countyId", "");
            int groupType = req.getInt("groupType", 0);
            int price = groupPrice(s, countyId, groupType);
            JSONObject order = mine(s, student, "group");
            JSONObject group = order == null ? null : s.find("groups", "groupId", order.getString("groupId"));
            if (group != null && !order.getBoolean("paid") && open(s, group) <= 0) { // its group formed without the student
                JSONArray members = group.getJSONArray("members");
                for (int i = members.length() - 1; i >= 0; i--)
                    if (members.getInt(i) == req.studentId())
                        members.remove(i);
                order = null;
            }
            if (order == null) {
                int total = price - discount(s, req.studentId()) + ("1".equals(req.get("isProtect")) ? 50 : 0);
                order = newOrder(s, student, "group", req, total).put("countyId", countyId).put("groupType", groupType)
                        .put("groupId", join(s, countyId, groupType, req.studentId()).getString("groupId"));
            }
            return new JSONObject().put("orderNum", order.getString("orderNum"));
        });
        s.route("/jiaxiao/orderPm.do", req -> {
            JSONObject order = order(s, req, "class");
            if (req.get("realName", "").isEmpty())
                throw new Fail(1, "请输入您的姓名");
            order.put("realName", req.get("realName"));
            return new JSONObject().put("order", payParams(order, req.get("paymentMethod", ""), order.getInt("price")));
        });
        s.route("/group/payOrder.do", req -> {
            JSONObject order = order(s, req, "group");
            order.put("realName", req.get("name", "")).put("phone", req.get("phoneNum", ""));
            return new JSONObject().put("order", payParams(order, req.get("paymentMethod", ""), order.getInt("price")));
        });
        // The payment provider's notice (the notifyUrl of the pay parameters): the order it names is paid.
        s.route("/alipay/notify.do", req -> {
            JSONObject order = s.find("orders", "orderNum", req.get("out_trade_no"));
            if (order == null)
                throw new Fail(1, "订单不存在");
            order.put("paid", true);
            return "success".getBytes(StandardCharsets.UTF_8);
        });
        s.route("/directPurchase/unionPay.do", req -> {
            JSONObject order = order(s, req, "special");
            return new JSONObject().put("order", payParams(order, req.get("paymentMethod", ""), order.getInt("price")));
        });
        s.route("/DirectPurchase/getOrderByOrderNum", req -> {
            JSONObject order = order(s, req, "special");
            return new JSONObject().put("orderNum", order.getString("orderNum")).put("finalPrice", order.getInt("price"))
                    .put("createTime", order.getLong("createTime")).put("merchName", order.getString("merchName"));
        });
        s.route("/coachesUnion/getCardInfo.do", req -> {
            String cardNo = req.get("cardNo", "");
            JSONArray bins = s.list("cardBins");
            for (int i = 0; i < bins.length(); i++) {
                JSONObject bin = bins.getJSONObject(i);
                if (cardNo.startsWith(bin.getString("bin")))
                    return new JSONObject().put("cardInfo", new JSONObject().put("cardType", bin.getString("cardType"))
                            .put("bankName", s.find("banks", "id", bin.getString("bankId")).getString("bankName")));
            }
            throw new Fail(1, "暂不支持该银行卡，请换一张储蓄卡");
        });
        s.route("/getcoachesUnionValiCode.do", req -> {
            s.issueCode(req.get("mobile", ""));
            return new JSONObject();
        });
        s.route("/directPurchase/bingUnionPay.do", req -> {
            order(s, req, "special");
            s.checkCode(req.get("mobile", ""), req.get("valicode", ""));
            throw new Fail(3, "银行未确认扣款，订单未支付");
        });
        s.route("/jiaxiao/coaches/getBankName.do", req -> new JSONObject().put("bankName", s.list("banks")));
        s.route("/bind/cardBindByM", req -> {
            if (s.find("students", "studentId", req.get("userId")) == null)
                throw new Fail(2, "请先登录");
            s.checkCode(req.get("mobile", ""), req.get("valicode", ""));
            JSONObject bank = s.find("banks", "id", req.get("bankId"));
            if (bank == null)
                throw new Fail(1, "请选择开户银行");
            s.list("boundCards").put(new JSONObject().put("userId", req.getInt("userId", 0))
                    .put("userType", req.get("userType")).put("cardNo", req.get("cardNo")).put("accName", req.get("accName"))
                    .put("bankId", bank.getString("id")).put("bankName", bank.getString("bankName")));
            return StubServer.ok(new JSONObject()).put("errordesc", "银行卡绑定成功");
        });
        s.route("/jiaxiao/student/updateStudentBankAccount.do", req -> {
            JSONObject student = s.student(req);
            String bankId = req.get("bankId", "");
            JSONObject bank = s.find("banks", "id", bankId);
            if (!"10000".equals(bankId) && bank == null)
                throw new Fail(1, "请选择您的银行");
            if (req.get("bankAccount", "").isEmpty() || req.get("userName", "").isEmpty())
                throw new Fail(1, "请填写账号和姓名");
            JSONObject account = new JSONObject().put("bankId", Integer.parseInt(bankId))
                    .put("bankAccount", req.get("bankAccount")).put("userName", req.get("userName"))
                    .put("bankName", bank == null ? "支付宝" : bank.getString("bankName"));
            student.put("bankAccount", account);
            return new JSONObject().put("bankAccount", account);
        });
        s.route("/jiaxiao/student/getStudentRecommendCountNew.do", req -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.list("coupons");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                int owner = c.optInt("studentId");
                if (owner != 0 && owner != req.studentId())
                    continue;
                c = new JSONObject(c.toString());
                if (c.getInt("couponType") == 4 && c.getInt("category") == 1)
                    c.put("status", req.studentId() > 0 ? 1 : 0);
                out.put(c);
            }
            return new JSONObject().put("activityCoupon", out);
        });
        s.route("/jiaxiao/student/userZeroCoupon.do", req -> {
            s.student(req);
            JSONObject c = s.find("coupons", "id", req.get("id"));
            if (c == null || c.optInt("studentId") != req.studentId() || c.optInt("couponType") != 1
                    || c.optInt("type") != 1)
                throw new Fail(1, "该券不可使用");
            // A used coupon stays on the list, greyed out.
            c.put("couponType", 3).put("status", 0).put("msgTwo", "已使用").put("price", 0);
            return new JSONObject().put("msg", "使用成功！" + c.getString("msg") + "，教练会尽快与您联系。");
        });
        s.route("/jiaxiao/student/group/getGroupCityCountyPrice.do", req -> {
            String city = req.get("city", "").replace("市", "");
            String county = req.get("county", "");
            JSONArray table = new JSONArray();
            JSONObject picked = null;
            JSONArray counties = s.list("groupCounties");
            for (int i = 0; i < counties.length(); i++) {
                JSONObject c = counties.getJSONObject(i);
                if (!c.getString("city").equals(city))
                    continue;
                JSONArray prices = new JSONArray();
                for (int t = 0; t < c.getJSONArray("prices").length(); t++)
                    prices.put(new JSONObject().put("price", c.getJSONArray("prices").getInt(t)).put("groupType", t + 1)
                            .put("countyId", c.getString("countyId")));
                table.put(new JSONObject().put("county", c.getString("county")).put("countyGroupPrice", prices));
                if (!county.isEmpty() && county.startsWith(c.getString("county")))
                    picked = new JSONObject().put("groupCountyName", c.getString("county")).put("priceList", prices);
            }
            JSONObject data = new JSONObject().put("cityGroupPrice", table);
            return picked == null ? data : data.put("countyGroupPrice", picked);
        });
        s.route("/jiaxiao/student/groupPurchase.do", req -> {
            JSONObject student = s.find("students", "studentId", req.studentId());
            if (student == null)
                return new JSONObject().put("groupType", 0);
            if (mine(s, req.studentId(), "class", true) != null)
                throw new Fail(-2, "您已报名");
            JSONObject order = mine(s, student, "group");
            if (order == null)
                return new JSONObject().put("groupType", 0);
            JSONObject group = s.find("groups", "groupId", order.getString("groupId"));
            int size = group.getInt("groupType");
            int missing = open(s, group);
            boolean paid = order.getBoolean("paid");
            boolean head = group.getJSONArray("members").getInt(0) == req.studentId();
            String name = s.find("groupCounties", "countyId", group.getString("countyId")).getString("county") + size + "人团";
            // 7: joined, to pay; 8: the group formed without the student, who picks again; 1: paid, waiting; 2: formed
            if (!paid && missing <= 0)
                return new JSONObject().put("groupType", 8).put("dialogMsg", "您参加的" + name + "已满员，请重新选择");
            return new JSONObject().put("groupType", !paid ? 7 : missing > 0 ? 1 : 2).put("itemType", size)
                    .put("name", name)
                    .put("msg", "您已参加" + name + (!paid ? "，订单待支付" : missing > 0 ? "，等待成团" : "，已成团"))
                    .put("differenceMsg", missing > 0 ? "还差<font color=\"#ec6c1f\">" + missing + "</font>人成团" : "已成团")
                    .put("groupPeopleCount", size).put("totalPrice", String.valueOf(order.getInt("price")))
                    .put("invitationFirend", missing > 0).put("members", members(s, group))
                    .put("updateGroup", paid && missing > 0 && head).put("fillcapture", paid && missing > 0 && !head)
                    .put("studyNow", missing <= 0).put("invitationMoreFirend", missing <= 0);
        });
        s.route("/jiaxiao/student/group/ChangeGroup.do", req -> {
            JSONObject order = mine(s, s.student(req), "group");
            if (order == null)
                throw new Fail(1, "您还没有参加拼团");
            JSONObject group = s.find("groups", "groupId", order.getString("groupId"));
            JSONObject info = new JSONObject();
            JSONArray members = group.getJSONArray("members");
            if (members.getInt(0) == req.studentId()) {
                JSONArray list = new JSONArray();
                JSONArray prices = s.find("groupCounties", "countyId", group.getString("countyId")).getJSONArray("prices");
                int currentPrice = prices.getInt(group.getInt("groupType") - 1);
                for (int t = 1; t <= prices.length(); t++)
                    if (t != group.getInt("groupType"))
                        list.put(team(group.getString("countyId"), t, prices.getInt(t - 1), currentPrice));
                info.put("groupHead", 1).put("groupList", list);
            } else {
                info.put("groupHead", 0).put("memberInfo", members(s, group)).put("groupInfo", team(group.getString("countyId"),
                        group.getInt("groupType"), order.getInt("price"), order.getInt("price")));
            }
            return new JSONObject().put("info", info);
        });
        s.route("/jiaxiao/student/payGroupOrder.do", req -> {
            JSONObject order = mine(s, s.student(req), "group");
            if (order == null)
                throw new Fail(1, "您还没有参加拼团");
            int price = groupPrice(s, req.get("countyId"), req.getInt("groupType", 0));
            JSONObject county = s.find("groupCounties", "countyId", order.getString("countyId"));
            int difference = Math.max(0, price - county.getJSONArray("prices").getInt(order.getInt("groupType") - 1));
            return new JSONObject().put("order", payParams(order, req.get("paymentMethod", ""), difference));
        });
        // The upload space (util/upyun/Uploader): saves the file part under the policy's save-key until its expiration.
        s.route("/okxueche", req -> {
            Map<String, String> parts = parts(req.body);
            if (!parts.containsKey("file"))
                return new JSONObject().put("code", 400).put("message", "没有文件");
            JSONObject policy = new JSONObject(new String(Base64.getDecoder().decode(parts.get("policy")), StandardCharsets.UTF_8));
            // Only the policy's expiration is checked here. The request's signature part is never
            // compared, unlike UpYun's form upload, which refuses a request whose signature does
            // not match the policy.
            if (policy.getLong("expiration") < StubServer.now())
                return new JSONObject().put("code", 403).put("message", "上传授权已过期");
            // The save-key is stored and answered exactly as given, with no placeholder expanded.
            // UpYun, by contrast, replaces variables such as {year} or {filemd5} in the save-key
            // before storing.
            String url = policy.getString("save-key");
            // Only the path and the time are recorded, and the file bytes are dropped, whereas
            // UpYun stores the uploaded file under that path.
            s.list("uploads").put(new JSONObject().put("url", url).put("time", StubServer.now()));
            return new JSONObject().put("code", 200).put("message", "ok").put("url", url).put("time", StubServer.now());
        });
    }

    /** A class's charge items: classFees, the one without a price taking the rest of the coach's price of the class. */
    private static JSONArray classCharges(StubServer s, Req req) throws Exception {
        JSONObject coach = s.find("coaches", "coachesId", req.get("coachesId"));
        if (coach == null || !coach.getJSONObject("prices").has(req.get("classId", "")))
            throw new Fail(1, "班型不存在");
        JSONArray detail = new JSONArray(s.list("classFees").toString());
        int rest = coach.getJSONObject("prices").getInt(req.get("classId"));
        for (int i = 0; i < detail.length(); i++)
            rest -= detail.getJSONObject(i).optInt("price");
        for (int i = 0; i < detail.length(); i++)
            if (!detail.getJSONObject(i).has("price"))
                detail.getJSONObject(i).put("price", rest);
        return detail;
    }

    /** The charge answer: the items, the coupons that come off and the total after them. */
    private static JSONObject charge(StubServer s, Req req, JSONArray detail, String retakePrice) throws Exception {
        int sum = 0;
        for (int i = 0; i < detail.length(); i++)
            sum += detail.getJSONObject(i).getInt("price");
        JSONObject data = new JSONObject().put("ChargeDetail", detail).put("retakePrice", retakePrice)
                .put("totalPrice", sum - discount(s, req.studentId()))
                .put("paySuccess", mine(s, req.studentId(), "class", true) != null);
        data.put("coachesRecommend", coupons(s, req.studentId(), 2)).put("studentRecommend", coupons(s, req.studentId(), 3));
        return data;
    }

    /** The caller's usable coupons of one type: {count, price (each), msg, total}. */
    private static JSONObject coupons(StubServer s, int studentId, int couponType) throws Exception {
        int count = 0, total = 0;
        String price = "", msg = "";
        JSONArray all = s.list("coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (studentId > 0 && c.optInt("studentId") == studentId && c.optInt("couponType") == couponType
                    && c.optInt("status") == 1) {
                count++;
                total += c.optInt("price");
                price = c.optString("price");
                msg = c.optString("msg");
            }
        }
        return new JSONObject().put("count", count).put("price", price).put("msg", msg).put("total", total);
    }

    private static int discount(StubServer s, int studentId) throws Exception {
        return coupons(s, studentId, 2).getInt("total") + coupons(s, studentId, 3).getInt("total");
    }

    private static int groupPrice(StubServer s, String countyId, int groupType) throws Exception {
        JSONObject county = s.find("groupCounties", "countyId", countyId);
        if (county == null || groupType < 1 || groupType > county.getJSONArray("prices").length())
            throw new Fail(1, "请选择学车区域和拼团人数");
        return county.getJSONArray("prices").getInt(groupType - 1);
    }

    /** The caller, who must not have enrolled already (a paid class order). */
    private static JSONObject enrollable(StubServer s, Req req) throws Exception {
        JSONObject student = s.student(req);
        if (mine(s, req.studentId(), "class", true) != null)
            throw new Fail(-2, "您已报名");
        return student;
    }

    /** The student's latest order of a kind, or null. */
    private static JSONObject mine(StubServer s, JSONObject student, String kind) throws Exception {
        return mine(s, student.getInt("studentId"), kind, false);
    }

    /** The student's latest order of a kind (only a paid one when paid), or null. */
    static JSONObject mine(StubServer s, int studentId, String kind, boolean paid) throws Exception {
        JSONObject found = null;
        JSONArray orders = s.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("studentId") == studentId && o.getString("kind").equals(kind) && (!paid || o.getBoolean("paid")))
                found = o;
        }
        return found;
    }

    /** The seats of the group that no paid member holds yet (0: the group has formed). */
    private static int open(StubServer s, JSONObject group) throws Exception {
        return group.getInt("groupType") - seats(s, group, -1);
    }

    /** The seats of the group that the student's paid orders hold (anyone's when studentId < 0). */
    private static int seats(StubServer s, JSONObject group, int studentId) throws Exception {
        int seats = 0;
        JSONArray orders = s.list("orders");
        for (int i = 0; i < orders.length(); i++)
            if (group.getString("groupId").equals(orders.getJSONObject(i).optString("groupId"))
                    && orders.getJSONObject(i).getBoolean("paid")
                    && (studentId < 0 || orders.getJSONObject(i).getInt("studentId") == studentId))
                seats++;
        return seats;
    }

    /** The caller's order named by orderNum, of a kind. */
    private static JSONObject order(StubServer s, Req req, String kind) throws Exception {
        JSONObject order = s.find("orders", "orderNum", req.get("orderNum"));
        if (order == null || !order.getString("kind").equals(kind) || order.getInt("studentId") != req.studentId())
            throw new Fail(1, "订单不存在");
        return order;
    }

    private static JSONObject newOrder(StubServer s, JSONObject student, String kind, Req req, int price) throws Exception {
        String prefix = kind.equals("class") ? "XC" : "GP";
        JSONObject order = new JSONObject().put("orderNum", prefix + System.currentTimeMillis() + s.list("orders").length())
                .put("kind", kind).put("studentId", student.getInt("studentId")).put("isProtect", req.get("isProtect", "0"))
                .put("price", price).put("paid", false).put("createTime", StubServer.now());
        s.list("orders").put(order);
        return order;
    }

    /**
     * Puts the student into an open group of that county and size (one whose seats are not all held by
     * paid members), or starts one with the student as head.
     */
    private static JSONObject join(StubServer s, String countyId, int groupType, int studentId) throws Exception {
        JSONArray groups = s.list("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (g.getString("countyId").equals(countyId) && g.getInt("groupType") == groupType
                    && open(s, g) > 0) {
                g.getJSONArray("members").put(studentId);
                return g;
            }
        }
        JSONObject g = new JSONObject().put("groupId", "g" + (groups.length() + 1)).put("countyId", countyId)
                .put("groupType", groupType).put("members", new JSONArray().put(studentId));
        groups.put(g);
        return g;
    }

    /**
     * The group's members as the app shows them (once it has formed, only those holding its seats);
     * the first has memberType 1.
     */
    private static JSONArray members(StubServer s, JSONObject group) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = group.getJSONArray("members");
        boolean formed = open(s, group) <= 0;
        for (int i = 0; i < ids.length(); i++) {
            if (formed && seats(s, group, ids.getInt(i)) == 0)
                continue;
            JSONObject st = s.find("students", "studentId", ids.getInt(i));
            String photo = st.optString("personalPhotoUrl");
            out.put(new JSONObject().put("name", st.optString("realName")).put("memberType", out.length() == 0 ? 1 : 0)
                    .put("headPortraitUrl", photo.isEmpty() ? "" : s.url(photo)));
        }
        return out;
    }

    private static JSONObject team(String countyId, int groupType, int price, int currentPrice) throws Exception {
        return new JSONObject().put("groupType", groupType).put("countyId", countyId)
                .put("price", groupType + "人团 <font color=\"#ec6c1f\">" + price + "</font>元/人")
                .put("changePrice", Math.max(0, price - currentPrice));
    }

    /** What the SDK of the method needs to start paying amount for the order; the order stays unpaid. */
    private static JSONObject payParams(JSONObject order, String method, int amount) throws Exception {
        String orderNum = order.getString("orderNum");
        switch (method) {
        case "faster":
            return new JSONObject().put("out_trade_no", orderNum).put("totalfee", String.valueOf(amount))
                    .put("subject", "OK学车报名费").put("orderName", "订单" + orderNum)
                    .put("notifyUrl", "http://app.drivingapp.example/alipay/notify.do");
        case "weixin":
            return new JSONObject().put("partnerid", "1000000001").put("prepayid", "wx" + orderNum)
                    .put("noncestr", Long.toHexString(RANDOM.nextLong())).put("timestamp", String.valueOf(StubServer.now()))
                    .put("package", "Sign=WXPay").put("sign", "");
        case "unionpay":
            return new JSONObject().put("tn", "tn" + orderNum + amount);
        default:
            throw new Fail(1, "不支持的支付方式");
        }
    }

    /** The parts of a multipart body by name, as ISO-8859-1 text; the body's first line is the boundary. */
    private static Map<String, String> parts(byte[] body) {
        Map<String, String> parts = new HashMap<String, String>();
        String text = body == null ? "" : new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        for (String part : eol < 0 ? new String[0] : text.split(Pattern.quote(text.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find())
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2));
        }
        return parts;
    }
}
