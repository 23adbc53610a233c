/*
 * Starts the barcode library's capture screen for a result. When that screen returns, it forwards
 * the scanned "result" string to CaptureResultShowActivity under "CODE" and then finishes itself.
 */
package com.alrorex.eastchild;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alrorex.eastchild.utils.Util;

public class CaptureActivity extends Activity {
	private static final int REQUEST_CODE = 100;

	private String result = null;

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(CaptureActivity.this,
				cmcc.barcode.lib.iot.barcode.decode.CaptureActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		System.out.println("二维码扫描");
		super.onActivityResult(requestCode, resultCode, data);
		// The result page opens for any RESULT_OK reply that carries data for REQUEST_CODE, even
		// when the string is empty, because both branches call toActivity. This activity finishes
		// in every case.
		if (data != null) {
			if (requestCode == REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					result = data.getStringExtra("result");
					if (Util.isNotEmpty(result)) {
						toActivity();
					} else {
						toActivity();
					}
				}
			}
		}

		finish();
	}

	private void toActivity() {
		Intent intent = new Intent(this, CaptureResultShowActivity.class);
		intent.putExtra("CODE", result);
		startActivity(intent);
	}
}
