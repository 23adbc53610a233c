/*
 * Collects a phone number and an SMS code and hands both back to the caller as an activity result.
 * Tapping get-code validates the number, then getVerCode asks the server for a code with type 1.
 * Its onStart also starts a 60-second TimeCount that locks the get-code text and shows the seconds
 * left. The register button makes no server call: it returns the stored phoneStr and the typed
 * code with RESULT_OK and finishes.
 */
package com.alrorex.eastchild;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.CommonBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_phone,et_code;
	private Button btn_regist;
	private TextView tv_getcode;
	private TimeCount time;
    /**
     * Set only when a code is requested, so it holds the number from the last request and is null
     * if none was made.
     */
    private String  phoneStr;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bind_phone);
		
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText)findViewById(R.id.et_code);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		tv_getcode.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		
	}
	
	// 倒计时 60 秒
	protected void changeBtnCode() {
		// Each call starts a new timer and replaces the field, so onDestroy cancels only the
		// latest one.
		time = new TimeCount(60000, 1000);
		time.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running ends with the screen.
		if (time != null)
			time.cancel();
	}
	

	/**
	 * 获取验证码
	 * @param mobile
	 * @param type
	 */
	private void getVerCode(String mobile, int type) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			};

			public void onStart() {
				// The countdown starts with the request, before any reply arrives, so it keeps
				// running even when the request fails.
				changeBtnCode();
				showProgressDialog("正在获取...");
				super.onStart();
			};

			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("YZCode--ForgetPwdActivity--->" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					CommonBean registBean = gson.fromJson(t,
							CommonBean.class);
					if (registBean != null) {

						// Both branches show the server's msg, so the result code changes nothing
						// here.
						if (registBean.result == 1) {
							showShortToast(registBean.msg);
							
						} else {
							showShortToast(registBean.msg);
						}
					}
				} catch (Exception e) {
				}
			};
		});
		api.getVerCode(mobile, type);
	}
	
	
	// 倒计时 60 秒
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// Restores the label and background and makes the text tappable again.
			tv_getcode.setText("获取验证码");
			tv_getcode.setBackgroundResource(R.drawable.bg_button_yzcode);
			tv_getcode.setClickable(true);
			time.cancel();
		}

		public void onTick(long millisUntilFinished) {
			tv_getcode.setClickable(false);
			// Integer division floors the value, e.g. 59400 ms left shows 59.
			tv_getcode.setText("(" + millisUntilFinished / 1000 + ")秒");
			tv_getcode.setBackgroundResource(R.drawable.bg_button_yzcode_focused);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getcode:
			phoneStr = et_phone.getText().toString().trim();
			if(Util.isEmpty(phoneStr)){
	    		showShortToast("手机号码不能为空");
	    	}else if(!Util.checkMobileIsAvailable(phoneStr)){
	    		showShortToast("手机号码格式有误");
	    	}else{
	    		getVerCode(phoneStr, 1);
	    	}
			break;
		case R.id.btn_regist:
			// The code is passed through as typed.
			String code = et_code.getText().toString().trim();
			Intent data = new Intent();
			data.putExtra("phone", phoneStr);
			data.putExtra("code", code);
			setResult(RESULT_OK,data);
			finish();
			break;
		case R.id.btn_return:
			onBackPressed();
			break;
		}
	}
	

}
