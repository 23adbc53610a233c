// Stand-in for ShareSDK's entry point: hands out the stand-in sign-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static volatile Context context;

	/** Keeps the application context the platforms store their accounts in. */
	public static void initSDK(Context context) {
		Context app = context.getApplicationContext();
		ShareSDK.context = app != null ? app : context;
	}

	/** A platform for SinaWeibo.NAME, Wechat.NAME or QZone.NAME; null for any other name. */
	public static Platform getPlatform(String name) {
		Context ctx = context;
		if (ctx == null) {
			throw new IllegalStateException("ShareSDK.initSDK was not called");
		}
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(ctx);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(ctx);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(ctx);
		}
		return null;
	}
}
