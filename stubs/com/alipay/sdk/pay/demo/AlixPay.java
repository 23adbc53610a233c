// Stand-in for the Alipay demo's AlixPay: no payment is made. pay() shows a toast saying the payment
// did not go through, unless a test has set paid.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class AlixPay {

	/** Test switch, false by default; only a test's own call sets this. When true, pay() sends the app's pay-success broadcast instead. */
	public static boolean paid;

	private final Activity activity;

	public AlixPay(Activity activity, String orderId, String subject, String body, String price) {
		this.activity = activity;
	}

	public void pay() {
		if (paid) {
			activity.sendBroadcast(new Intent("com.alrorex.eastchild.Pay_SUCCESS"));
		} else {
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
