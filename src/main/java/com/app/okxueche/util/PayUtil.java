/*
 * Takes a payment from the order request to its result for one activity. pay stores the
 * parameters, registers a receiver when paymentMethod is weixin, and fetches the order through
 * GetTask.getString. orderUiChange reads data.order and starts the matching channel: PayTask on a
 * worker thread for faster, a PayReq sent through IWXAPI for weixin, or UPPayAssistEx for
 * unionpay. Results return through the handler, the broadcast receiver, or onActivityResult, which
 * the owning activity must forward. Each of these routes ends in PayCallbackListener.callback.
 */
package com.app.okxueche.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.app.okxueche.MyApplication;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.alipay.AlipayUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付类
 */
public class PayUtil {
    /**
     * Held weakly so this object does not keep the activity alive; get() can return null once the
     * activity is collected.
     */
    private WeakReference<Activity> weekreference;
    private String url = "";
    private IWXAPI mIWxApi;
    /**
     * Set when pay registers the receiver and cleared by unregisterReceiver, so unregistering
     * happens only after a registration.
     */
    private boolean receiverRegistered = false;
    /**
     * The what code that tags the PayTask result posted to handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IntentFilter intentFilter;
    private GetTask task;
    private ProgressDialog progress;
    /**
     * Set by pay and read later in orderUiChange to choose the channel, so it must contain
     * paymentMethod.
     */
    private Map<String, String> params;
    private PayCallbackListener payCallbackListener;
    /**
     * 处理支付宝支付结果
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                Log.d("result", "strRet=" + strRet);
                switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // 获取交易状态码
                    String tradeStatus = "resultStatus={";
                    // The status is cut between the end of "resultStatus={" and the start of
                    // "};memo="; for "resultStatus={X};memo={}" it is X. If "};memo=" is absent,
                    // substring throws, the empty catch swallows it, and no callback is made.
                    int imemoStart = strRet.indexOf("resultStatus=");
                    imemoStart += tradeStatus.length();
                    int imemoEnd = strRet.indexOf("};memo=");
                    tradeStatus = strRet.substring(imemoStart, imemoEnd);
                    Log.d("result", "tradeStatus=" + tradeStatus);
                    // 当状态码为“9000”时，则支付成功，详细状态码表示含义请参考接口文档
                    if (tradeStatus.equals("9000")) {
                        Log.d("TAG", "alipay success");
                        payCallbackListener.callback(true);
                    } else {
                        payCallbackListener.callback(false);
                    }
                }
                default:
                    break;
                }
            } catch (Exception e) {

            }
            return true;
        }
    });

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action reports success; no broadcast path reports failure.
            if (intent.getAction().equals("action.wxpaysuccess")) {
                payCallbackListener.callback(true);
            }
        }
    };
    private GetTask.GetUiChange orderUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String s) {
            // The progress dialog stays on the activity while the order request runs; lateUiChange
            // dismisses it.
            progress = AppUtil.showProgress(weekreference.get());
        }

        @Override
        public void lateUiChange(Object value) {
            if (progress != null) {
                progress.dismiss();
            }
            String str = (String) value;
            Log.d("TAG", "str" + str);
            if (AppUtil.isNotEmpty(str)) {
                // The order is expected at data.order of the response; an empty response, empty
                // data or a missing order calls back with false.
                JSONObject dataJson = AppUtil.getDataJson(str);
                if (AppUtil.jsonIsNotEmpty(dataJson)) {
                    JSONObject jsonObject = AppUtil.getJsonObject(dataJson, "order");
                    Map<String, Object> order = AppUtil.JsonToMap(jsonObject);
                    if (jsonObject != null) {
                        Log.d("TAG", ("paymentMethod=" + params.get("paymentMethod")));
                        // Dispatches on the stored paymentMethod; a value other than faster,
                        // weixin or unionpay starts nothing, and no callback follows.
                        if (params.get("paymentMethod").equals("faster")) {
                            AlipayUtil alipayUtil = new AlipayUtil(weekreference.get(), handler);
                            final String info = alipayUtil.newBuyProduct(AppUtil.getString(order, "out_trade_no"),
                                    AppUtil.getString(order, "totalfee"), AppUtil.getString(order, "subject"),
                                    AppUtil.getString(order, "orderName"), AppUtil.getString(order, "notifyUrl"));
                            // PayTask.pay returns only when the payment finishes, so it runs on a
                            // new thread and posts its result string to handler as SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(weekreference.get());
                                    String result = alipay.pay(info);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else if (params.get("paymentMethod").equals("weixin")) {
                            // The request fields come from the order's lower-case keys; the
                            // outcome arrives later through receiver, not here.
                            PayReq req = new PayReq();
                            req.appId = "WX_APP_ID_PLACEHOLDER";
                            req.partnerId = AppUtil.getString(order, "partnerid");
                            req.prepayId = AppUtil.getString(order, "prepayid");
                            req.nonceStr = AppUtil.getString(order, "noncestr");
                            req.timeStamp = AppUtil.getString(order, "timestamp");
                            req.packageValue = AppUtil.getString(order, "package");
                            req.sign = AppUtil.getString(order, "sign");
                            Log.d("TAG", ("partnerId=" + req.partnerId));
                            mIWxApi.sendReq(req);
                        } else if (params.get("paymentMethod").equals("unionpay")) {
                            // Starts the payment with the order's tn; when startPay returns -1 the
                            // code starts installUPPayPlugin instead, and results come back
                            // through onActivityResult.
                            int ret = UPPayAssistEx.startPay(weekreference.get(), null, null,
                                    AppUtil.getString(order, "tn"), "00");
                            if (ret == -1) {
                                UPPayAssistEx.installUPPayPlugin(weekreference.get());
                            }
                        }
                    } else {
                        payCallbackListener.callback(false);
                    }
                } else {
                    payCallbackListener.callback(false);
                }
            } else {
                payCallbackListener.callback(false);
            }
        }
    };

    /**
     * Registers the app with an IWXAPI built on the application context; the intent filter stays
     * empty until pay adds the weixin action.
     */
    public PayUtil(Activity thisActivity, String url, PayCallbackListener payCallbackListener) {
        this.weekreference = new WeakReference<Activity>(thisActivity);
        this.url = url;
        this.payCallbackListener = payCallbackListener;
        mIWxApi = WXAPIFactory.createWXAPI(MyApplication.mContext, null);
        mIWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        intentFilter = new IntentFilter();
    }

