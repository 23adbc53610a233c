/*
 * Robolectric tests that drive the account screens against the test server from ServerTestCase.
 * They cover registration, login, forgotten password, third-party sign-in with phone binding,
 * password change, the settings page, the message list and push notifications. Each test builds
 * activities, types into fields and clicks views, then checks toasts, started intents, results,
 * broadcasts and the server's stored records. Server replies arrive asynchronously, so tests wait
 * on a condition with waitFor before asserting. They run the main looper with idle or idleFor when
 * a result must be posted or a timer must pass.
 */
package com.alrorex.eastchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alrorex.eastchild.bean.UserBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, log in, forgotten password, third-party sign-in, password, settings, messages. */
public class AccountTest extends ServerTestCase {

	/**
	 * Each added note takes the next value, so NoteIds never repeat within a run.
	 */
	private static int noteId = 100000;

	private static <T extends Activity> T start(Class<T> c) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps v and answers the toast it brings, at once or once the server has answered. */
	private static String toastOf(View v) {
		// Clearing first stops a toast from an earlier click from being read as this click's
		// answer.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDialog() {
		// Presses the positive button of the newest AlertDialog, then runs whatever that click
		// posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String register(String pwd) throws Exception {
		String mobile = newMobile();
		call("SendVerification", "mobile", mobile, "type", "0");
		// The verification code is read back from the test server with lastCode, so no message has
		// to be received.
		call("RegisterUser", "mobile", mobile, "pwd", pwd, "code", server.lastCode(mobile));
		return mobile;
	}

	private static int result(JsonObject answer) {
		return answer.get("result").getAsInt();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last entry is the most recent broadcast; this throws if none has been sent.
		return sent.get(sent.size() - 1);
	}

	/** Setup: an unread note for the user, newer than the others. */
	private static void addNote(int uid, String content) {
		// Holds the server object's lock while adding, so the notes list is not changed at the
		// same moment by code that also locks server.
		synchronized (server) {
			JsonObject n = new JsonObject();
			n.addProperty("NoteId", noteId++);
			n.addProperty("UserId", uid);
			n.addProperty("Title", "通知");
			n.addProperty("Content", content);
			n.addProperty("PublishTimeStr", "2026-01-01 10:00");
			n.addProperty("IsRead", "0");
			server.notes.add(n);
		}
	}

	private static int unread(UserBean u) throws Exception {
		return call("IsHasNewsNote", "uid", u.UserId + "").get("msgCount").getAsInt();
	}

