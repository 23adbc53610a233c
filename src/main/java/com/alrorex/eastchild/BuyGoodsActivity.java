/*
 * Shows the payment page for an order passed in the launching intent as a serialized
 * CreateOrderBean under "bean". The user picks Alipay or WeChat with two check boxes that exclude
 * each other, and confirming submits the order through Api2.addOrderRecord. When the server
 * answers with result 1, the returned order id, code and amount go to AlixPay or WeChatPay,
 * depending on which box is checked at that moment; any other result shows the server's message.
 * The page finishes itself when a Pay_SUCCESS broadcast arrives.
 */
package com.alrorex.eastchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.AlixPay;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.CreateOrderBean;
import com.alrorex.eastchild.bean.OrderOutPutBean;
import com.google.gson.Gson;
import com.wx.pay.WeChatPay;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 付款详情页面
 */
public class BuyGoodsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView bar_icon;
	private LinearLayout btn_return;
	private TextView head_title;

	/**
	 * Order data from the launching intent, used for the shown price and for every field of the
	 * order request. It stays null when the extra is missing, and onDestroy uses that to know the
	 * receiver was never registered.
	 */
	private CreateOrderBean bean;

	private TextView tvPrice;// 显示服务器计算的总价

	private CheckBox cb_select_ali;
	private CheckBox cb_select_wx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_pay_type);
		setHeadTitle("付款详情");
		Intent intent = getIntent();
		if (intent != null) {
			bean = (CreateOrderBean) intent.getSerializableExtra("bean");
			// finish() does not stop onCreate, so the return is what keeps the views from being
			// bound and the receiver from being registered.
			if (bean == null) {
				finish();
				showShortToast("无法购买，请联系客服");
				return;
			}
		}

		cb_select_ali = (CheckBox) findViewById(R.id.cb_select_ali);
		cb_select_wx = (CheckBox) findViewById(R.id.cb_select_wx);
		head_title = (TextView) findViewById(R.id.head_title);
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) findViewById(R.id.btn_return);
		tvPrice = (TextView) findViewById(R.id.total_price);
		// The amount is shown exactly as it comes in the bean, turned into text by string
		// concatenation with no number formatting.
		tvPrice.setText(bean.money + "");
		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.rl_pay_ali).setOnClickListener(this);
		findViewById(R.id.rl_pay_wx).setOnClickListener(this);
		cb_select_ali.setOnClickListener(this);
		cb_select_wx.setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		// A broadcast with this action closes the page. This registration is paired with
		// unregisterReceiver in onDestroy, which skips it when the page closed without a bean.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrorex.eastchild.Pay_SUCCESS");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bean != null)
			unregisterReceiver(mBroadcastReceiver);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because the receiver is a field and could in principle
			// be registered for other actions.
			if ("com.alrorex.eastchild.Pay_SUCCESS".equals(intent.getAction())) {
				finish();
			}
		}
	};

	
	/**
	 * Builds and posts the order request; the payment SDK starts only later, in the success
	 * callback. The Alipay check box is read twice: once here to set ordertype before sending, and
	 * once when the response arrives to choose the SDK.
	 */
	private void makeOrder() {
		Api2 api = new Api2(BuyGoodsActivity.this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// A response that Gson cannot parse is caught and printed, so the page stays as it
				// is and shows no message.
				try {
					OrderOutPutBean ob = new Gson().fromJson(response,
							OrderOutPutBean.class);
					if (ob != null) {
						if (ob.result == 1) {// 提交订单成功

							if (cb_select_ali.isChecked()) {// 支付宝支付
								System.out.println("R.id.btn_confirm ali");
								// The order record id and the amount are passed as strings, and
								// orderCode fills two arguments.
								AlixPay aliPay = new AlixPay(
										BuyGoodsActivity.this, ob.orderRecordId
												+ "", ob.orderCode,
										ob.orderCode, ob.Amount + "");
								aliPay.pay();
							} else {// 微信支付
								System.out.println("R.id.btn_confirm wechat");
								WeChatPay pay = new WeChatPay(
										BuyGoodsActivity.this);
								pay.sendPayReq(bean.orderName, ob.orderRecordId
										+ "", ob.Amount + "");
							}

						} else {// 提交订单失败
							showShortToast(ob.msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// ordertype is 0 when the Alipay box is checked and 1 otherwise, read when confirm is tapped.
		if (cb_select_ali.isChecked()) {
			bean.ordertype = 0;
		} else {
			bean.ordertype = 1;
		}
		// The details collection is sent as a single JSON string made by Gson.
		String details = new Gson().toJson(bean.details);
		api.addOrderRecord(mainApp.getUserIdStr(), bean.money, bean.ordertype,
				bean.adress, bean.postage, details, bean.shopCarIds);
	}

	@Override
	public void onClick(View v) {
		// Each payment method has a row and a check box that both select it and clear the other
		// box, so the two boxes act as a pair. If the user taps an already checked box, the box
		// toggles off and then setChecked(true) turns it back on.
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.rl_pay_ali:
		case R.id.cb_select_ali:
			cb_select_ali.setChecked(true);
			cb_select_wx.setChecked(false);
			break;
		case R.id.rl_pay_wx:
		case R.id.cb_select_wx:
			cb_select_ali.setChecked(false);
			cb_select_wx.setChecked(true);
			break;
		case R.id.btn_confirm:

			// Each tap calls makeOrder, so each tap sends its own order request.
			makeOrder();
			break;

		default:
			break;
		}
	}

}
