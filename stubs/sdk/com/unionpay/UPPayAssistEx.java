// Stand-in for UnionPay's UPPayAssistEx (billing): the payment plugin is not installed, so no payment starts.
package com.unionpay;

import android.content.Context;
import android.widget.Toast;

public class UPPayAssistEx {

    /** -1: the plugin is missing. */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return -1;
    }

    /** Nothing can be installed here: says so. */
    public static void installUPPayPlugin(Context context) {
        Toast.makeText(context, "未安装银联支付控件", Toast.LENGTH_SHORT).show();
    }
}
