package com.app.okxueche.util.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * 支付宝订单信息：由服务器给出的订单字段拼成 PayTask 所收的订单串。代码中没有商户号与签名密钥，所以订单串不带签名。
 */
public class AlipayUtil {

	public AlipayUtil(Activity activity, Handler handler) {
	}

	public String newBuyProduct(String outTradeNo, String totalFee, String subject, String orderName, String notifyUrl) {
		return "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + orderName
				+ "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}
}