    /**
     * Does nothing when the activity is gone or nothing is registered; the flag is cleared before
     * unregistering.
     */
    public void unregisterReceiver() {
        if (weekreference.get() != null) {
            if (receiverRegistered) {
                receiverRegistered = false;
                weekreference.get().unregisterReceiver(receiver);
            }
        }
    }

    /**
     * 支付
     */
    public void pay(Map<String, String> map) {
        // A null map is ignored and gets no callback; a map without paymentMethod throws at the
        // equals call.
        if (map != null) {
            params = map;
            if (params.get("paymentMethod").equals("weixin")) {
                // The receiver is registered before the order is requested, so it is already
                // listening when the weixin result broadcast comes; unregisterReceiver undoes
                // this.
                intentFilter.addAction("action.wxpaysuccess");
                weekreference.get().registerReceiver(receiver, intentFilter);
                receiverRegistered = true;
            }
            // A new GetTask is made for each payment, and the raw response goes to orderUiChange.
            task = GetTask.getInterface();
            task.getString(url, map, orderUiChange);
        }
    }

    /**
     * @param requestCode
     *            请求码
     * @param resultCode
     *            结果码
     * @param data
     *            保存待回传的数据（<K,V>）
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理银联手机支付控件返回的支付结果
        if (data == null) {
            // Without data there is no pay_result to read, so no callback is made.
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Each recognised value ends in a callback; fail and cancel also show a notice dialog
        // after the callback, and any other value does nothing.
        if (str.equalsIgnoreCase("success")) {
            payCallbackListener.callback(true);
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            AlertDialog.Builder builder = new AlertDialog.Builder(weekreference.get());
            payCallbackListener.callback(false);
            builder.setTitle("支付结果通知").setMessage(msg).setInverseBackgroundForced(true)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            builder.create().show();
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
            AlertDialog.Builder builder = new AlertDialog.Builder(weekreference.get());
            payCallbackListener.callback(false);
            builder.setTitle("支付结果通知").setMessage(msg).setInverseBackgroundForced(true)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * Called with true on a reported success, and with false on a reported failure, a cancel or an
     * unusable order response. It may be called from the handler, the receiver or
     * onActivityResult.
     */
    public interface PayCallbackListener {
        public void callback(boolean isSuccess);
    }
}
