/*
 * Lets a user request an SMS verification code for a phone number and then submit that code for
 * checking. Taps go through onClick, which validates input before calling getVerCode or
 * ConfirmVerification. Each of these builds an Api1 with an AjaxCallBack that shows a progress
 * dialog on start, closes it on success or failure, and toasts the server's msg when result is not
 * 1. Requesting a code also starts a 60-second TimeCount that locks the get-code view until it
 * finishes.
 */
package com.alrorex.eastchild;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.CommonBean;
import com.alrorex.eastchild.bean.ResultStatusBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone, etYzcode;
	private Button btnSubmit;
	private TextView sendcode, head_title;
	private String phoneStr;
	private ImageView bar_icon;
	private LinearLayout btn_return;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.forget_password);
		mainApp = (EastChildApplication) getApplication();

		// 获取实例
		head_title = (TextView) findViewById(R.id.head_title);
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) findViewById(R.id.btn_return);
		head_title.setText("忘记密码");

		etPhone = (EditText) findViewById(R.id.et_fmobile_phone);
		etYzcode = (EditText) findViewById(R.id.et_fpwd_code);
		btnSubmit = (Button) findViewById(R.id.btn_fpwd_submit);
		sendcode = (TextView) findViewById(R.id.tv_fpwd_getcode);
		// 绑定事件监听方法
		findViewById(R.id.tv_fpwd_getcode).setOnClickListener(this);
		findViewById(R.id.btn_fpwd_submit).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
	}

	/*
	 * 获取验证码，1找回密码
	 */
	private void getVerCode(String mobile, int type) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			};

			public void onStart() {
				// The countdown starts as soon as the request starts, so it runs the full minute
				// even if the request fails.
				changeBtnCode();
				showProgressDialog("正在获取...");
				super.onStart();
			};

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("YZCode--ForgetPwdActivity--->" + t);
				closeProgressDialog();
				try {
					// A result of 1 produces no toast and no further action, and an unparseable
					// response falls into the empty catch without any message.
					CommonBean registBean = new Gson().fromJson(t, CommonBean.class);
					if (registBean != null) {
						if (registBean.result != 1) {
							showShortToast(registBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}

		});

		api.getVerCode(mobile, type);

	}

	/**
	 * 校验验证码（忘记密码）
	 */
	private void ConfirmVerification(String mobileStr, String codeStr) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("注册中...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("registerUser--->" + t);
				closeProgressDialog();
				try {
					ResultStatusBean statusBean = new Gson().fromJson(t, ResultStatusBean.class);
					if (statusBean != null) {
						if (statusBean.result != 1) {
							showShortToast(statusBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

		});

		// The API method takes the code first and the number second, the reverse of this method's
		// parameters.
		api.ConfirmVerification(codeStr, mobileStr);

	}

	protected void changeBtnCode() {
		// 60000 ms in total with a tick every 1000 ms; onTick shows whole seconds left by integer
		// division, so 42500 ms displays as "(42)秒".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		time.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running ends with the screen.
		if (time != null)
			time.cancel();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendcode.setText("获取验证码");
			sendcode.setBackgroundResource(R.drawable.bg_button_yzcode);
			sendcode.setClickable(true);
			time.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is switched off again on every tick and restored only in onFinish,
			// which also resets the label and background.
			sendcode.setClickable(false);
			sendcode.setText("(" + millisUntilFinished / 1000 + ")秒");
			sendcode.setBackgroundResource(R.drawable.bg_button_yzcode_focused);
		}
	}

	/**
	 * Holds the latest countdown so onDestroy can cancel it; each changeBtnCode call replaces it.
	 */
	private TimeCount time;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;

		case R.id.tv_fpwd_getcode:
			// Kept in a field because submit reuses this value instead of reading etPhone again.
			phoneStr = etPhone.getText().toString().trim();

			if (Util.isEmpty(phoneStr)) {
				showShortToast("手机号码不能为空");
			} else if (!Util.checkMobileIsAvailable(phoneStr)) {
				showShortToast("手机号码格式有误");
			} else {
				getVerCode(phoneStr, 1);
			}
			break;
		case R.id.btn_fpwd_submit:
			String codeStr = etYzcode.getText().toString().trim();
			// Checks phoneStr from the last get-code tap, so a number edited after that tap is not
			// the one submitted.
			if (Util.isEmpty(phoneStr)) {
				showShortToast("手机号码不能为空");
			} else if (!Util.checkMobileIsAvailable(phoneStr)) {
				showShortToast("手机号码格式有误");
			} else if (Util.isEmpty(codeStr)) {
				showShortToast("请输入验证码");
			} else {
				ConfirmVerification(phoneStr, codeStr);
			}

			
			break;

		default:
			break;
		}

	}
}
