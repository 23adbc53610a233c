/*
 * Robolectric tests that drive the app's diary, baby-profile, task-detail, personal-centre and
 * scan screens against the server set up by ServerTestCase. Each test signs in through the
 * inherited helpers, builds the real activities and feeds results back with receiveResult in place
 * of the activities those screens would start. They wait for progress dialogs or toasts, then
 * check both the views and the server's stored data. The static helpers read, type and tap views
 * by id, fetch the newest popup, toast or started intent from Robolectric's shadows, and fake
 * finger drags for pull-to-refresh. Toasts and started intents are global shadow state, so several
 * checks rely on the order in which the steps run.
 */
package com.alrorex.eastchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrorex.eastchild.bean.BookBean;
import com.alrorex.eastchild.bean.UserBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DiaryTest extends ServerTestCase {

	/**
	 * Starts from the content root so both overloads share the View version; an id that is not a
	 * TextView fails with a ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, so the screen sees only the final string.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * performClick runs the click listener synchronously, so any toast it shows can be read on the
	 * next line.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The item a wheel shows in its middle row. */
	private static String shown(View root, int wheelId) {
		// Child 2 is the middle row only once the wheel has laid out its rows, which is why the
		// address tests call settle before reading; before layout getChildAt returns null and
		// getText throws.
		return ((TextView) wheel(root, wheelId).getChildAt(2)).getText().toString();
	}

	private static WheelView wheel(View root, int id) {
		return (WheelView) root.findViewById(id);
	}

	/**
	 * Robolectric remembers the most recent PopupWindow the app showed; null means none yet, which
	 * lets callers poll until an asynchronously built popup appears.
	 */
	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p == null ? null : p.getContentView();
	}

	/**
	 * The latest toast text stays until ShadowToast.reset, so two checks for the same message need
	 * a reset between them.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Each call removes one intent from the shadow's queue, so consecutive calls check consecutive
	 * starts; it throws if nothing was started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** A finger drags the view up (or down, dir -1) across most of it and lets go. */
	private static void pull(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// Dragging up starts at 80% of the height and dragging down at 20%; with a height of 1000
		// and dir 1, y goes 800, 740, 680 down to 200, and the finger lifts at 200 after 600 px.
		float x = v.getWidth() / 2f, y = v.getHeight() * (dir > 0 ? 0.8f : 0.2f);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten 60 px steps, 10 ms apart, give the pull-to-refresh view a gradual drag rather than a
		// jump from DOWN straight to UP.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dir * i * 60, 0));
		}
		// Every event shares down time t, and UP comes 120 ms later, after the last MOVE at t+100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - dir * 600, 0));
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView, whose adapter also counts the extra
	 * rows.
	 */
	private static ListView diaryList(MainDiary d) {
		return ((PullToRefreshListView) d.findViewById(R.id.diarylist)).getRefreshableView();
	}

	/** Rows of the diary without the pull-to-refresh parts and the profile header. */
	private static int rows(MainDiary d) {
		// With a first page of 10 tasks the adapter reports 13, and a signed-out diary with 6 rows
		// reports 9.
		return diaryList(d).getAdapter().getCount() - 3;
	}

	private static void pullDiary(MainDiary d, int dir) {
		// Scrolling 20 × 300 = 6000 px toward the pulled end first puts the list at that edge, so
		// the drag starts a load instead of scrolling the list.
		for (int i = 0; i < 20; i++) {
			diaryList(d).scrollListBy(dir * 300);
		}
		pull(d.findViewById(R.id.diarylist), dir);
		// Unlike waitDialog there is no null check; the diary's dialog must already exist, as it
		// does after the first load.
		waitFor(() -> !d.mProgressDialog.isShowing());
	}

	private static void idle() {
		// The main looper is paused under Robolectric, so broadcasts and posted work run only when
		// it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcast the login and settings screens send. */
	private void relogin(String opera) {
		// The screens reload on "refresh" and finish on a null opera, as the diary and centre
		// tests show; idle delivers the broadcast before returning.
		app.sendBroadcast(new Intent("com.alrorex.eastchild.relogin").putExtra("opera", opera));
		idle();
	}

	private static void waitDialog(BaseActivity a) {
		// The null check keeps waiting until the screen has created its dialog, so a test does not
		// pass before the first request has started.
		waitFor(() -> a.mProgressDialog != null && !a.mProgressDialog.isShowing());
	}

	/**
	 * The nickname is written both to the server and to app, because the screens read the shown
	 * nickname from app.
	 */
	private UserBean signInNamed() throws Exception {
		UserBean u = signIn();
		call("SavePersonInfo", "uid", u.UserId + "", "nickName", "豆豆");
		app.setNickName("豆豆");
		return u;
	}

	/**
	 * Writes a solid square PNG, creating parent folders, so result handlers that open a file find
	 * a real image; the sizes 300, 200 and 100 keep the album, cropped and thumbnail images apart.
	 */
	private static File png(String path, int size, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void firstProfileSaveFillsTheDiary() throws Exception {
		// A signed-in user without a saved profile makes the diary start BabyInfoActivity for a
		// result; the test runs that very intent and later answers the diary itself.
		UserBean user = signIn();
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		Intent toBaby = shadowOf(diary).getNextStartedActivityForResult().intent;
		BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class, toBaby).setup().get();
		waitDialog(baby);
		// The form is read-only until head_edit switches it to editing.
		assertFalse(baby.findViewById(R.id.tv_nickname_must).isEnabled());
		click(baby, R.id.head_edit);
		assertTrue(baby.findViewById(R.id.tv_nickname_must).isEnabled());
		type(baby, R.id.tv_nickname_must, "小明");
		click(baby, R.id.tv_sex_must);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_woman).performClick();
		click(baby, R.id.tv_birth_must);
		View picker = popup();
		// The year wheel starts at 1950, so index 66 is 2016; month index 1 is February and day
		// index 28 the 29th, which exists only because 2016 is a leap year.
		wheel(picker, R.id.wv_year).setCurrentItem(2016 - 1950);
		wheel(picker, R.id.wv_month).setCurrentItem(1);
		wheel(picker, R.id.wv_day).setCurrentItem(28);
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("2016-02-29", text(baby, R.id.tv_birth_must));

		click(baby, R.id.tv_address_must);
		// The region data arrives after the click, so the test polls for the province wheel and
		// then settles before reading the default 江苏 南京 玄武区.
		waitFor(() -> popup() != null && popup().findViewById(R.id.wv_province) != null);
		settle(baby);
		View adr = popup();
		assertEquals("江苏南京玄武区", shown(adr, R.id.wv_province) + shown(adr, R.id.wv_city) + shown(adr, R.id.wv_area));
		// Changing the province resets city and area to their first items; city index 1 then moves
		// the area to 海曙区, and confirming writes "province,city,area".
		wheel(adr, R.id.wv_province).setCurrentItem(10);
		settle(baby);
		assertEquals("上城区", shown(adr, R.id.wv_area));
		wheel(adr, R.id.wv_city).setCurrentItem(1);
		settle(baby);
		assertEquals("海曙区", shown(adr, R.id.wv_area));
		adr.findViewById(R.id.btn_adrset_sure).performClick();
		assertEquals("浙江,宁波,海曙区", text(baby, R.id.tv_address_must));

		type(baby, R.id.et_parent_must, "王芳");
		type(baby, R.id.et_pphone_must, "13912345678");
		type(baby, R.id.et_addr_must, "文一路1号");
		click(baby, R.id.btn_finsh);
		// The save is asynchronous; its success toast marks the point where app and the server
		// hold the new values.
		waitFor(() -> "宝宝信息保存成功".equals(toast()));
		assertEquals("小明", app.getNickName());
		assertEquals("浙江,宁波,海曙区", app.getLocationStr());
		// Logging in again with the account's password rereads the stored profile; ParentLoaction
		// is the server's field name.
		JsonObject saved = call("Login", "userName", user.Mobile, "pwd", "abc123").getAsJsonObject("user");
		assertEquals("小明|女|2016-02-29|浙江,宁波,海曙区|王芳|13912345678|文一路1号", saved.get("NickName").getAsString() + "|"
				+ saved.get("SexStr").getAsString() + "|" + saved.get("BirthdayStr").getAsString() + "|"
				+ saved.get("LocationStr").getAsString() + "|" + saved.get("Parents").getAsString() + "|"
				+ saved.get("ParentMobile").getAsString() + "|" + saved.get("ParentLoaction").getAsString());
		// GetUserInfo must return exactly the same user object that Login returns.
		assertEquals(saved, call("GetUserInfo", "uid", user.UserId + "").getAsJsonObject("user"));

		assertEquals(Activity.RESULT_OK, shadowOf(baby).getResultCode());
		// After the child answers RESULT_OK the diary loads its first page of 10 tasks and shows
		// the new nickname and the star count.
		shadowOf(diary).receiveResult(toBaby, Activity.RESULT_OK, null);
		waitFor(() -> rows(diary) == 10);
		assertEquals("小明", text(diary, R.id.info01));
		assertEquals("X2", text(diary, R.id.starnumber_tv));
	}

	/**
	 * The toast is read without waiting, which shows that validation runs before any request is
	 * sent.
	 */
	private static void finishSays(BabyInfoActivity baby, String msg) {
		click(baby, R.id.btn_finsh);
		assertEquals(msg, toast());
	}

	@Test
	public void profileFormChecksItsFieldsInOrder() throws Exception {
		// Each tap of finish reports only the first empty field, in the order nickname, birthday,
		// sex, area, parent, phone, address, so every field is filled just before the next
		// message.
		signIn();
		BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
		waitDialog(baby);
		click(baby, R.id.head_edit);
		finishSays(baby, "昵称不能为空");
		type(baby, R.id.tv_nickname_must, "豆豆");
		finishSays(baby, "生日不能为空");
		type(baby, R.id.tv_birth_must, "2015-03-31");
		click(baby, R.id.tv_sex_must);
		// tv_sex_exit closes the dialog without a choice, so sex stays empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_exit).performClick();
		finishSays(baby, "性别不能为空");
		click(baby, R.id.tv_sex_must);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_man).performClick();
		finishSays(baby, "所属地区不能为空");
		click(baby, R.id.tv_address_must); // a municipality has no districts
		waitFor(() -> popup() != null && popup().findViewById(R.id.wv_province) != null);
		settle(baby);
		View adr = popup();
		wheel(adr, R.id.wv_province).setCurrentItem(0);
		settle(baby);
		adr.findViewById(R.id.btn_adrset_sure).performClick();
		// With no district the area part is empty, which leaves the trailing comma in "北京,东城区,".
		assertEquals("北京,东城区,", text(baby, R.id.tv_address_must));
		finishSays(baby, "监护人姓名不能为空");
		type(baby, R.id.et_parent_must, "王芳");
		finishSays(baby, "监护人手机号不能为空");
		type(baby, R.id.et_pphone_must, "13912345678");
		finishSays(baby, "详细住址不能为空");
		// the birthday picker starts from the shown date; the days follow the month
		click(baby, R.id.tv_birth_must);
		View picker = popup();
		assertEquals("20150331", shown(picker, R.id.wv_year) + shown(picker, R.id.wv_month) + shown(picker, R.id.wv_day));
		// Moving 2015-03-31 to February clamps the day to 28, since 2015 is not a leap year.
		wheel(picker, R.id.wv_month).setCurrentItem(1);
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("2015-02-28", text(baby, R.id.tv_birth_must));
	}

	@Test
	public void albumPhotoIsCroppedUploadedAndServed() throws Exception {
		// Set before the activity is built, so the screen sees mounted storage when it creates its
		// photo files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserBean user = signIn();
		BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
		waitDialog(baby);
		click(baby, R.id.head_edit);
		click(baby, R.id.img_photo);
		// Item 0 of the photo dialog picks from the album; item 1, used in the camera test, takes
		// a picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		File album = png(app.getCacheDir() + "/album.png", 300, Color.RED);
		// The pick result carries the album file; the screen answers with a crop intent on that
		// same URI whose EXTRA_OUTPUT names the file the test then writes.
		shadowOf(baby).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Intent crop = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(album), crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File cropped = png(out.getPath(), 200, Color.GREEN);
		shadowOf(baby).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload is asynchronous; both the stored photo URL and the new bitmap must be present
		// before checking.
		waitFor(() -> app.getPhoto().length() > 0 && ((ImageView) baby.findViewById(R.id.img_photo)).getDrawable() instanceof BitmapDrawable);
		assertEquals("头像修改成功", toast());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) baby.findViewById(R.id.img_photo)).getDrawable()).getBitmap();
		// The crop is 200 px but the shown thumbnail is 100 px wide, so the screen scales the
		// image it displays.
		assertEquals(100, thumb.getWidth());
		assertEquals(app.getPhoto(), call("GetUserInfo", "uid", user.UserId + "").getAsJsonObject("user").get("Photo").getAsString());
		// Downloading the served photo and comparing its bytes with the cropped file shows the
		// upload sent that file unchanged.
		try (java.io.InputStream in = new URL(app.getPhoto()).openStream()) {
			assertTrue(java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), in.readAllBytes()));
		}
	}

	@Test
	public void cameraPhotoIsCroppedFromTheCameraFileAndACancelUploadsNothing() throws Exception {
		// The photo is tapped without head_edit, so choosing a photo works outside edit mode.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
		waitDialog(baby);
		click(baby, R.id.img_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write to EXTRA_OUTPUT; the test writes a PNG there, and the crop
		// must start from that URI.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(shot.getPath(), 300, Color.BLUE);
		shadowOf(baby).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(baby).getNextStartedActivityForResult().intent;
		assertEquals(shot, crop.getData());
		// A cancelled crop must neither open the progress dialog nor store a photo, so app's photo
		// stays an empty string.
		shadowOf(baby).receiveResult(crop, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(baby.mProgressDialog.isShowing());
		assertEquals("", app.getPhoto());
	}

	private static int starRes(View row, int id) {
		// Robolectric records which drawable resource a background was made from, so rows can be
		// compared with R.drawable constants.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void signedInDiaryPagesItsTasksAndOpensTheScreens() throws Exception {
		// The server's first task for this user must appear at adapter position 2, with its id,
		// star images and three detail lines.
		UserBean user = signInNamed();
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		waitDialog(diary);
		assertEquals("豆豆", text(diary, R.id.info01));
		assertEquals("X2", text(diary, R.id.starnumber_tv));
		assertEquals(10, rows(diary));
		JsonObject first = server.tasks.stream().filter(t -> t.get("UserId").getAsInt() == user.UserId).findFirst().get();
		View row = diaryList(diary).getAdapter().getView(2, null, diaryList(diary));
		assertEquals(first.get("TaskId").getAsString(), text(row, R.id.number01));
		assertEquals(R.drawable.star_nomal, starRes(row, R.id.star3)); // 3 stars
		ViewGroup lines = row.findViewById(R.id.ll_typeinfo);
		assertEquals(3, lines.getChildCount());
		TextView line = lines.getChildAt(0).findViewById(R.id.floortv);
		assertEquals("绘画—我的第一本涂色画册", line.getText().toString());
		assertEquals(Color.LTGRAY, line.getCurrentTextColor()); // done
		View row4 = diaryList(diary).getAdapter().getView(5, null, diaryList(diary)); // no star, 2 of 3 undone
		assertEquals(R.drawable.star_focuse, starRes(row4, R.id.star1));
		assertEquals(Color.WHITE, ((TextView) ((ViewGroup) row4.findViewById(R.id.ll_typeinfo)).getChildAt(1)
				.findViewById(R.id.floortv)).getCurrentTextColor());

		// The user has 12 tasks: the first pull up adds 2 to reach 12, the second finds none and
		// toasts, and pulling down reloads page 1, which has 10.
		pullDiary(diary, 1);
		assertEquals(12, rows(diary));
		pullDiary(diary, 1);
		assertEquals("没有更多任务了", toast());
		assertEquals(12, rows(diary));
		pullDiary(diary, -1);
		assertEquals(10, rows(diary));

		// Each tap starts one activity, and started consumes it, so the four checks read the
		// starts in order.
		click(diary, R.id.photo_ol);
		assertEquals(BabyInfoActivity.class.getName(), started(diary));
		click(diary, R.id.photo);
		assertEquals(MyCenterActivity.class.getName(), started(diary));
		click(diary, R.id.read_book);
		assertEquals(BookStoreActivity.class.getName(), started(diary));
		click(diary, R.id.scan);
		assertEquals(CaptureActivity.class.getName(), started(diary));

		// signing out and in again redraws it from page 1
		app.setUserBean(null);
		relogin("refresh");
		assertEquals("<点击头像登录", text(diary, R.id.info01));
		// A signed-out diary shows 6 rows, and signing in again reloads the 10 tasks of page 1.
		assertEquals(6, rows(diary));
		signInNamed();
		relogin("refresh");
		waitDialog(diary);
		assertEquals(10, rows(diary));

		relogin(null);
		// A null opera makes the diary finish.
		assertTrue(diary.isFinishing());
	}

	@Test
	public void signedOutDiaryAsksForLoginThenFills() throws Exception {
		// Signed out, scan opens login directly, while the avatar opens it for a result with
		// request code 6.
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		click(diary, R.id.scan);
		assertEquals(LoginActivity.class.getName(), started(diary));
		click(diary, R.id.photo_ol);
		org.robolectric.shadows.ShadowActivity.IntentForResult toLogin = shadowOf(diary).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(6, toLogin.requestCode);
		// what LoginActivity does on success: store the user, broadcast refresh, answer RESULT_OK
		UserBean user = signIn();
		call("SavePersonInfo", "uid", user.UserId + "", "nickName", "豆豆");
		app.setUserBean(new com.google.gson.Gson().fromJson(call("Login", "userName", user.Mobile, "pwd", "abc123").get("user"), UserBean.class));
		relogin("refresh");
		// The broadcast comes before the result, in the order the login screen uses.
		shadowOf(diary).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows(diary) == 10 && !diary.mProgressDialog.isShowing());
		assertEquals("豆豆", text(diary, R.id.info01));
		pullDiary(diary, 1);
		assertEquals(12, rows(diary));
	}

	/** Taps a row of a signed-in diary: position 2 is the first task. */
	private TaskDetailActivity openTask(int position) throws Exception {
		signInNamed();
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		waitDialog(diary);
		// The click carries no view; position and id are equal, and the diary's started intent is
		// reused so its extras reach the detail screen.
		diaryList(diary).performItemClick(null, position, position);
		return Robolectric.buildActivity(TaskDetailActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();
	}

	@Test
	public void taskDetailShowsEachTabsContentAndKeepsIt() throws Exception {
		TaskDetailActivity detail = openTask(2);
		ViewGroup tabs = detail.findViewById(R.id.tab_content);
		// The drawing tab is shown first and its book arrives asynchronously, as does the cover
		// image.
		waitFor(() -> text(tabs.getChildAt(0), R.id.name).length() > 0);
		View draw = tabs.getChildAt(0);
		waitFor(() -> ((ImageView) draw.findViewById(R.id.img)).getDrawable() != null);
		assertEquals("我的第一本涂色画册", text(draw, R.id.name));
		assertEquals("￥19.9|作者:童趣编辑部|书号:9787511012345|出版:海豚出版社|画册", text(draw, R.id.price) + "|"
				+ text(draw, R.id.author) + "|" + text(draw, R.id.book_no) + "|" + text(draw, R.id.pub) + "|" + text(draw, R.id.descript));
		// Each tab opened for the first time appends its own view to tab_content once its book has
		// loaded.
		click(detail, R.id.ke_lay);
		waitFor(() -> tabs.getChildCount() == 2 && text(tabs.getChildAt(1), R.id.name).length() > 0);
		assertEquals("神奇校车·在人体中游览", text(tabs.getChildAt(1), R.id.name));
		click(detail, R.id.hand_lay);
		waitFor(() -> tabs.getChildCount() == 3 && text(tabs.getChildAt(2), R.id.name).length() > 0);
		assertEquals("趣味折纸大全", text(tabs.getChildAt(2), R.id.name));
		// Going back to the first tab reuses its view and hides the others, so the child count
		// stays 3.
		click(detail, R.id.hui_lay);
		idle();
		assertEquals(3, tabs.getChildCount());
		assertEquals(draw, tabs.getChildAt(0));
		assertEquals(View.VISIBLE, draw.getVisibility());
		assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hui_sel).getVisibility());
	}

	@Test
	public void taskDetailIsRecreatedWithOneTabAndCanBeLeftMidRequest() throws Exception {
		// A second detail screen is built from the first one's intent so it can be recreated
		// without the diary.
		ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class, openTask(2).getIntent()).setup();
		click(c.get(), R.id.ke_lay);
		waitDialog(c.get());
		// After recreation only the first tab's view is rebuilt, although the course tab had been
		// loaded.
		c.recreate();
		idle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.tab_content)).getChildCount());
		// Inside offline the tab request fails, and the screen is destroyed before the failure
		// arrives; the test passes if that late callback throws nothing.
		offline(() -> {
			click(c.get(), R.id.ke_lay);
			c.get().getSupportFragmentManager().executePendingTransactions();
			c.pause().stop().destroy();
			long until = System.currentTimeMillis() + 300;
			waitFor(() -> System.currentTimeMillis() > until); // the failed request comes back after the screen has gone
		});
	}

	@Test
	public void taskDetailTabsWithoutADetailOnlyToast() throws Exception {
		TaskDetailActivity detail = openTask(4); // the third task: one 手工 detail
		ViewGroup tabs = detail.findViewById(R.id.tab_content);
		// The third task has no course or drawing detail, so those tabs only toast; the reset lets
		// the second identical toast be checked.
		click(detail, R.id.ke_lay);
		assertEquals("暂无该分类", toast());
		ShadowToast.reset();
		click(detail, R.id.hui_lay);
		assertEquals("暂无该分类", toast());
		assertEquals(1, tabs.getChildCount());
		click(detail, R.id.hand_lay);
		waitFor(() -> tabs.getChildCount() == 2 && text(tabs.getChildAt(1), R.id.name).length() > 0);
		assertEquals("剪纸游戏", text(tabs.getChildAt(1), R.id.name));
		// The first tab stays blank because this task has no drawing detail.
		assertEquals("", text(tabs.getChildAt(0), R.id.name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hand_sel).getVisibility());
	}

	private static int cells(MyCenterActivity c) {
		// The count is the current tab's adapter, which changes when a tab is chosen.
		return ((GridView) c.findViewById(R.id.gridview)).getAdapter().getCount();
	}

	private static void pullCenterUp(MyCenterActivity c) {
		PullToRefreshScrollView sv = c.findViewById(R.id.pull_refresh_scrollview);
		// Scrolling to 5000 reaches the bottom, so the upward drag loads the next page; the wait
		// ends when refreshing stops.
		sv.getRefreshableView().scrollTo(0, 5000);
		pull(sv, 1);
		waitFor(() -> !sv.isRefreshing());
	}

	@Test
	public void myCenterListsBoughtAndHotBooks() throws Exception {
		// An order of 11 books makes the bought tab span two pages: 10, then 11, then the
		// loaded-all toast.
		UserBean user = signInNamed();
		StringBuilder details = new StringBuilder("[");
		for (int id = 1; id <= 11; id++) {
			// Builds ids 1 to 11 with a comma before every item but the first, for example
			// [{...RelationId:1...},{...RelationId:2...}], and each book costs 1, matching money
			// 11.
			details.append(id == 1 ? "" : ",").append("{\"goodName\":\"b\",\"RelationId\":" + id + ",\"Type\":0,\"Money\":1}");
		}
		call("AddOrderRecord", "uid", user.UserId + "", "money", "11", "ordertype", "0", "adress", "江苏,南京,玄武区", "postage", "0",
				"shopCarIds", "", "details", details + "]");
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		waitDialog(center);
		assertEquals("豆豆", text(center, R.id.name));
		waitFor(() -> cells(center) == 10);
		pullCenterUp(center);
		assertEquals(11, cells(center));
		waitFor(() -> showsAllCells(center.findViewById(R.id.gridview)));
		pullCenterUp(center);
		assertEquals("数据加载完成", toast());
		assertEquals(11, cells(center));
		click(center, R.id.cate3_lay);
		// The hot tab shows every seed book with Recommend true.
		long hot = server.seed.getAsJsonArray("books").asList().stream()
				.filter(b -> b.getAsJsonObject().get("Recommend").getAsBoolean()).count();
		assertEquals(hot, cells(center));
		relogin("refresh"); // the bought list starts again from page 1, behind the hot tab
		settle(center);
		assertEquals(hot, cells(center));
		click(center, R.id.cate2_lay);
		waitFor(() -> cells(center) == 10);
		GridView grid = center.findViewById(R.id.gridview);
		BookBean book = (BookBean) grid.getAdapter().getItem(0);
		View cell = grid.getAdapter().getView(0, null, grid);
		// A cell shows the title and the total price after a ￥ sign.
		assertEquals(book.Title + "|￥" + book.TotalPrice, text(cell, R.id.name) + "|" + text(cell, R.id.price));
		grid.performItemClick(cell, 0, 0);
		Intent toBook = shadowOf(center).getNextStartedActivity();
		assertEquals(ContentTypeDetailActivity.class.getName(), toBook.getComponent().getClassName());
		// A tap passes ContentId, ContentTypeStr and TotalPrice as the extras id, name and price.
		assertEquals(book.ContentId + "|" + book.ContentTypeStr + "|" + book.TotalPrice,
				toBook.getIntExtra("id", 0) + "|" + toBook.getStringExtra("name") + "|" + toBook.getDoubleExtra("price", 0));
		click(center, R.id.set_iv);
		assertEquals(SetActivity.class.getName(), started(center));
		click(center, R.id.message_iv);
		assertEquals(MessagesActivity.class.getName(), started(center));

		app.setUserBean(null);
		relogin("refresh");
		// Signed out, the centre clears its grid and sends the message icon to login.
		assertEquals("未登录", text(center, R.id.name));
		assertEquals(0, cells(center));
		click(center, R.id.message_iv);
		assertEquals(LoginActivity.class.getName(), started(center));
		relogin(null);
		assertTrue(center.isFinishing());
	}

	@Test
	public void myCenterBrowseTabListsOpenedBooksNewestFirst() throws Exception {
		// Ten views are added through the server, then books 2 and 5 are opened on screen; each
		// wait ends once that id heads the server's list, so 5 is newest.
		UserBean user = signIn();
		for (int id : new int[] {1, 3, 4, 6, 7, 8, 9, 10, 11, 12}) {
			call("AddMyViewContent", "uid", user.UserId + "", "contentid", id + "");
		}
		for (int id : new int[] {2, 5}) { // opened as a user does: book 2, then book 5
			Robolectric.buildActivity(ContentTypeDetailActivity.class, new Intent(app, ContentTypeDetailActivity.class).putExtra("id", id)).setup();
			waitFor(() -> server.views.get(user.UserId).get(0) == id);
		}
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		waitDialog(center);
		click(center, R.id.cate1_lay);
		// The browse tab lists newest first: 5, then 2, in pages of 10, reaching 12 after a pull.
		waitFor(() -> cells(center) == 10);
		GridView grid = center.findViewById(R.id.gridview);
		assertEquals(5, ((BookBean) grid.getAdapter().getItem(0)).ContentId);
		assertEquals(2, ((BookBean) grid.getAdapter().getItem(1)).ContentId);
		pullCenterUp(center);
		assertEquals(12, cells(center));
		click(center, R.id.cate2_lay);
		// Switching tabs shows the data without a reload: no bought books, 6 hot ones, and the 12
		// browsed books kept.
		assertEquals(0, cells(center));
		click(center, R.id.cate3_lay);
		assertEquals(6, cells(center));
		click(center, R.id.cate1_lay);
		assertEquals(12, cells(center));
	}

	@Test
	public void myCenterWithoutNicknameBooksOrUser() throws Exception {
		// Signed out, the centre creates no progress dialog at all.
		MyCenterActivity out = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		assertEquals("未登录", text(out, R.id.name));
		assertNull(out.mProgressDialog);
		signIn();
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		// A signed-in user without a nickname sees 暂无昵称, and with no bought books the grid is
		// empty and toasts.
		assertEquals("暂无昵称", text(center, R.id.name));
		waitFor(() -> "暂无数据".equals(toast()));
		assertEquals(0, cells(center));
	}

	@Test
	public void scanLogsInWithTheScannedCode() throws Exception {
		// The scan screen starts the library's scanner for a result; the scanned text goes to the
		// result screen under CODE.
		UserBean user = signInNamed();
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		click(diary, R.id.scan);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(diary).getNextStartedActivity()).setup().get();
		Intent scanner = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(cmcc.barcode.lib.iot.barcode.decode.CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		shadowOf(capture).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "http://pc.example/login?c=42"));
		assertTrue(capture.isFinishing());
		Intent toShow = shadowOf(capture).getNextStartedActivity();
		assertEquals("http://pc.example/login?c=42", toShow.getStringExtra("CODE"));
		CaptureResultShowActivity show = Robolectric.buildActivity(CaptureResultShowActivity.class, toShow).setup().get();
		assertEquals("http://pc.example/login?c=42", text(show, R.id.textView_capture_code));
		assertTrue(ShadowToast.showedToast("可点击链接用浏览器打开"));
		// The result screen shows the code and a hint, then sends a guest login and finishes; the
		// server's last guest login must hold this user and code.
		waitFor(show::isFinishing);
		assertEquals("扫码登陆成功", toast());
		JsonObject last = server.guestLogins.get(server.guestLogins.size() - 1);
		assertEquals(user.UserId, last.get("UserId").getAsInt());
		assertEquals("http://pc.example/login?c=42", last.get("code").getAsString());
	}

	@Test
	public void cancelledScanOpensNothing() {
		// A cancelled scan finishes the screen and starts nothing after the scanner.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}
}
