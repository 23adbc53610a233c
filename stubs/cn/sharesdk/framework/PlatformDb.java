// Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform. Its user id is made once
// per platform on this device and kept in SharedPreferences, so the platform signs in as the same
// account every time.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

	private static final String PREFS = "sharesdk_standin";

	private final Context context;
	private final String platformName;

	PlatformDb(Context context, String platformName) {
		this.context = context;
		this.platformName = platformName;
	}

	public String getUserId() {
		synchronized (PlatformDb.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String key = "userId." + platformName;
			String id = prefs.getString(key, null);
			if (id == null) {
				id = platformName + "-" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(key, id).commit();
			}
			return id;
		}
	}
}
