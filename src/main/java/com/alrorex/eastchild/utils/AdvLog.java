/*
 * Writes debug log lines through android.util.Log and logs a null message as the text "null".
 */
package com.alrorex.eastchild.utils;

import android.util.Log;

/**
 * @说明：日志工具，包装Log.d
 * 
 */
public class AdvLog {

	public static void d(String tag, String msg) {
		// Log.d不接受null内容
		Log.d(tag, msg == null ? "null" : msg);
	}
}
