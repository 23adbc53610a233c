/*
 * Shows a scanned code and at once sends it, with the current user id, to Api2.loginGuest, with a
 * progress dialog shown while the request runs. If the result is 1, the page shows a success toast
 * and closes. If the network request fails, it shows a failure toast. Any other result, or a
 * response that cannot be parsed, leaves the page open without a message.
 */
package com.alrorex.eastchild;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.CommonBean;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;

public class CaptureResultShowActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_result_show);

		TextView codeTV = (TextView) findViewById(R.id.textView_capture_code);
		Intent intent = getIntent();
		String code = intent.getStringExtra("CODE");
		// Without a code nothing else happens: the return button gets no listener and no request
		// is sent.
		if (code != null) {
			codeTV.setText(code);
			if (code.toLowerCase().startsWith("http")) {
				Toast.makeText(CaptureResultShowActivity.this, "可点击链接用浏览器打开", Toast.LENGTH_LONG).show();
			} else {
				codeTV.setMovementMethod(ScrollingMovementMethod.getInstance());
			}

			findViewById(R.id.btn_return).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});

			Api2 api = new Api2(this, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable throwable, int errorNo,
						String strMsg) {
					super.onFailure(throwable, errorNo, strMsg);
					closeProgressDialog();
					showShortToast("登陆失败");
				}

				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("扫码登陆中...");
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					closeProgressDialog();
					try {
						CommonBean resultBean = new Gson().fromJson(response,
								CommonBean.class);
						if (resultBean != null) {
							if (resultBean.result == 1) {
								showShortToast("扫码登陆成功");
								finish();
							}
						}
					} catch (Exception e) {
					}
				}
			});
			api.loginGuest(mainApp.getUserIdStr(), code);
		}
	}
}
