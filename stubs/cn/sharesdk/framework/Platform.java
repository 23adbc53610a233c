// Stand-in for ShareSDK's Platform: a third-party sign-in service. Nothing is contacted; showUser
// always succeeds, on a worker thread, as this device's account of the platform (see PlatformDb).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private volatile PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether to skip the platform's own app for sign-in; the stand-in has no such app, so it changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	/** Reports onComplete(this, ACTION_USER_INFOR, an empty map) from a new thread. */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				db.getUserId();
				if (l != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				}
			}
		}, "Platform-" + name).start();
	}
}
