/*
 * Entity for a group-purchase reply, filled by one static factory. The factory copies each field
 * from a flat JSON object through AppUtil getters, with no validation and no derived values.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.base.BaseBean;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupPurchase extends BaseBean {
    public int groupType;
    public String name;
    public int itemType;
    public String differenceMsg;
    public String msg;
    
    public boolean studyNow;
    
    public boolean fillcapture;
    public int groupPeopleCount;
    public String totalPrice;
    public boolean invitationFirend;
    public boolean invitationMoreFirend;
    public boolean updateGroup;
    public String dialogMsg;
    public List<Map<String, Object>> members;
    /**
     * Keys must match the payload exactly as spelled, including "invitationFirend" and
     * "fillcapture". A key that does not match leaves its field at whatever the getter returns for
     * a missing key.
     */
    public static GroupPurchase constructGroupPurchase(JSONObject data) {
        GroupPurchase gp = new GroupPurchase();
        gp.groupType = AppUtil.getJsonIntegerValue(data, "groupType");
        gp.name = AppUtil.getJsonStringValue(data, "name");
        gp.itemType = AppUtil.getJsonIntegerValue(data, "itemType");
        gp.differenceMsg = AppUtil.getJsonStringValue(data, "differenceMsg");
        gp.msg = AppUtil.getJsonStringValue(data, "msg");
        gp.groupPeopleCount = AppUtil.getJsonIntegerValue(data,
                "groupPeopleCount");
        gp.totalPrice = AppUtil.getJsonStringValue(data, "totalPrice");
        // Each boolean is read with false as the fallback argument, so an absent flag leaves that
        // option off.
        gp.invitationFirend = AppUtil.getJsonBooleanValue(data,
                "invitationFirend", false);
        gp.updateGroup = AppUtil.getJsonBooleanValue(data, "updateGroup", false);
        gp.invitationMoreFirend = AppUtil.getJsonBooleanValue(data,
                "invitationMoreFirend", false);
        gp.studyNow = AppUtil.getJsonBooleanValue(data, "studyNow", false);
        gp.fillcapture = AppUtil.getJsonBooleanValue(data, "fillcapture", false);
        // members stays a list of raw maps built from the "members" array, not typed objects.
        gp.members = AppUtil.JsonArrayToList(AppUtil
                .getJsonArray(data, "members"));
        gp.dialogMsg=AppUtil.getJsonStringValue(data, "dialogMsg");
        return gp;
    }
}
