// Stand-in for the Alipay SDK's PayTask (billing): no payment is ever made, every order comes back cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's result format with status 6001, "cancelled by the user". */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
