/*
 * Runs the sign-up screen, which collects a phone number, an SMS-style verification code and a
 * password and sends them to the server through Api1. Tapping the get-code text validates the
 * phone, requests a code and starts a 60-second TimeCount that locks that text until it finishes
 * or the server refuses. The register button works only while the checkbox is checked. It
 * validates every field locally before calling registerUser. On a result of 1 the phone number is
 * handed back to the calling screen and this screen finishes; any other result shows the server's
 * message.
 */
package com.alrorex.eastchild;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.CommonBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @description:注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titlename;
	private EditText phone;
	private EditText pwd;
	private TextView back;
	private EditText code;
	private TextView forget_pwd;
	private Button btn_regist;
	private TextView getyzcode;
	private ImageView bar_icon;
	private CheckBox cb_eyes;
	private boolean ischeked = false;
	private CheckBox cb_ischecked;	
	
	private LinearLayout btn_return;
	/**
	 * Countdown for the get-code text; a new instance is made on each code request and cancelled
	 * when the server refuses a code or the screen is destroyed.
	 */
	private TimeCount time;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);

		head_title = (TextView)findViewById(R.id.head_title);
		bar_icon = (ImageView)findViewById(R.id.bar_icon);
		btn_return = (LinearLayout)findViewById(R.id.btn_return);
		head_title.setText("用户注册");

		phone = (EditText) findViewById(R.id.et_regist_phone);
		pwd = (EditText) findViewById(R.id.et_regist_pwd);
		code = (EditText)findViewById(R.id.et_regist_code);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		getyzcode = (TextView)findViewById(R.id.tv_regist_getcode);
		cb_ischecked = (CheckBox) findViewById(R.id.cb_ischecked);
	
		// The get-code text, the checkbox, the register button and both back controls all route to
		// onClick, which switches on the view id.
		findViewById(R.id.tv_regist_getcode).setOnClickListener(this);
		findViewById(R.id.cb_ischecked).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);

	}

	/**
	 * 用户注册
	 * @param nameString
	 * @param pwdString
	 * @param code
	 */
	private void registerUser(String nameString,
			String pwdString, String code) {
		// The callback shows a progress dialog when the request starts and closes it on both
		// success and failure before acting on the reply.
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
					// Any parse or UI exception here is swallowed by the empty catch, so a
					// malformed reply only closes the dialog and leaves the screen open.
					BaseBean registBean = new Gson().fromJson(t, BaseBean.class);
					if (registBean != null) {
						// A result of 1 means success; any other value toasts the server's msg and
						// keeps the screen open for another try.
						if (registBean.result == 1) {

							//通知登录页面                           
							Intent intent=new Intent();                      
							// The number is read from the field again rather than taken from
							// nameString, so the caller gets whatever the field holds when the
							// reply arrives.
							String strmobile = phone.getText().toString().trim(); 
							intent.putExtra("mobile", strmobile);
							// RESULT_OK with the mobile extra lets the screen that started this
							// one for a result receive the registered number.
							setResult(RESULT_OK,intent);                     
							finish();
							
						}else{
							showShortToast(registBean.msg);	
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
		api.registerUser(nameString, pwdString, code);		
	}
	
	/**
	 * 获取验证码
	 * @param mobile
	 * @param type
	 */
	private void getVerCode(String mobile, int type) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");	
			}

			@Override
			public void onStart() {
				// The countdown starts as the request begins, before any reply, so the get-code
				// text stops being clickable at once.
				changeBtnCode();
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("registerUser--->" + t);
				closeProgressDialog();
				try {
					CommonBean commonBean = new Gson().fromJson(t,
							CommonBean.class);
					if (commonBean != null) {
						// On result 1 the countdown keeps running; on any other result the text
						// gets its label, background and clickability back and the timer is
						// cancelled so a new code can be asked for at once.
						if (commonBean.result == 1) {
							
							showShortToast(commonBean.msg);
						} else {

							getyzcode.setText("获取验证码");
							getyzcode.setBackgroundResource(R.drawable.bg_button_yzcode);
							getyzcode.setClickable(true);
							time.cancel();
							showShortToast(commonBean.msg);	
						}
					}
				} catch (Exception e) {
				}
			}
		});
		api.getVerCode(mobile, type);		
	}
	
	
	protected void changeBtnCode() {

		// 60,000 ms in total with a 1,000 ms interval gives about one onTick per second for a
		// minute.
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

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_regist:
			// The button is enabled only while the checkbox is checked (see the cb_ischecked
			// case), so taps are ignored otherwise.
			if (btn_regist.isEnabled()) {
				String nameString = phone.getText().toString().trim();
				String pwdString = pwd.getText().toString().trim();

				String codeString = code.getText().toString().trim();

				// Checks run in this order, and the first failure shows its message and returns
				// without a request: empty phone, empty code, phone format, empty password, then
				// the three password checks.
				if (Util.isEmpty(nameString)) {
					showShortToast("手机号码不能为空");
					return;
				}
				if (Util.isEmpty(codeString)) {
					showShortToast("请输入验证码");
					return;
				}
				if (!Util.checkMobileIsAvailable(nameString)) {
					showShortToast("手机号码格式有误");
					return;
				}
				if (Util.isEmpty(pwdString)) {
					showShortToast("密码不能为空");
					return;
				}
				if (!Util.checkPasswordNum(pwdString)) {
                    showShortToast("密码不能为纯数字");
					return;
				}
				
				if (!Util.checkPasswordAlph(pwdString)) {
					showShortToast("密码不能为纯字母");
					return;
				}
				
				if (!Util.checkPasswordSpec(pwdString)) {
					showShortToast("密码不能为纯符号");
					return;
				}
				
				registerUser(nameString, pwdString, codeString);
			}
			break;
		case R.id.btn_return://返回
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.et_regist_code:
		case R.id.tv_regist_getcode:
			// A code is requested only for a non-empty phone that passes the same format check
			// used at registration; type 0 is passed to the API as is.
			String mobileStr = phone.getText().toString().trim();
			if (Util.isEmpty(mobileStr)) {
				showShortToast("手机号码不能为空");
				return;
			}
			if (!Util.checkMobileIsAvailable(mobileStr)) {
				showShortToast("手机号码格式有误");
				return;
			}
			//获取验证码
			getVerCode(mobileStr, 0);
			break;
		case R.id.cb_ischecked:
			// Enabled state and background change together, so the button's look shows whether its
			// taps are acted on.
			if (cb_ischecked.isChecked()) {
				btn_regist.setEnabled(true);
				btn_regist.setBackgroundResource(R.drawable.bg_button_focused);
			} else {
				btn_regist.setEnabled(false);
				btn_regist.setBackgroundResource(R.drawable.bg_button_normal);
			}
			
			break;	

		default:
			break;
		}
		
	}

	/**
	 * While running it keeps the get-code text unclickable with a seconds counter; when it
	 * finishes it restores the label, the background and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getyzcode.setText("获取验证码");
			getyzcode.setBackgroundResource(R.drawable.bg_button_yzcode);
			getyzcode.setClickable(true);
			time.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getyzcode.setClickable(false);
			// Integer division truncates, so 59,500 ms left shows as (59)秒.
			getyzcode.setText("(" + millisUntilFinished / 1000 + ")秒");
			getyzcode.setBackgroundResource(R.drawable.bg_button_yzcode_focused);
		}
	}

}
