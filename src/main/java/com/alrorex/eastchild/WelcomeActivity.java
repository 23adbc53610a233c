/*
 * Shows a full-screen splash layout with no title bar. A Handler created in onCreate receives a
 * SHOW_MAIN message posted 3000 ms later, opens MainDiary and finishes the splash so it does not
 * stay in the back stack.
 */
package com.alrorex.eastchild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class WelcomeActivity extends Activity {
	/**
	 * Message code matched in handleMessage; messages with any other code are ignored.
	 */
	private static final int SHOW_MAIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_MAIN:
					// Back during the delay has closed the splash: nothing opens then.
					if (isFinishing())
						break;
					Intent intent_nextScreen = new Intent(WelcomeActivity.this, MainDiary.class);
					startActivity(intent_nextScreen);
					finish();// 结束此屏幕
					break;
				}
			}

		};
		handler.sendEmptyMessageDelayed(SHOW_MAIN, 3000);// 3秒后跳转到主界面
	}
}
