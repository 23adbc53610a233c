package com.alrorex.eastchild;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.CommonBean;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Background service that checks the server for new notes every 3 minutes and shows a status-bar
 * notification when the unread count changes.
 */
public class MessageService extends Service {

	public EastChildApplication mainApp;
	private static final String MSG_UPDATE = "com.alrorex.eastchild.receiver.MSG_UPDATE";
	private static final int CHECK_MSG_WHAT = 1;
	/** 3分钟 */
	private static final int DELAY_TIME = 3 * 60 * 1000;
	/** 5分钟 */
	private static final int DELAY_TIME_5 = 5 * 60 * 1000;
	/** 1小时--即60分钟 */
	@SuppressWarnings("unused")
	private static final int DELAY_TIME_60 = 60 * 60 * 1000;
	/** 30分钟 */
	private static final int DELAY_TIME_SCREENOFF = 30 * 60 * 1000;
	private boolean mScreenOff = true;

	/** 每次从服务器检查到的消息的数量 */
	public int mMsgCount;
	/** 上次的消息的数量 */
	private int mLastMsgCount;
	/** 消息通知id */
	public final static int NOTIFY_ID = 0;
	private int hour;

	/**
	 * Drives the polling loop. Each CHECK_MSG_WHAT runs one request, and both the success and
	 * failure callbacks schedule the next check DELAY_TIME later (3 × 60 × 1000 = 180000 ms), so a
	 * failed request does not end polling.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case CHECK_MSG_WHAT: {
				System.out.println("handleMessage CHECK_MSG_WHAT");
				Api2 api = new Api2(MessageService.this,
						new AjaxCallBack<String>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Clearing any pending check before scheduling keeps at most one
								// check queued, so overlapping callbacks or broadcasts never
								// multiply the polling rate.
								mHandler.removeMessages(CHECK_MSG_WHAT);
								mHandler.sendEmptyMessageDelayed(CHECK_MSG_WHAT,
										DELAY_TIME);
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								System.out
										.println("handleMessage CHECK_MSG_WHAT success");
								Calendar calendar = Calendar
										.getInstance(Locale.CHINA);
								hour = calendar.get(Calendar.HOUR_OF_DAY);
								Gson gson = new Gson();
								CommonBean commonReturnBean = null;
								try {
									commonReturnBean = gson.fromJson(t,
										CommonBean.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A reply that does not parse, a null parse or a result other than 1
								// skips the broadcast but still reaches the rescheduling below.
								if (commonReturnBean != null
										&& commonReturnBean.result == 1) {
									mMsgCount = commonReturnBean.msgCount;
									// Broadcasts only when the server reports new notes with a
									// positive count. This service's own receiver then decides
									// whether to notify.
									if (commonReturnBean.isHas && mMsgCount>0) {
										// 有新信息
										Intent intent = new Intent(MSG_UPDATE);
										sendBroadcast(intent);
									}
								}
								mHandler.removeMessages(CHECK_MSG_WHAT);
								mHandler.sendEmptyMessageDelayed(CHECK_MSG_WHAT,
										DELAY_TIME);
							}
						});
				api.hasNewsNote(
						mainApp.getUserIdStr());
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mainApp = (EastChildApplication) this.getApplication();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(MSG_UPDATE);
		registerReceiver(mBroadcastReceiver, filter);
		System.out.println("MessageService onCreate");
		// The first check runs immediately instead of waiting one delay.
		mHandler.sendEmptyMessage(CHECK_MSG_WHAT);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("MessageService onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(CHECK_MSG_WHAT);
		unregisterReceiver(mBroadcastReceiver);
		System.out.println("MessageService onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any received action (screen on, screen off or MSG_UPDATE) restarts the 3-minute wait
			// from now, replacing the pending check.
			mHandler.removeMessages(CHECK_MSG_WHAT);
			mHandler.sendEmptyMessageDelayed(CHECK_MSG_WHAT, DELAY_TIME);
			if (MSG_UPDATE.equals(intent.getAction())) {
				// mLastMsgCount holds the last notified count, so the same count reported on every
				// poll notifies only once. A change to another nonzero count notifies again.
				if (mMsgCount != 0 && mMsgCount != mLastMsgCount) {
					// 消息数量非0且与上次不同时才通知
					showSystemNotify(mainApp, mMsgCount);
					mLastMsgCount = mMsgCount;
				}
			}
		}
	};
	/**
	 * Always posts under NOTIFY_ID, so a new notification replaces the previous one instead of
	 * stacking.
	 */
	private void showSystemNotify(Context context,int noticeCount) {
		// 用户运行后会有通知提醒 
		EastChildApplication application = EastChildApplication.getInstance();
		// 新建状态栏通知 
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "您有新信息";
		// 构造通知对象 
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		
		// 根据当前音量模式判断是否需要添加声音，震动
		// 实例化声音管理对象
		AudioManager volMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 获取当前模式
		int ringerMode = volMgr.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:// 静音模式
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:// 震动模式
			notification.sound = null;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:// 普通模式
			break;

		default:
			break;
		}
		// 设置为默认的提示声音等 
		notification.defaults = Notification.DEFAULT_ALL;
		// 设置通知标志 
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;

		Intent intent = new Intent(application, MessagesActivity.class);
		intent.putExtra("index", 3);
		// 设置在通知点击后要进行的工作 
		PendingIntent contentIntent = PendingIntent.getActivity(application, 0,
				intent, 0);
		
		// 设置通知信息
		notification.setLatestEventInfo(EastChildApplication.getInstance(),
				context.getString(R.string.app_name), tickerText, contentIntent);
		
		// 把Notification传递给NotificationManager 
		application.getNotificationManager().notify(NOTIFY_ID, notification);
	}
}
