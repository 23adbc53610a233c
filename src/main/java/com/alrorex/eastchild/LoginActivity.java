/*
 * Signs a user in either with a phone number and password, sent through Api1, or through a
 * third-party account authorized by ShareSDK and then checked through Api2. For third-party login,
 * a platform button calls authorize(). The SDK callbacks post messages to the handler, and
 * handleMessage sets thirdUserId and loginType before calling thirdPartLogin. A server result of
 * -1 opens BindPhoneActivity for a result, and onActivityResult then calls registerUserBind, which
 * sends the same thirdUserId and loginType again. Every successful path stores the user on the
 * application object, sends the relogin broadcast and finishes the activity.
 */
package com.alrorex.eastchild;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.UserInfo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.ThirdLoginResultBean;
import com.alrorex.eastchild.bean.UserEntity;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 登录界面,主要四种功能
 * 1）手机号密码登录    2）第三方登录  3）手机号注册  4）忘记密码修改
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener, Handler.Callback {
	/**
	 * Application object that holds the signed-in user; each success path calls setUserBean on it
	 * before broadcasting.
	 */
	public EastChildApplication mainApp;
	/**
	 * Message codes that the SDK callbacks post to the handler; handleMessage switches on them.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	
	private static final int THIRD_SUCCESS_CODE = 200;//第三方成功
	private static final int THIRD_FAILED_CODE = 201;//第三方失败
	/**
	 * Request code for BindPhoneActivity, matched in onActivityResult both to close the dialog and
	 * to start the bind request.
	 */
	private static final int BIND_PHONE_CODE = 100;//绑定手机号返回码
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Complete/head/";

	private LinearLayout btn_return;
	private TextView head_title;
	private ImageView bar_icon;
	private Button btn_weibo, btn_wechat, btn_qq;
	private EditText et_mobile, et_pwd;
	private TextView tv_regist,tv_forget_pwd;
	private CheckBox pwd_visible;
	/**
	 * Uses this activity as its Callback, so the SDK results posted in onComplete, onError and
	 * onCancel are handled in handleMessage.
	 */
	private Handler handler;
	/**
	 * Checked in handleMessage: third-party login goes on only when its onSignin returns true.
	 */
	private OnLoginListener signupListener;
	/**
	 * Keeps its previous value when the platform name matches none of the three names checked in
	 * handleMessage.
	 */
	private int loginType = -1;//第三方登录类型 2-新浪微博  1-微信  0-QQ
	/**
	 * Set in handleMessage and needed again by registerUserBind, so it must keep its value across
	 * the trip to BindPhoneActivity.
	 */
	private String thirdUserId;//第三方用户唯一Id
	/**
	 * Compared only with "toMain" after a phone login; a null extra just skips the jump to
	 * MainDiary.
	 */
	private String from;//跳转类型
	private EditText mLoginName;
	private EditText mLoginPass;
	private ImageView photo;
	private BitmapUtils bitmapUtils;
	private TextView titlename;
	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_login);
		initSDK(this);
		// Created in onCreate, so it uses the main thread's looper, and Toasts and dialogs in
		// handleMessage run on the UI thread.
		handler = new Handler(this);
		mainApp = (EastChildApplication) getApplication();
		bitmapUtils = new BitmapUtils(this);
		from = getIntent().getStringExtra("from");
		head_title = (TextView) findViewById(R.id.head_title);
		
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) findViewById(R.id.btn_return);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		pwd_visible = (CheckBox) findViewById(R.id.pwd_visible);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		btn_weibo = (Button) findViewById(R.id.btn_weibo);
		btn_wechat = (Button) findViewById(R.id.btn_wechat);
		btn_qq = (Button) findViewById(R.id.btn_qq);

		// Every click goes to onClick, which switches on the view id.
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.pwd_visible).setOnClickListener(this);
		findViewById(R.id.btn_weibo).setOnClickListener(this);
		findViewById(R.id.btn_wechat).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);

		// Accepts every sign-in and every sign-up, so a completed authorization always continues
		// to thirdPartLogin.
		this.setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onSignin(String platform, HashMap<String, Object> res) {
				return true;
			}

			@Override
			public boolean onSignUp(UserInfo info) {
				return true;
			}
		});

	}

	public void setOnLoginListener(OnLoginListener listener) {
		signupListener = listener;
	}

	// 发送重新登录广播，通知其他页面刷新
	private void notifyLoginBrocast() {
		// Carries the extra "opera" set to "refresh" under the relogin action.
		Intent in = new Intent();
		in.putExtra("opera", "refresh");
		in.setAction("com.alrorex.eastchild.relogin");
		sendBroadcast(in);
	}

	 /**
	  * 第三方登录
	  *
	  */
	 private void thirdPartLogin(){
		 // onStart opens the progress dialog. The result branches decide when it closes: on
		 // success, on a server message, on a parse error or on failure.
		 Api2 api=new Api2(this, new AjaxCallBack<String>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeProgressDialog();
					if(!Util.isNetConnected(LoginActivity.this))
						showShortToast("当前网络异常，请检查");
					else
						showShortToast("第三方登录调用失败，请重试");
				}
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("登录中...");
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						ThirdLoginResultBean rb=new Gson().fromJson(t, ThirdLoginResultBean.class);
						if(rb!=null){
							// A result of 1 logs the user in. A result of -1 means the third-party
							// account has no bound phone yet. Any other result shows the server's
							// message.
							if(rb.result==1){
								// In the -1 branch the dialog stays open while BindPhoneActivity
								// runs. onActivityResult or the registerUserBind callbacks close
								// it later.
								closeProgressDialog();
								mainApp.setUserBean(rb.user);
								notifyLoginBrocast();
								finish();
							}else if(rb.result==-1){
								//跳转去绑定手机号
								Intent intent=new Intent(LoginActivity.this,BindPhoneActivity.class);
								startActivityForResult(intent,BIND_PHONE_CODE);
							}else{
								closeProgressDialog();
								showShortToast(rb.msg);
							}
						}
					} catch (Exception e) {
						// A response that fails to parse closes the dialog without any message.
						closeProgressDialog();
					}
				} 
		 });
		 // Sends the id and type that handleMessage set just before this call.
		 api.getThirdLogin(thirdUserId, loginType);
	 }
		 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Without a phone to bind, no bind request closes the third-party login dialog.
		 if (requestCode == BIND_PHONE_CODE && (resultCode != RESULT_OK || Util.isEmpty(data.getStringExtra("phone")))) {
			 closeProgressDialog();
		 }
		 // Only a RESULT_OK result reaches the switch; code 1 comes from the register link in
		 // onClick.
		 if(resultCode==RESULT_OK){
			 // Read for every request code, but used only by the bind-phone case.
			 String phone=data.getStringExtra("phone");
			 switch (requestCode) {
			 case 1://注册回调
				 et_mobile.setText(data.getStringExtra("mobile"));
				 break;
			 // A non-empty phone from the bind-phone screen triggers the bind request with the
			 // returned code.
			 case BIND_PHONE_CODE://绑定手机号回调
				 String code=data.getStringExtra("code");
				 if(Util.isNotEmpty(phone)){
					 registerUserBind(phone, code);
				 }
				 break;
			}
		 }
	 }

	 /**
	  * 注册绑定用户
	  * @param mobile 手机号
	  */
	 private void registerUserBind(String mobile,String code){
		 // onStart opens no dialog here, because the one left open by thirdPartLogin's -1 branch
		 // is still showing; both result callbacks close it.
		 Api2 api=new Api2(this, new AjaxCallBack<String>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeProgressDialog();
					showShortToast("第三方注册失败");
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					closeProgressDialog();
					// Parse errors are ignored, since the dialog is already closed above.
					try {
					ThirdLoginResultBean rBean=new Gson().fromJson(t, ThirdLoginResultBean.class);
					if(rBean!=null){
						if(rBean.result==1){
							 mainApp.setUserBean(rBean.user);
							 notifyLoginBrocast();
							 finish();
						}else{
							 showShortToast(rBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		 });
		 // Reuses the third-party id and type from the earlier authorization, together with the
		 // bound phone and code.
		 api.registerUserBind(mobile, code, thirdUserId, loginType);
	 }
	 
	
	//正常的手机号登录
	private void login(final String nameString,final String pwdString) {
		Api1 api=new Api1(this, new AjaxCallBack<String>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}
			 
			@Override
			public void onStart() {
				// The dialog is shown before the base onStart runs.
				showProgressDialog("登录中...");
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("【登录】login--->" + t);
				// Closed before parsing, so the dialog goes away whatever the response holds.
				closeProgressDialog();
				try{
					UserEntity userEntity =new Gson().fromJson(t,UserEntity.class);
					if(userEntity!=null){
						if(userEntity.result==1){
							 mainApp.setUserBean(userEntity.user);
							 notifyLoginBrocast();
							 System.out.println("from= "+from);
							 // Written as a constant-first equals so that a null from is handled.
							 if ("toMain".equals(from)) {
								 Intent intent=new Intent();
								 intent.setClass(LoginActivity.this, MainDiary.class);
								 startActivity(intent);
							 }
							 // Tells any caller that started this activity for a result that login
							 // succeeded, before finishing.
							 setResult(RESULT_OK);
							 finish();
						}else{
							 showShortToast(userEntity.msg);
						}
					}
				}catch (Exception e) {
					// Parse errors are only printed; the user sees no message.
					e.printStackTrace();
				}
				
			}
			
		});
		api.longin(nameString, pwdString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Request code 1 ties the result to the register case in onActivityResult, which fills
			// in the phone field.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_forget_pwd:
			intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;

		case R.id.pwd_visible: {
			// The checked state shows the password as plain text; the unchecked state masks it and
			// switches the eye icon.
			if (pwd_visible.isChecked()) {
				pwd_visible.setBackgroundResource(R.drawable.eye2x);
				et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				pwd_visible.setBackgroundResource(R.drawable.eye_close2x);
				et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			break;
		}
		case R.id.btn_login: {
			// Both values are trimmed. The checks run in order (empty phone, phone format, empty
			// password), and the first failure shows a toast and returns without a request.
			String nameString = et_mobile.getText().toString().trim();
			String pwdString = et_pwd.getText().toString().trim();
			if (Util.isEmpty(nameString)) {
				showShortToast("手机号码不能为空");
				return;
			} else {
				if (!Util.checkMobileIsAvailable(nameString)) {
					showShortToast("手机号码格式有误");
					return;
				}
			}
			if (Util.isEmpty(pwdString)) {
				showShortToast("密码不能为空");
				return;
			}
			login(nameString, pwdString);
			break;
		}
		// The return layout and the bar icon both act as Back.
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;

		case R.id.btn_weibo: {// 新浪微博登陆
			// Each platform button first checks the network, and shows a toast instead of
			// authorizing when it is down.
			if (Util.isNetConnected(this)) {
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				authorize(sina);
			} else {
				showShortToast("当前网络不可用");
			}
			break;
		}
		case R.id.btn_wechat: {// 微信登录
			if (Util.isNetConnected(this)) {
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				authorize(wechat);
			} else {
				showShortToast("当前网络不可用");
			}
			break;
		}
		case R.id.btn_qq: {// QQ登录
			if (Util.isNetConnected(this)) {
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				authorize(qzone);
			} else {
				showShortToast("当前网络不可用");
			}
			break;
		}

		default:
			break;
		}
	}

	// 初始Sdk
	private void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	// 平台授权并获取用户信息
	private void authorize(Platform plat) {
		// The listener must be set before showUser so that its result reaches onComplete, onError
		// or onCancel.
		plat.setPlatformActionListener(this);// 设置回调监听
		plat.SSOSetting(true);
		// Asks the SDK for the current user's info; the result arrives with the action
		// ACTION_USER_INFOR.
		plat.showUser(null);// 通过SDK获取用户信息
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is forwarded. The platform name and result map are packed in
		// this order and unpacked in the same order in handleMessage.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for any action, not only the user-info one.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		}
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		}
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			// objs[0] is the platform name and objs[1] the info map, as packed in onComplete.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];

			// 授权成功后取第三方用户Id，按平台确定登录类型再调用第三方登录
			if (signupListener != null && signupListener.onSignin(platform, res)) {
				Platform pf = ShareSDK.getPlatform(platform);
				// The id is read from the platform's stored data in the SDK, not from the res map.
				thirdUserId=pf.getDb().getUserId();				
				// For example, a QZone authorization sets loginType to 0, and thirdPartLogin then
				// sends that id with 0.
				if(QZone.NAME.equals(platform)){//QQ
					loginType=0;
				}else if(Wechat.NAME.equals(platform)){//微信
					loginType=1;
				}else if(SinaWeibo.NAME.equals(platform)){//新浪微博
					loginType=2;
				}
				thirdPartLogin();
			}
			break;
		}
		case THIRD_FAILED_CODE:
			// Closes the progress dialog and shows a generic failure toast.
			closeProgressDialog();
			showShortToast("登录失败");
			break;
		}
		// Returning false also lets Handler.handleMessage run; a plain Handler does nothing there.
		return false;
	}


}
