// Stand-in for the app's WeChat Pay helper: no payment is made. sendPayReq shows a toast saying the
// payment did not go through, unless a test has set paid.
package com.wx.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class WeChatPay {

	/** Test switch, false by default; only a test's own call sets this. When true, sendPayReq sends the app's pay-success broadcast instead. */
	public static boolean paid;

	private final Activity activity;

	public WeChatPay(Activity activity) {
		this.activity = activity;
	}

	public void sendPayReq(String orderName, String orderId, String amount) {
		if (paid) {
			activity.sendBroadcast(new Intent("com.alrorex.eastchild.Pay_SUCCESS"));
		} else {
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