	@Test
	public void registerFromTheLoginScreen() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_regist).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		// The login screen opens registration for a result with request code 1 and later takes the
		// new number from that result.
		assertEquals(1, started.requestCode);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		String mobile = newMobile();
		type(reg, R.id.et_regist_phone, mobile);
		assertEquals("验证码已发送，请注意查收", toastOf(reg.findViewById(R.id.tv_regist_getcode)));
		// One second of the countdown has passed, so the label shows 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("(59)秒", text(reg, R.id.tv_regist_getcode));
		type(reg, R.id.et_regist_code, server.lastCode(mobile));
		type(reg, R.id.et_regist_pwd, "abc123");
		reg.findViewById(R.id.cb_ischecked).performClick();
		reg.findViewById(R.id.btn_regist).performClick();
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals("abc123", server.userByMobile(mobile).get("password").getAsString());
		// Feeding the register result back to the login screen fills in the new number.
		shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(mobile, text(login, R.id.et_mobile));
	}

	@Test
	public void registerChecksRunInTheCodesOrder() {
		RegisterActivity reg = start(RegisterActivity.class);
		View btn = reg.findViewById(R.id.btn_regist);
		ShadowToast.reset();
		btn.performClick(); // the agreement box is not ticked: nothing happens
		assertNull(ShadowToast.getLatestToast());
		reg.findViewById(R.id.cb_ischecked).performClick();
		// Each row fails at exactly one check, so the row order mirrors the order in which the
		// checks run. For example, row two has the bad number "123" and no code, and the expected
		// message is about the code, so the code is checked before the number's format. The last
		// number is expected to be registered on the test server already.
		String[][] cases = { { "", "", "", "手机号码不能为空" }, { "123", "", "a1", "请输入验证码" },
				{ "123", "1", "a1", "手机号码格式有误" }, { "13900000001", "1", "", "密码不能为空" },
				{ "13900000001", "1", "123456", "密码不能为纯数字" }, { "13900000001", "1", "abcdef", "密码不能为纯字母" },
				{ "13900000001", "1", "#$%&*!", "密码不能为纯符号" }, { "13800138000", "1", "abc123", "该手机号已注册" } };
		for (String[] c : cases) {
			type(reg, R.id.et_regist_phone, c[0]);
			type(reg, R.id.et_regist_code, c[1]);
			type(reg, R.id.et_regist_pwd, c[2]);
			assertEquals(c[3], toastOf(btn));
		}
		// a registered number gets no code, and the label is given back at once
		assertEquals("该手机号已注册", toastOf(reg.findViewById(R.id.tv_regist_getcode)));
		assertEquals("获取验证码", text(reg, R.id.tv_regist_getcode));
		assertTrue(reg.findViewById(R.id.tv_regist_getcode).isClickable());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void logInStoresTheUserAndOpensTheDiary() throws Exception {
		String mobile = register("abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("from", "toMain")).setup().get();
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pwd, "abc123");
		EditText pwd = login.findViewById(R.id.et_pwd);
		View eye = login.findViewById(R.id.pwd_visible);
		eye.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		// The eye's background switches between the open and closed drawables along with the
		// transformation method.
		assertEquals(R.drawable.eye2x, shadowOf(eye.getBackground()).getCreatedFromResId());
		eye.performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.eye_close2x, shadowOf(eye.getBackground()).getCreatedFromResId());

		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// With the "toMain" extra, a successful login opens MainDiary as well as finishing with
		// RESULT_OK.
		assertEquals(MainDiary.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(server.userByMobile(mobile).get("UserId").getAsString(), app.getUserIdStr());
		assertEquals(mobile, app.getMobile());
		assertEquals("com.alrorex.eastchild.relogin", lastBroadcast().getAction());
		assertEquals("refresh", lastBroadcast().getStringExtra("opera"));
	}

	@Test
	public void logInChecksAndAWrongPassword() throws Exception {
		String mobile = register("abc123");
		LoginActivity login = start(LoginActivity.class);
		// "1380013800" has ten digits, one short of the mobile format. "abc124" differs from the
		// registered "abc123" by one character, so only the server can reject it.
		String[][] cases = { { "", "abc123", "手机号码不能为空" }, { "1380013800", "abc123", "手机号码格式有误" },
				{ mobile, "", "密码不能为空" }, { mobile, "abc124", "用户名或密码错误" } };
		for (String[] c : cases) {
			type(login, R.id.et_mobile, c[0]);
			type(login, R.id.et_pwd, c[1]);
			assertEquals(c[2], toastOf(login.findViewById(R.id.btn_login)));
		}
		assertFalse(login.isFinishing());
		// An empty user id shows that no one is signed in after the failed attempts.
		assertEquals("", app.getUserIdStr());
	}

	@Test
	public void forgottenPasswordConfirmsTheCode() throws Exception {
		String mobile = register("abc123");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(f, R.id.et_fmobile_phone, mobile);
		f.findViewById(R.id.tv_fpwd_getcode).performClick();
		waitFor(() -> !f.mProgressDialog.isShowing());
		String code = server.lastCode(mobile);
		// Picks a code that is sure to differ from the real one: 111111 if the real code is
		// 000000, otherwise 000000.
		type(f, R.id.et_fpwd_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastOf(f.findViewById(R.id.btn_fpwd_submit)));
		type(f, R.id.et_fpwd_code, code);
		ShadowToast.reset();
		f.findViewById(R.id.btn_fpwd_submit).performClick();
		waitFor(() -> !f.mProgressDialog.isShowing());
		// the right code is confirmed: no message, the dialog just closes
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void forgottenPasswordChecks() {
		ForgetPwdActivity f = start(ForgetPwdActivity.class);
		View submit = f.findViewById(R.id.btn_fpwd_submit);
		assertEquals("手机号码不能为空", toastOf(submit));
		// A leading 2 fails the mobile rule, both for the code link and for submit.
		type(f, R.id.et_fmobile_phone, "2380013800");
		assertEquals("手机号码格式有误", toastOf(f.findViewById(R.id.tv_fpwd_getcode)));
		assertEquals("手机号码格式有误", toastOf(submit));
		type(f, R.id.et_fmobile_phone, "13800138000");
		// Once a valid number has been given a code, submitting without one asks for the code.
		f.findViewById(R.id.tv_fpwd_getcode).performClick();
		waitFor(() -> !f.mProgressDialog.isShowing());
		assertEquals("请输入验证码", toastOf(submit));
	}

	@Test
	public void thirdPartySignInBindsAPhoneThenLogsStraightIn() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.btn_qq).performClick(); // backing out of the bind screen ends the sign-in
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		// A RESULT_CANCELED from the bind screen must close the progress dialog.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(login.mProgressDialog.isShowing());
		login.findViewById(R.id.btn_wechat).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(BindPhoneActivity.class.getName(), started.intent.getComponent().getClassName());
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
		String mobile = newMobile();
		type(bind, R.id.et_phone, mobile);
		assertEquals("验证码已发送，请注意查收", toastOf(bind.findViewById(R.id.tv_getcode)));
		type(bind, R.id.et_code, server.lastCode(mobile));
		bind.findViewById(R.id.btn_regist).performClick();
		// No wait is needed here: the bind screen is finishing as soon as the click returns.
		assertTrue(bind.isFinishing());
		shadowOf(login).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		waitFor(login::isFinishing);
		String uid = server.userByMobile(mobile).get("UserId").getAsString();
		assertEquals(uid, app.getUserIdStr());
		assertEquals("refresh", lastBroadcast().getStringExtra("opera"));

		// Signs out locally and picks WeChat again. The account is bound now, so login finishes
		// without opening the bind screen.
		app.setUserBean(null);
		LoginActivity again = start(LoginActivity.class);
		again.findViewById(R.id.btn_wechat).performClick();
		waitFor(again::isFinishing);
		assertNull(shadowOf(again).peekNextStartedActivityForResult());
		assertEquals(uid, app.getUserIdStr());
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		// signIn is expected to create a user whose password is "abc123", which is typed below as
		// the old password.
		String mobile = signIn().Mobile;
		SetActivity set = start(SetActivity.class);
		set.findViewById(R.id.rl_login).performClick();
		ActivityController<ModifyPwdActivity> mc = Robolectric.buildActivity(ModifyPwdActivity.class,
				shadowOf(set).getNextStartedActivity()).setup();
		ModifyPwdActivity mp = mc.get();
		type(mp, R.id.et_old_pwd, "abc123");
		type(mp, R.id.et_newpwd, "xyz789");
		type(mp, R.id.et_again_inputpwd, "xyz789");
		assertEquals("密码修改成功", toastOf(mp.findViewById(R.id.btn_modifypwd)));
		assertTrue(mp.isFinishing());
		Intent next = shadowOf(mp).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("toMain", next.getStringExtra("from"));
		// Destroying the password screen and idling lets its teardown run. The settings page is
		// then expected to be finishing, and the last broadcast to carry no opera extra.
		mc.pause().stop().destroy();
		idle();
		assertNull(lastBroadcast().getStringExtra("opera"));
		assertTrue(set.isFinishing());
		// Checked directly on the server: the new password logs in (result 1) and the old one
		// fails (result 0).
		assertEquals(1, result(call("Login", "userName", mobile, "pwd", "xyz789")));
		assertEquals(0, result(call("Login", "userName", mobile, "pwd", "abc123")));
	}

	@Test
	public void changePasswordChecks() throws Exception {
		signIn();
		ModifyPwdActivity mp = start(ModifyPwdActivity.class);
		// As in registration, each row fails at exactly one check, in the order the screen runs
		// them. The last row has matching new passwords but a wrong old one, which only the server
		// catches.
		String[][] cases = { { "", "", "", "原密码不能为空" }, { "abc123", "", "x", "新密码不能为空" },
				{ "abc123", "xyz789", "", "确认密码不能为空" }, { "abc123", "xyz789", "xyz788", "两次输入密码不同" },
				{ "abc124", "xyz789", "xyz789", "原密码错误" } };
		for (String[] c : cases) {
			type(mp, R.id.et_old_pwd, c[0]);
			type(mp, R.id.et_newpwd, c[1]);
			type(mp, R.id.et_again_inputpwd, c[2]);
			assertEquals(c[3], toastOf(mp.findViewById(R.id.btn_modifypwd)));
		}
		assertFalse(mp.isFinishing());
	}

	@Test
	public void settingsSignOutAndBackIn() throws Exception {
		String mobile = signIn().Mobile;
		File cached = new File(Util.getExternalCacheDir(app), "page.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 300000 zero bytes: 300000 / 1024 = 292.96875, shown to two decimals as "292.97KB".
			// The cache directory is therefore expected to hold only this file.
			out.write(new byte[300000]);
		}
		SetActivity set = start(SetActivity.class);
		assertEquals("设置", text(set, R.id.head_title));
		assertEquals("返回", ((TextView) ((ViewGroup) set.findViewById(R.id.btn_return)).getChildAt(1)).getText().toString());
		assertEquals("修改密码", text(set, R.id.tv_login));
		assertEquals("退出登录", text(set, R.id.btn_logout));
		// While signed in, the baby-info entry is hidden; it becomes visible after sign-out below.
		assertEquals(View.INVISIBLE, set.findViewById(R.id.set_babyinfo).getVisibility());
		assertEquals("292.97KB", text(set, R.id.tvCacheSize));
		set.findViewById(R.id.rl_cache).performClick();
		// Two seconds of looper time let the clearing finish and its toast appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("成功清理缓存", ShadowToast.getTextOfLatestToast());
		// After clearing, the size text shows no unit.
		assertEquals("0.00", text(set, R.id.tvCacheSize));
		assertFalse(cached.exists());
		assertEquals("检测更新", toastOf(set.findViewById(R.id.tv_version_update)));
		set.findViewById(R.id.rl_childinfo).performClick();
		assertEquals(BabyInfoActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		set.findViewById(R.id.btn_logout).performClick();
		// Sign-out asks first; confirming clears the stored user id and mobile.
		confirmDialog();
		assertEquals("", app.getUserIdStr());
		assertEquals("", app.getMobile());
		assertEquals("refresh", lastBroadcast().getStringExtra("opera"));
		assertEquals("登录", text(set, R.id.btn_logout));
		assertEquals("登录", text(set, R.id.tv_login));
		assertEquals(View.VISIBLE, set.findViewById(R.id.set_babyinfo).getVisibility());
		// Once signed out, both the child-info row and the push switch lead to the login screen.
		set.findViewById(R.id.rl_childinfo).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		set.findViewById(R.id.btn_slipswitch).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		set.findViewById(R.id.btn_logout).performClick();
		IntentForResult started = shadowOf(set).getNextStartedActivityForResult();
		// Logging in from settings uses request code 6, and feeding its result back restores the
		// signed-in labels.
		assertEquals(6, started.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pwd, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		shadowOf(set).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("退出登录", text(set, R.id.btn_logout));
		assertEquals("修改密码", text(set, R.id.tv_login));
		set.findViewById(R.id.btn_return).performClick();
		assertTrue(set.isFinishing());
	}

	@Test
	public void messagesListMarksReadAndClears() throws Exception {
		UserBean u = signIn();
		// The note is long, so its row offers expand and collapse; the other row is the welcome
		// note, which has no such control.
		addNote(u.UserId, "本周的手工任务已经更新啦，快和宝宝一起动手做一做，完成后记得拍照上传到成长日记里，还可以点亮一颗星星哦！");
		MessagesActivity ma = start(MessagesActivity.class);
		ListView list = ma.findViewById(R.id.messagelist);
		// Two rows are expected: the added note and the welcome note.
		waitFor(() -> list.getAdapter().getCount() == 2 && !ma.mProgressDialog.isShowing());
		// Loading the list is expected to mark the shown notes read on the server, so the unread
		// count drops to 0.
		assertEquals(0, unread(u));
		View row = list.getAdapter().getView(0, null, list);
		TextView extend = row.findViewById(R.id.tv_extend);
		assertEquals(View.VISIBLE, extend.getVisibility());
		extend.performClick();
		assertEquals("收起", extend.getText().toString());
		// Expanded, the content shows every line (Integer.MAX_VALUE); collapsed, it is limited to
		// two.
		assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.message_content)).getMaxLines());
		extend.performClick();
		assertEquals("展开", extend.getText().toString());
		assertEquals(2, ((TextView) row.findViewById(R.id.message_content)).getMaxLines());
		View welcome = list.getAdapter().getView(1, null, list);
		assertEquals("欢迎加入成长日记", ((TextView) welcome.findViewById(R.id.message_name)).getText().toString());
		assertEquals(View.GONE, welcome.findViewById(R.id.tv_extend).getVisibility());

		TextView clear = ma.findViewById(R.id.text_btn);
		assertEquals("清空", clear.getText().toString());
		clear.performClick();
		confirmDialog();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// The server also reports no notes left after the clear.
		assertEquals(0, call("GetNoteList", "uid", u.UserId + "", "pageIndex", "1", "pageSize", "10").get("recordCount").getAsInt());
	}

	@Test
	public void messagesPageOfTenNoneAndSignedOut() throws Exception {
		UserBean u = signIn();
		for (int i = 0; i < 11; i++) {
			addNote(u.UserId, "第" + i + "条");
		}
		MessagesActivity ma = start(MessagesActivity.class);
		ListView list = ma.findViewById(R.id.messagelist);
		waitFor(() -> list.getAdapter().getCount() > 0 && !ma.mProgressDialog.isShowing());
		// A page holds ten notes, so only ten of the 11 added ones are loaded.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(2, unread(u)); // the two oldest were not loaded

		// An empty ids value is expected to clear every note for the user, so the next screen
		// finds none.
		call("ClearNoteList", "uid", u.UserId + "", "ids", "");
		ShadowToast.reset();
		MessagesActivity none = start(MessagesActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("目前没有消息!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.text_btn).getVisibility());

		// With no user, the screen finishes at once and opens login.
		app.setUserBean(null);
		MessagesActivity out = start(MessagesActivity.class);
		assertTrue(out.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushSwitchRunsTheNewMessageNotification() throws Exception {
		UserBean u = signIn();
		SetActivity set = start(SetActivity.class);
		ToggleButton push = set.findViewById(R.id.btn_slipswitch);
		// Push starts switched off for a new user.
		assertFalse(push.isChecked());
		push.performClick();
		waitFor(() -> "1".equals(app.getMesStatus()));
		assertEquals(1, server.userByMobile(u.Mobile).get("IsPost").getAsInt());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) delivers flags 0 and start id 1 to the service.
		ServiceController<MessageService> sc = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有新信息", n.tickerText.toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals(MessagesActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		nm.cancelAll();
		poll(sc); // the same unread count: nothing new
		assertEquals(0, shadowOf(nm).size());
		addNote(u.UserId, "新的任务");
		poll(sc); // the count changed
		assertEquals(1, shadowOf(nm).size());

		push.performClick();
		waitFor(() -> "0".equals(app.getMesStatus()));
		assertEquals(0, server.userByMobile(u.Mobile).get("IsPost").getAsInt());
		// Switching off stops the service; destroying it must then leave no poll of message 1
		// pending.
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		sc.destroy();
		assertFalse(sc.get().mHandler.hasMessages(1)); // no further poll
	}

	/** Lets the service's 3 minutes pass and waits for its poll to be answered. */
	private static void poll(ServiceController<MessageService> sc) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// hasMessages(1) turning true again shows that the next poll has been scheduled. The idle
		// after it runs any notification work posted by the reply.
		waitFor(() -> sc.get().mHandler.hasMessages(1));
		idle();
	}
}
