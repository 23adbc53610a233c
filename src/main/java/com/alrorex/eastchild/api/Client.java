/*
 * Wraps one shared FinalHttp instance in static GET and POST helpers. Each call first sets the
 * timeout, then passes the URL, any parameters and the callback to FinalHttp, which delivers the
 * String response to the callback.
 */
package com.alrorex.eastchild.api;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Client {

	private static final String TAG = "Client";
	
	/**
	 * All helpers share this instance, so the timeout setting applies to every request.
	 */
	private static FinalHttp fh = new FinalHttp();
	
	public static void get(Context context, String url, AjaxCallBack<String> ajaxCallBack) {
		// 20 * 1000 ms is 20 seconds, and it is set again before each request.
		fh.configTimeout(20 * 1000);
		fh.get(url, ajaxCallBack);
	}

	public static void get(Context context, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		fh.configTimeout(20 * 1000);
		fh.get(url, params, ajaxCallBack);
	}
	
	public static void post(Context context, String url, AjaxParams params, AjaxCallBack<String> ajaxCallBack) {
		fh.configTimeout(20 * 1000);
		fh.post(url, params, ajaxCallBack);
	}
	
}
