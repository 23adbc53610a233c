/*
 * Exercises the book store, book detail and activity detail screens against the test server. It
 * covers the banner and paged grid, the three filter popups, sign-in redirects, adding to the
 * cart, and the quantity dialog that leads to order confirmation. Helpers act as a user would,
 * with drags on the scroll view and taps on filter labels, popup rows and the buy dialog's
 * buttons. They read the outcome from adapters, from the latest popup, dialog or toast, and from
 * the server's cartLines. Tests needing a user sign a fresh one in; the rest run signed out.
 */
package com.alrorex.eastchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.eastchild.bean.BookBean;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.alrorex.eastchild.bean.UserBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends ServerTestCase {

	/** Drags the store's scroll area as a finger does: up from its bottom, or down from below the banner. */
	private static void pull(PullToRefreshScrollView v, boolean up) {
		// Starts from the edge the pull needs: 10000 is past any scroll range and is clamped to
		// the bottom, while 0 is the top.
		v.getRefreshableView().scrollTo(0, up ? 10000 : 0);
		// A second of looper time lets the scroll and any pending layout or load finish before the
		// drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Up runs from y 330 to 0; down runs from y 160, below the banner, to 600. Ten evenly
		// spaced moves follow, so an upward drag passes 165 at the fifth.
		float from = up ? 330 : 160, to = up ? 0 : 600;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Looks the id up from the window's decor view, so views anywhere in the window are found.
		return text(a.getWindow().getDecorView(), id);
	}

	private static int bookId(GridView grid, int i) {
		return ((BookBean) grid.getAdapter().getItem(i)).ContentId;
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens a filter popup by its label and chooses a row; answers the popup's list. */
	private static ListView choose(BookStoreActivity store, int label, int row) {
		store.findViewById(label).performClick();
		// Filter choices live in the most recently shown popup window, so the list is taken from
		// there rather than from the activity.
		ListView list = shadowOf(store.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// A negative row only opens the popup, so its list can be inspected.
		if (row >= 0) {
			list.performItemClick(null, row, row);
		}
		return list;
	}

	private static boolean marked(ListView list, int row) {
		// Builds a fresh row view from the adapter, so the mark is read without the popup being
		// laid out.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.tag).getVisibility() == View.VISIBLE;
	}

	private static AlertDialog buy(Activity detail) {
		detail.findViewById(R.id.buy_btn).performClick();
		// Returns the latest dialog Robolectric recorded, which stays null if none has been shown
		// in the test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ShopCarBean orderLine(Intent order) {
		@SuppressWarnings("unchecked")
		ArrayList<ShopCarBean> lines = (ArrayList<ShopCarBean>) order.getSerializableExtra("list");
		// Buying straight from a detail screen passes exactly one line.
		assertEquals(1, lines.size());
		return lines.get(0);
	}

	private static int cartNumber(int userId, int type, int relationId) {
		// Answers the first server line for that user, type and item, or 0 when the item is not in
		// the cart.
		for (JsonObject c : server.cartLines) {
			if (c.get("UserId").getAsInt() == userId && c.get("Type").getAsInt() == type && c.get("RelationId").getAsInt() == relationId) {
				return c.get("Number").getAsInt();
			}
		}
		return 0;
	}

	@Test
	public void bookStoreShowsBannerAndPagedBooks() throws Exception {
		signIn();
		MainDiary diary = Robolectric.buildActivity(MainDiary.class).setup().get();
		diary.findViewById(R.id.read_book).performClick();
		Intent open = shadowOf(diary).getNextStartedActivity();
		assertEquals(BookStoreActivity.class.getName(), open.getComponent().getClassName());
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class, open).setup().get();
		assertEquals("书城", text(store, R.id.title_name));

		ViewPager banner = store.findViewById(R.id.vp);
		LinearLayout dots = store.findViewById(R.id.v_dot_root);
		GridView grid = store.findViewById(R.id.gridview);
		// Waits for three banner pages, a first page of ten books, and every grid cell laid out.
		waitFor(() -> banner.getAdapter().getCount() == 3 && grid.getAdapter().getCount() == 10 && showsAllCells(grid));
		assertEquals(3, dots.getChildCount());
		// Moving to page 1 moves the highlighted dot from index 0 to index 1.
		banner.setCurrentItem(1);
		assertEquals(R.drawable.dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_pre, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// The banner page tagged 1 opens the activity detail with id 2.
		banner.findViewWithTag(1).performClick();
		Intent activity = shadowOf(store).getNextStartedActivity();
		assertEquals(ActivityDetailsActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals(2, activity.getIntExtra("id", 0));

		PullToRefreshScrollView scroll = store.findViewById(R.id.pull_refresh_scrollview);
		// The upward pull loads page two: two more books, the first of them id 11.
		pull(scroll, true);
		waitFor(() -> grid.getAdapter().getCount() == 12 && showsAllCells(grid));
		assertEquals(11, bookId(grid, 10));
		// A further pull finds nothing new, toasts 加载完成 and leaves the count at 12.
		pull(scroll, true);
		waitFor(() -> "加载完成".equals(toast()));
		assertEquals(12, grid.getAdapter().getCount());
		// Pulling down reloads from page one, back to ten books.
		pull(scroll, false);
		waitFor(() -> grid.getAdapter().getCount() == 10);

		// Grid position 2 opens book 3, with its type name and price as extras.
		grid.performItemClick(null, 2, 2);
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(ContentTypeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("id", 0));
		assertEquals("手工", detail.getStringExtra("name"));
		assertEquals(29.8, detail.getDoubleExtra("price", 0), 0.001);
		store.findViewById(R.id.shop_cart).performClick();
		assertEquals(ShoppingCarListActivity.class.getName(), started(store));
		store.findViewById(R.id.photo).performClick();
		assertEquals(MyCenterActivity.class.getName(), started(store));
		// The store's own read_book entry just closes the store.
		store.findViewById(R.id.read_book).performClick();
		assertTrue(store.isFinishing());
	}

	@Test
	public void storeFiltersMarkTheChoiceAndReloadFilteredPageOne() {
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		GridView grid = store.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 10);
		pull(store.findViewById(R.id.pull_refresh_scrollview), true);
		waitFor(() -> grid.getAdapter().getCount() == 12);

		// 排序: 全部 starts marked; 推荐 sends recommend 1, 最受欢迎 sends kb 2 (by sales)
		assertTrue(marked(choose(store, R.id.cate1, -1), 0));
		// 推荐 returns the six recommended books in id order.
		choose(store, R.id.cate1, 1);
		waitFor(() -> grid.getAdapter().getCount() == 6);
		int[] recommended = {1, 2, 4, 7, 8, 12};
		for (int i = 0; i < 6; i++) {
			assertEquals(recommended[i], bookId(grid, i));
		}
		choose(store, R.id.cate1, 2);
		// 最受欢迎 orders by sales: a page of ten headed by books 12 and 2.
		waitFor(() -> grid.getAdapter().getCount() == 10 && bookId(grid, 0) == 12);
		assertEquals(2, bookId(grid, 1));
		assertEquals("最受欢迎", text(store, R.id.cate1));
		// The label takes the chosen name, and the mark moves from 全部 to the chosen row.
		ListView sort = choose(store, R.id.cate1, -1);
		assertTrue(marked(sort, 2) && !marked(sort, 0));

		// content type 手工 (3), then age 9岁以上 on top of it
		waitFor(() -> choose(store, R.id.cate2, -1).getAdapter().getCount() == 6);
		// Row 3 is 手工; the type filter is added on top of the sort already chosen.
		choose(store, R.id.cate2, 3);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(11, bookId(grid, 1)); // still by sales: 3 (180), 11 (130), 8 (75)
		assertEquals("手工", text(store, R.id.cate2));
		assertTrue(marked(choose(store, R.id.cate2, -1), 3));
		// The age list holds five rows; 9岁以上 combined with 手工 matches nothing, so the grid empties
		// with a toast.
		waitFor(() -> choose(store, R.id.cate3, -1).getAdapter().getCount() == 5);
		choose(store, R.id.cate3, 4);
		waitFor(() -> "暂无数据".equals(toast()));
		assertEquals("9岁以上", text(store, R.id.cate3));
		assertEquals(0, grid.getAdapter().getCount());
		// Age row 0 brings back the three handmade books.
		choose(store, R.id.cate3, 0);
		waitFor(() -> grid.getAdapter().getCount() == 3);
	}

	@Test
	public void signedOutStoreSendsToLoginThenShowsThePhoto() throws Exception {
		BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
		// Signed out, the cart and the photo both lead to login; the photo starts login for a
		// result with request code 6.
		store.findViewById(R.id.shop_cart).performClick();
		assertEquals(LoginActivity.class.getName(), started(store));
		store.findViewById(R.id.photo).performClick();
		Intent login = shadowOf(store).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(6, shadowOf(store).getNextStartedActivityForResult().requestCode);

		UserBean user = signIn();
		// Signs in, uploads a PNG as Base64 through PhotoUpdate, and stores the returned photo on
		// the application.
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/red.png"));
		JsonObject up = call("PhotoUpdate", "uid", "" + user.UserId, "imagedata", Base64.getEncoder().encodeToString(png));
		app.setPhoto(up.get("photo").getAsString());
		ImageView photo = store.findViewById(R.id.photo);
		Drawable before = photo.getDrawable();
		// The login result is handed to the store by hand, after which the store shows the photo
		// as a new drawable.
		shadowOf(store).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> photo.getDrawable() != before);
	}

	@Test
	public void bookDetailAddsToCartAndBuys() throws Exception {
		UserBean user = signIn();
		Intent open = new Intent(app, ContentTypeDetailActivity.class).putExtra("id", 3).putExtra("name", "手工").putExtra("price", 29.8);
		ContentTypeDetailActivity detail = Robolectric.buildActivity(ContentTypeDetailActivity.class, open).setup().get();
		// The detail loads from the server; a non-empty name marks the load as done, and the image
		// may arrive later.
		waitFor(() -> text(detail, R.id.cdetail_name).length() > 0);
		assertEquals("趣味折纸大全", text(detail, R.id.cdetail_name));
		assertEquals("￥29.8", text(detail, R.id.cdetail_price));
		assertEquals("作者:小小手工坊", text(detail, R.id.cdetail_author));
		assertEquals("书号:9787122183590", text(detail, R.id.cdetail_book_no));
		assertEquals("出版:化学工业出版社", text(detail, R.id.cdetail_pub));
		assertEquals("手工", text(detail, R.id.cdetail_descript));
		waitFor(() -> ((ImageView) detail.findViewById(R.id.cdetail_img)).getDrawable() != null);

		// Adding puts one unit of book 3 on the server as a type 0 cart line.
		detail.findViewById(R.id.add_btn).performClick();
		waitFor(() -> "加入购物车成功！".equals(toast()));
		assertEquals(1, cartNumber(user.UserId, 0, 3));

		AlertDialog dialog = buy(detail);
		// Two taps raise the quantity from 1 to 3; confirming closes the dialog and opens order
		// confirmation with that single line.
		dialog.getWindow().findViewById(R.id.add_num).performClick();
		dialog.getWindow().findViewById(R.id.add_num).performClick();
		dialog.getWindow().findViewById(R.id.goods_confirm_btn).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(MakeOrderActivity.class.getName(), order.getComponent().getClassName());
		ShopCarBean line = orderLine(order);
		assertEquals(3, line.Number);
		assertEquals(3, line.RelationId);
		assertEquals(3, line.RelationType);
		assertEquals("趣味折纸大全", line.RelationTitle);
		assertEquals(29.8, line.Money, 0.001);
		assertTrue(!dialog.isShowing());
		MakeOrderActivity confirm = Robolectric.buildActivity(MakeOrderActivity.class, order).setup().get();
		// The confirmation total is 3 × 29.8 = 89.4.
		assertEquals("￥89.4", text(confirm, R.id.totalPrice));
	}

	@Test
	public void activityDetailShowsItsBooksAddsToCartAndBuys() throws Exception {
		UserBean user = signIn();
		ActivityDetailsActivity detail = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent(app, ActivityDetailsActivity.class).putExtra("id", 2)).setup().get();
		waitFor(() -> text(detail, R.id.actv_name).length() > 0);
		assertEquals("动手做科学", text(detail, R.id.actv_name));
		assertEquals("￥ 59.9", text(detail, R.id.actv_totalprice));
		assertEquals("科普读物配折纸手工，边读边做。", text(detail, R.id.actv_introduce));
		waitFor(() -> ((ImageView) detail.findViewById(R.id.actv_picurl)).getDrawable() != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_btn).getVisibility());
		ListView books = detail.findViewById(R.id.activelvlist);
		// The activity's three books are listed, each row showing its title, author and actual
		// price.
		assertEquals(3, books.getAdapter().getCount());
		View row = books.getAdapter().getView(0, null, books);
		assertEquals("趣味折纸大全", text(row, R.id.tvc_title));
		assertEquals("作者    :小小手工坊", text(row, R.id.tvc_author));
		assertEquals("实际价格  :29.8", text(row, R.id.tvc_totalprice));

		detail.findViewById(R.id.add_btn).performClick();
		// The activity goes into the cart as a type 1 line.
		waitFor(() -> cartNumber(user.UserId, 1, 2) == 1);

		AlertDialog dialog = buy(detail);
		// Confirming without changing the quantity sends one unit of activity 2 at 59.9.
		dialog.getWindow().findViewById(R.id.goods_confirm_btn).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(MakeOrderActivity.class.getName(), order.getComponent().getClassName());
		ShopCarBean line = orderLine(order);
		assertEquals(1, line.Number);
		assertEquals(2, line.RelationId);
		assertEquals("动手做科学", line.RelationTitle);
		assertEquals(59.9, line.Money, 0.001);
	}

	@Test
	public void quantityDialogStaysWithinOneAndHundred() throws Exception {
		signIn();
		ContentTypeDetailActivity book = Robolectric.buildActivity(ContentTypeDetailActivity.class,
				new Intent(app, ContentTypeDetailActivity.class).putExtra("id", 1).putExtra("price", 32.8)).setup().get();
		ActivityDetailsActivity activity = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent(app, ActivityDetailsActivity.class).putExtra("id", 1)).setup().get();
		waitFor(() -> text(book, R.id.cdetail_name).length() > 0 && text(activity, R.id.actv_name).length() > 0);
		// The same dialog rules are checked on a book detail and on an activity detail.
		for (Activity detail : new Activity[] {book, activity}) {
			AlertDialog dialog = buy(detail);
			EditText num = dialog.getWindow().findViewById(R.id.num);
			// Minus at 1 stays at 1 and warns; plus on an empty field gives 1.
			dialog.getWindow().findViewById(R.id.cut_num).performClick();
			assertEquals("1", num.getText().toString());
			assertEquals("请至少选择一件商品", toast());
			num.setText("");
			dialog.getWindow().findViewById(R.id.add_num).performClick();
			assertEquals("1", num.getText().toString());
			// Plus takes 99 to the limit of 100, and one more tap leaves 100 with a limit toast.
			num.setText("99");
			dialog.getWindow().findViewById(R.id.add_num).performClick();
			assertEquals("100", num.getText().toString());
			dialog.getWindow().findViewById(R.id.add_num).performClick();
			assertEquals("100", num.getText().toString());
			assertEquals("本商品限购100件", toast());
			// Confirming with 0 is refused: nothing starts, and the dialog stays open until
			// closeImg is tapped.
			num.setText("0");
			// Clearing toasts first means the next warning can only come from the confirm tap.
			ShadowToast.reset();
			dialog.getWindow().findViewById(R.id.goods_confirm_btn).performClick();
			assertEquals("请至少选择一件商品", toast());
			assertNull(shadowOf(detail).getNextStartedActivity());
			assertTrue(dialog.isShowing());
			dialog.getWindow().findViewById(R.id.closeImg).performClick();
			assertTrue(!dialog.isShowing());
		}
	}

	@Test
	public void detailScreensRefuseWhatTheyCannotSell() throws Exception {
		ContentTypeDetailActivity book = Robolectric.buildActivity(ContentTypeDetailActivity.class,
				new Intent(app, ContentTypeDetailActivity.class).putExtra("id", 3).putExtra("price", 29.8)).setup().get();
		// Signed out, both buy and add go to login, and no dialog opens.
		book.findViewById(R.id.buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(book));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		book.findViewById(R.id.add_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(book));

		signIn();
		// Signed in but with no id extra, add and buy are refused with toasts before any dialog
		// opens.
		ContentTypeDetailActivity none = Robolectric.buildActivity(ContentTypeDetailActivity.class).setup().get();
		none.findViewById(R.id.add_btn).performClick();
		assertEquals("商品id为空,无法加入购物车", toast());
		none.findViewById(R.id.buy_btn).performClick();
		assertEquals("商品id为空,无法购买", toast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// An unknown id toasts 内容不存在; the dialog still opens, but confirming is refused because
		// the item never loaded.
		ContentTypeDetailActivity gone = Robolectric.buildActivity(ContentTypeDetailActivity.class,
				new Intent(app, ContentTypeDetailActivity.class).putExtra("id", 99)).setup().get();
		waitFor(() -> "内容不存在".equals(toast()));
		buy(gone).getWindow().findViewById(R.id.goods_confirm_btn).performClick();
		assertEquals("商品信息获取失败,无法购买", toast());
		assertNull(shadowOf(gone).getNextStartedActivity());

		ActivityDetailsActivity missing = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent(app, ActivityDetailsActivity.class).putExtra("id", 99)).setup().get();
		// An unknown activity makes the ll_btn bar invisible.
		waitFor(() -> "活动不存在".equals(toast()));
		assertEquals(View.INVISIBLE, missing.findViewById(R.id.ll_btn).getVisibility());

		app.setUserBean(null);
		// Signed out, adding an activity to the cart goes to login.
		ActivityDetailsActivity activity = Robolectric.buildActivity(ActivityDetailsActivity.class,
				new Intent(app, ActivityDetailsActivity.class).putExtra("id", 2)).setup().get();
		activity.findViewById(R.id.add_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(activity));
	}
}
