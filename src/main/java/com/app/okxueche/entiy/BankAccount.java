/*
 * Entity for a saved bank account. It is parsed from a reply whose "data" object nests a
 * "bankAccount" object, and parsing also saves that nested JSON text to app config.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.MyApplication;
import com.app.okxueche.base.BaseBean;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

public class BankAccount extends BaseBean {

    public int bankId;

    public String bankAccount;

    public String userName;

    public String bankName;

    public static BankAccount constructBankAccount(JSONObject jsonObject) {
        JSONObject data = AppUtil.getJsonObject(jsonObject, "data");
        BankAccount bankAccount = null;
        // Both levels are checked; if "data" or "bankAccount" is empty, null is returned and
        // nothing is stored.
        if (AppUtil.jsonIsNotEmpty(data)) {
            data = AppUtil.getJsonObject(data, "bankAccount");
            if (AppUtil.jsonIsNotEmpty(data)) {
                bankAccount = constructItem(data);
                // The raw nested JSON text is written under "bankAccount" via edit, putString and
                // commit, so every successful parse rewrites this stored entry.
                MyApplication.config.edit()
                        .putString("bankAccount", data.toString()).commit();
            }
        }
        return bankAccount;
    }

    /**
     * Copies the four keys directly, with no emptiness check, so callers must pass the
     * already-unwrapped account object.
     */
    public static BankAccount constructItem(JSONObject jsonObject) {
        BankAccount bankAccount = new BankAccount();
        bankAccount.bankId = AppUtil.getJsonIntegerValue(jsonObject, "bankId");
        bankAccount.bankAccount = AppUtil.getJsonStringValue(jsonObject,
                "bankAccount");
        bankAccount.userName = AppUtil
                .getJsonStringValue(jsonObject, "userName");
        bankAccount.bankName = AppUtil
                .getJsonStringValue(jsonObject, "bankName");
        return bankAccount;
    }
}
