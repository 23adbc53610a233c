/*
 * Lets the user change their password: the old password, the new one and its confirmation are
 * trimmed, each must be non-empty and the two new entries must match before the request is sent
 * for the current user id. A response whose result is 1 shows the server message, sets relogFlag,
 * opens LoginActivity and finishes this screen. onDestroy then broadcasts the relogin action,
 * which MyCenterActivity's receiver treats as a plain finish because no "opera" extra is attached.
 * Network failures show a fixed toast.
 */
package com.alrorex.eastchild;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.CommonBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btn_return;
	private EditText et_old_pwd,et_newpwd,et_again_inputpwd;
	private TextView head_title;
	private ImageView bar_icon;
	/**
	 * Set only after a successful change and read in onDestroy, so it must be set before finish()
	 * triggers destruction.
	 */
	private boolean relogFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		setHeadTitle("修改密码");
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_again_inputpwd = (EditText) findViewById(R.id.et_again_inputpwd);
		head_title = (TextView) findViewById(R.id.head_title);
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_modifypwd).setOnClickListener(this);
	}
	/**
	 * Note the argument order: the new password comes first and the old one second, matching the
	 * setNewPassword call below.
	 */
	private void changePwd(String newpwd,String oldpwd){
		Api1 api = new Api1(this, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Closes the dialog opened in onStart so a failed request does not leave it on
				// screen.
				closeProgressDialog();
				showShortToast("接口调用失败，请稍后再试");
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("提交中...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				System.out.println("changePwd success ="+t);
				// Any parse or handling exception is swallowed, and a null bean or a result other
				// than 1 leaves the screen open with only a toast.
				try {
					CommonBean rb = new Gson().fromJson(t, CommonBean.class);
					if (rb != null) {
						if (rb.result==1) {
							showShortToast(rb.msg);
							relogFlag = true;
							Intent in = new Intent(ModifyPwdActivity.this,LoginActivity.class);
							in.putExtra("from", "toMain");
							startActivity(in);
							finish();
						}else{
							showShortToast(rb.msg);
						}
					}
				} catch (Exception e) {
				}
				
			}
			
		});
		api.setNewPassword(mainApp.getUserIdStr(), newpwd, oldpwd, 1);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			onBackPressed();
			break;
		case R.id.btn_modifypwd:
			// The three values are trimmed, so surrounding spaces are neither checked nor sent;
			// checks run in order and only the first failing one is reported.
			String old_pwd = et_old_pwd.getText().toString().trim();
			String new_pwd = et_newpwd.getText().toString().trim();
			String again_pwd = et_again_inputpwd.getText().toString().trim();
			if (Util.isEmpty(old_pwd)) {
				showShortToast("原密码不能为空");
			}else if (Util.isEmpty(new_pwd)) {
				showShortToast("新密码不能为空");
			}else if (Util.isEmpty(again_pwd)) {
				showShortToast("确认密码不能为空");
			}else{
				// Exact, case-sensitive comparison of the new password and its confirmation.
				if (!again_pwd.equals(new_pwd)) {
					showShortToast("两次输入密码不同");
				}else{
					changePwd(new_pwd,old_pwd);
				}
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The broadcast is sent only after a successful change, and without any extra.
		if (relogFlag) {
			Intent in = new Intent();
			in.setAction("com.alrorex.eastchild.relogin");
			sendBroadcast(in);
		}
	}

}
