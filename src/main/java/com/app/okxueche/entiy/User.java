/*
 * Entity for the user, built from a reply's "data" object and persisted as JSON text in app
 * config. constructUser unwraps "data", hands field mapping to constructItem and saves the raw
 * text under "user". constructItem also rebuilds the nested bank account through BankAccount,
 * which stores that account separately.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.MyApplication;
import com.app.okxueche.MyException;
import com.app.okxueche.base.BaseBean;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

public class User extends BaseBean {

    private static final long serialVersionUID = 1L;

    public int id;

    public String telephone;

    public long createdTime;

    public int userStatus;

    public String latitude;

    public String longitude;

    public int certStatus;

    public String certPic;

    public long registerTime;

    public int status;

    public int attentionCount;

    public int recommendCount;

    public String realName;

    public BankAccount bankAccount;

    public static User constructUser(JSONObject jsonObject) throws MyException {
        JSONObject data = AppUtil.getJsonObject(jsonObject, "data");
        User user = constructItem(data);
        // The full unparsed text is stored, so keys this class ignores are still kept in config.
        MyApplication.config.edit().putString("user", data.toString()).commit();
        return user;
    }

    public static User constructItem(JSONObject data) {

        User user = new User();
        // Several JSON keys differ from the field names: id comes from "studentId", telephone from
        // "phone", userStatus from "userStats", and createdTime and registerTime from "created"
        // and "registTime".
        user.id = AppUtil.getJsonIntegerValue(data, "studentId");
        user.telephone = AppUtil.getJsonStringValue(data, "phone");
        user.createdTime = AppUtil.getJsonLongValue(data, "created");
        user.userStatus = AppUtil.getJsonIntegerValue(data, "userStats");
        user.latitude = AppUtil.getJsonStringValue(data, "latitude");
        user.longitude = AppUtil.getJsonStringValue(data, "longitude");
        user.certStatus = AppUtil.getJsonIntegerValue(data,
                "certificate_status");
        user.certPic = AppUtil.getJsonStringValue(data, "certificate_pic");
        user.registerTime = AppUtil.getJsonLongValue(data, "registTime");
        user.status = AppUtil.getJsonIntegerValue(data, "status");
        user.attentionCount = AppUtil.getJsonIntegerValue(data,
                "attentionCount");
        user.recommendCount = AppUtil
                .getJsonIntegerValue(data, "recommendCount");
        user.realName = AppUtil.getJsonStringValue(data, "realName");
        // constructBankAccount expects the outer reply shape, so data is wrapped as {"data": data}
        // to let it find the nested "bankAccount". Any exception leaves bankAccount null while the
        // rest of the user is kept.
        JSONObject wrapped = new JSONObject();
        try {
            wrapped.put("data", data);
            user.bankAccount = BankAccount.constructBankAccount(wrapped);
        } catch (Exception e) {
        }
        return user;
    }
}
