// Stand-in for afinal's FinalHttp: a small HTTP client on HttpURLConnection. Each request runs on a
// worker thread; onStart is called first on the caller's thread, then onSuccess (2xx, body read as
// UTF-8) or onFailure (any other status or an IO error) is posted to the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile int timeout = 30 * 1000;

	/** Connect and read timeout, in milliseconds, for the requests started after this call. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		get(url, null, callBack);
	}

	/** GET with the params appended to the url as a query string. */
	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0 && url != null) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		send("GET", url, null, callBack);
	}

	/** POST with the params form-encoded in UTF-8. */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send("POST", url, params == null ? "" : params.getParamString(), callBack);
	}

	private void send(final String method, final String url, final String body,
			final AjaxCallBack<String> callBack) {
		final int timeout = this.timeout;
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (body != null) {
						byte[] data = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(data.length);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
					}
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					final String text = read(in);
					if (code >= 200 && code < 300) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(text);
							}
						});
					} else {
						fail(handler, callBack, new IOException("HTTP " + code), code, text);
					}
				} catch (Exception e) {
					fail(handler, callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void fail(Handler handler, final AjaxCallBack<String> callBack,
			final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
