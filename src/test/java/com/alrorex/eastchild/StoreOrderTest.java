/*
 * Drives the cart, order confirmation, delivery address and payment screens under Robolectric
 * while the test server answers their HTTP calls. Most tests sign in a fresh user, seed its cart
 * by posting straight to the server, then open a screen and wait for it to load. The intent each
 * screen starts is built into the next activity, and results are handed back by hand. Assertions
 * read the views alongside the server's own lists, filtered by the user's id.
 */
package com.alrorex.eastchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.AlixPay;
import com.alrorex.eastchild.bean.AddressBean;
import com.alrorex.eastchild.bean.CreateOrderBean;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.pay.WeChatPay;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart, order confirmation, delivery address and payment screens against the stand-in server. */
public class StoreOrderTest extends ServerTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The signed-in user's id as a string; server records are compared against it as strings, and
	 * server.addresses is keyed by its integer value.
	 */
	private String uid() {
		return app.getUserIdStr();
	}

	/**
	 * Posts one AddShoppingCar per id at price 0. Repeating an id of one type adds to that line
	 * instead of making a row (6, 6, 6, 1 yields two rows), while the same id under another type
	 * is a separate line.
	 */
	private void addToCart(String type, int... ids) throws Exception {
		for (int id : ids) {
			call("AddShoppingCar", "uid", uid(), "relationid", "" + id, "type", type, "price", "0");
		}
	}

	private long linesOnServer() {
		return server.cartLines.stream().filter(c -> c.get("UserId").getAsString().equals(uid())).count();
	}

	private static ListView list(Activity cart) {
		return ((PullToRefreshListView) cart.findViewById(R.id.lvshoppingcar)).getRefreshableView();
	}

	private static int rows(Activity cart) {
		return ((HeaderViewListAdapter) list(cart).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The cart row showing that title. */
	private static View row(Activity cart, String title) {
		ListView lv = list(cart);
		// The list is never drawn, so populateItems lays its children out first; only laid-out
		// rows can be found.
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View r = lv.getChildAt(i);
			if (r.findViewById(R.id.sc_title) != null && text(r, R.id.sc_title).equals(title)) {
				return r;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A finger drag over the list: up asks for the next page, down reloads. */
	private static void pull(Activity cart, boolean up) {
		View v = cart.findViewById(R.id.lvshoppingcar);
		shadowOf(list(cart)).populateItems();
		long t = SystemClock.uptimeMillis();
		// The drag starts mid-height and travels 600 pixels: with a height of 800, an upward pull
		// runs from 400 to -200 over ten evenly spaced moves.
		float y0 = v.getHeight() / 2f, y1 = up ? y0 - 600 : y0 + 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, y1, 0));
	}

	private ShoppingCarListActivity openCart(int rows) {
		// The wait holds until the first load has filled the expected rows; with more than ten
		// lines on the server, that is a page of ten.
		ShoppingCarListActivity cart = Robolectric.buildActivity(ShoppingCarListActivity.class).setup().get();
		waitFor(() -> rows(cart) == rows);
		return cart;
	}

	/** Opens the cart, ticks 全选 and taps 结算: the order confirmation the cart starts. */
	private MakeOrderActivity checkoutAll(int rows) {
		ShoppingCarListActivity cart = openCart(rows);
		cart.findViewById(R.id.sc_cball).performClick();
		cart.findViewById(R.id.buy_btn).performClick();
		// The cart only records the intent it starts, so the test builds the confirmation screen
		// from that intent.
		return Robolectric.buildActivity(MakeOrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
	}

	/** Taps the region field, waits for the wheels, optionally turns the province wheel, taps 确定. */
	private static void pickRegion(ModifyAddressActivity ma, int province) {
		ma.findViewById(R.id.tv_paddr_mody).performClick();
		// The wheel popup appears only once the region data has come back.
		waitFor(() -> shadowOf(ma.getApplication()).getLatestPopupWindow() != null);
		settle(ma);
		View wheels = shadowOf(ma.getApplication()).getLatestPopupWindow().getContentView();
		// A negative province leaves the wheels where they open: on the region passed in, or else
		// on 江苏,南京,玄武区 in these tests.
		if (province >= 0) {
			((WheelView) wheels.findViewById(R.id.wv_province)).setCurrentItem(province);
			// Turning the province reloads the lower wheels, so the test settles again before
			// confirming.
			settle(ma);
		}
		wheels.findViewById(R.id.btn_adrset_sure).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void cartPagesTicksEditsAndChecksOut() throws Exception {
		signIn();
		// Eleven books, one more than the first page holds, so the eleventh shows only after the
		// upward pull.
		addToCart("0", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		ShoppingCarListActivity cart = openCart(10);
		pull(cart, true);
		waitFor(() -> rows(cart) == 11);
		// The activity line reaches the open cart only on the downward reload, which also brings
		// the list back to one page with nothing ticked.
		addToCart("1", 1);
		pull(cart, false);
		waitFor(() -> rows(cart) == 10 && text(cart, R.id.buy_btn).equals("结算(0)"));
		assertEquals("活动", text(row(cart, "亲子阅读季"), R.id.ac_type));

		row(cart, "趣味折纸大全").findViewById(R.id.sc_cb).performClick();
		assertEquals("结算(1)", text(cart, R.id.buy_btn));
		assertEquals("29.8", text(cart, R.id.totalprice));

		// Edit mode relabels the header 完成 and gives each row delete and quantity controls.
		cart.findViewById(R.id.head_edit).performClick();
		assertEquals("完成", text(cart, R.id.head_edit));
		View folding = row(cart, "趣味折纸大全");
		assertEquals(View.VISIBLE, folding.findViewById(R.id.delete).getVisibility());
		assertEquals(View.VISIBLE, folding.findViewById(R.id.rl_number).getVisibility());
		folding.findViewById(R.id.add_num).performClick();
		// Waits for the server line to reach quantity 2; the total then becomes 2 × 29.8 = 59.6.
		waitFor(() -> server.cartLines.stream().anyMatch(c -> c.get("RelationId").getAsInt() == 3
				&& c.get("UserId").getAsString().equals(uid()) && c.get("Number").getAsInt() == 2));
		waitFor(() -> text(cart, R.id.totalprice).equals("59.6"));
		// 剪纸游戏 is at quantity 1, and minus refuses to go lower, with a toast.
		row(cart, "剪纸游戏").findViewById(R.id.cut_num).performClick();
		assertEquals("商品数量不能为减为0", ShadowToast.getTextOfLatestToast());
		row(cart, "亲子阅读季").findViewById(R.id.delete).performClick();
		waitFor(() -> rows(cart) == 9);
		assertEquals(11, linesOnServer());

		cart.findViewById(R.id.head_edit).performClick();
		assertEquals("编辑", text(cart, R.id.head_edit));
		// Leaving edit mode keeps the tick and the raised quantity, so the count and total are
		// unchanged.
		assertEquals("结算(1)", text(cart, R.id.buy_btn));
		assertEquals("59.6", text(cart, R.id.totalprice));
		cart.findViewById(R.id.buy_btn).performClick();
		Intent started = shadowOf(cart).getNextStartedActivity();
		assertEquals(MakeOrderActivity.class.getName(), started.getComponent().getClassName());
		// Only ticked lines go to confirmation, as a serializable list of ShopCarBean carrying the
		// edited quantity.
		ArrayList<?> lines = (ArrayList<?>) started.getExtras().getSerializable("list");
		assertEquals(1, lines.size());
		assertEquals("趣味折纸大全", ((ShopCarBean) lines.get(0)).RelationTitle);
		assertEquals(2, ((ShopCarBean) lines.get(0)).Number);
	}

	@Test
	public void deleteTakesOnlyTheTickedRows() throws Exception {
		signIn();
		addToCart("0", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		ShoppingCarListActivity cart = openCart(10);
		cart.findViewById(R.id.head_edit).performClick();
		// Select-all in edit mode ticks only the ten rows loaded so far and relabels the button
		// 删除.
		cart.findViewById(R.id.sc_cball).performClick();
		assertEquals("删除", text(cart, R.id.buy_btn));
		pull(cart, true); // the next page comes in unticked
		waitFor(() -> rows(cart) == 11);
		cart.findViewById(R.id.buy_btn).performClick();
		// Deleting removes the ten ticked lines and leaves the later-loaded one, both on screen
		// and on the server.
		waitFor(() -> rows(cart) == 1);
		assertEquals(1, linesOnServer());
	}

	@Test
	public void orderTakesAddressFromModifyAndAddsItsPostage() throws Exception {
		signIn();
		// Book 3 is handmade at 29.8 and book 1 is a picture book at 32.8, so the goods come to
		// 62.6.
		addToCart("0", 1, 3);
		MakeOrderActivity order = checkoutAll(2);
		waitFor(() -> text(order, R.id.received_address).equals("请完善收货地址~"));
		LinearLayout goods = (LinearLayout) order.findViewById(R.id.good_lay);
		assertEquals("--手工--", text(goods.getChildAt(0), R.id.ac_type));
		assertEquals("1", text(goods.getChildAt(0), R.id.sc_number));
		assertEquals("￥29.8", text(goods.getChildAt(0), R.id.sc_price));
		assertEquals("--绘本--", text(goods.getChildAt(1), R.id.ac_type));
		assertEquals("￥62.6", text(order, R.id.totalPrice));
		order.findViewById(R.id.makeOrder).performClick();
		assertEquals("请完善收货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());

		order.findViewById(R.id.addr_modify).performClick();
		// The address screen is started for a result; the same intent builds it and later routes
		// the result back.
		Intent toAddress = shadowOf(order).getNextStartedActivityForResult().intent;
		ModifyAddressActivity address = Robolectric.buildActivity(ModifyAddressActivity.class, toAddress).setup().get();
		type(address, R.id.et_pname_mody, "王芳");
		type(address, R.id.et_pphone_mody, "13912345678");
		pickRegion(address, -1);
		type(address, R.id.et_paddress_mody, "中山路1号");
		address.findViewById(R.id.text_btn).performClick();
		waitFor(address::isFinishing);
		// The two activities were built separately, so the result is delivered to the order screen
		// by hand.
		shadowOf(order).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		// With an address, the handmade order adds postage: 62.6 + 6.0 = 68.6.
		waitFor(() -> text(order, R.id.totalPrice).equals("￥68.6"));
		assertTrue(order.findViewById(R.id.postFee).isShown());
		assertEquals("￥6.0|￥68.6", text(order, R.id.postFee) + "|" + text(order, R.id.totalFee));
		assertEquals("收货人:王芳  13912345678", text(order, R.id.received_user));
		assertEquals("地址:江苏,南京,玄武区中山路1号", text(order, R.id.received_address));

		order.findViewById(R.id.makeOrder).performClick();
		Intent toPay = shadowOf(order).getNextStartedActivity();
		assertEquals(BuyGoodsActivity.class.getName(), toPay.getComponent().getClassName());
		CreateOrderBean bean = (CreateOrderBean) toPay.getSerializableExtra("bean");
		// The money passed to payment includes postage, and shopCarIds joins the two cart ids with
		// commas.
		assertEquals(68.6, bean.money, 0);
		assertEquals(6.0, bean.postage, 0);
		assertEquals("江苏,南京,玄武区中山路1号", bean.adress);
		assertEquals(2, bean.details.size());
		assertEquals(2, bean.shopCarIds.split(",").length);
		order.findViewById(R.id.btn_return).performClick();
		assertTrue(order.isFinishing());
	}

	@Test
	public void addressIsPrefilledPickedOnWheelsAndSaved() throws Exception {
		signIn();
		AddressBean old = new AddressBean();
		old.parents = "王芳";
		old.mobile = "13912345678";
		old.location = "江苏,苏州,吴中区";
		old.address = "中山路1号";
		ModifyAddressActivity address = Robolectric.buildActivity(ModifyAddressActivity.class,
				new Intent(app, ModifyAddressActivity.class).putExtra("bean", old)).setup().get();
		assertEquals("王芳", text(address, R.id.et_pname_mody));
		assertEquals("13912345678", text(address, R.id.et_pphone_mody));
		assertEquals("中山路1号", text(address, R.id.et_paddress_mody));
		// A negative province keeps the wheels on the prefilled region, so the field comes back
		// unchanged.
		pickRegion(address, -1);
		assertEquals("江苏,苏州,吴中区", text(address, R.id.tv_paddr_mody));
		// Turning the province to its first entry resets the lower wheels and rewrites the whole
		// region.
		pickRegion(address, 0);
		assertEquals("北京,东城区,", text(address, R.id.tv_paddr_mody));
		type(address, R.id.et_pname_mody, "李雷");
		address.findViewById(R.id.text_btn).performClick();
		waitFor(address::isFinishing);
		// The saved address comes back as a bean with RESULT_OK, and the server stores it under
		// the numeric user id.
		assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
		AddressBean back = (AddressBean) shadowOf(address).getResultIntent().getSerializableExtra("bean");
		assertEquals("李雷", back.parents);
		assertEquals("北京,东城区,", back.location);
		JsonObject saved = server.addresses.get(Integer.valueOf(uid()));
		assertEquals("北京,东城区,", saved.get("location").getAsString());
		assertEquals("中山路1号", saved.get("address").getAsString());
	}

	@Test
	public void paymentRecordsTheOrderAndClosesOnlyWhenPaid() throws Exception {
		signIn();
		// Book 1 added twice merges into one line of quantity 2; activity 1 makes the second line.
		addToCart("0", 1, 1);
		addToCart("1", 1);
		MakeOrderActivity order = checkoutAll(2);
		// There is no handmade line here, so the address block stays hidden and the total carries
		// no postage.
		assertEquals(View.GONE, order.findViewById(R.id.adddress_root_lay).getVisibility());
		assertEquals("￥153.6", text(order, R.id.totalPrice));
		order.findViewById(R.id.makeOrder).performClick();
		BuyGoodsActivity pay = Robolectric.buildActivity(BuyGoodsActivity.class,
				shadowOf(order).getNextStartedActivity()).setup().get();
		assertEquals("153.6", text(pay, R.id.total_price));
		CheckBox ali = (CheckBox) pay.findViewById(R.id.cb_select_ali), wx = (CheckBox) pay.findViewById(R.id.cb_select_wx);
		assertTrue(ali.isChecked() && !wx.isChecked());
		// Tapping the WeChat row or either checkbox leaves exactly one payment method ticked.
		pay.findViewById(R.id.rl_pay_wx).performClick();
		assertTrue(!ali.isChecked() && wx.isChecked());
		ali.performClick();
		assertTrue(ali.isChecked() && !wx.isChecked());
		wx.performClick();
		assertTrue(!ali.isChecked() && wx.isChecked());

		pay.findViewById(R.id.btn_confirm).performClick();
		// WeChatPay.paid is false, so payment reports 未完成, though the order is already placed and
		// both screens stay open.
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing() || order.isFinishing());
		JsonObject placed = server.orders.get(server.orders.size() - 1);
		assertEquals(uid(), placed.get("UserId").getAsString());
		assertEquals(153.6, placed.get("Amount").getAsDouble(), 0);
		assertEquals(1, placed.get("OrderType").getAsInt());
		// Placing the order empties the user's cart on the server, lists the bought books and
		// leaves a note quoting the order code.
		assertEquals(0, linesOnServer());
		String bought = call("GetMyBuyContentList", "uid", uid(), "pageIndex", "1", "pageSize", "20").toString();
		assertTrue(bought.contains("猜猜我有多爱你") && bought.contains("好饿的毛毛虫"));
		assertTrue(server.notes.stream().anyMatch(n -> n.get("UserId").getAsString().equals(uid())
				&& n.get("Content").getAsString().contains(placed.get("orderCode").getAsString())));

		// The flag is static, so the finally resets it for later tests.
		WeChatPay.paid = true;
		try {
			pay.findViewById(R.id.btn_confirm).performClick();
			waitFor(() -> pay.isFinishing() && order.isFinishing());
		} finally {
			WeChatPay.paid = false;
		}

		// Opened with no intent extras, the payment screen finishes itself at once.
		ActivityController<BuyGoodsActivity> none = Robolectric.buildActivity(BuyGoodsActivity.class).setup();
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void cartTotalsAndEditModeStates() throws Exception {
		signIn();
		// Book 6 added three times becomes one line of quantity 3, beside the line for book 1.
		addToCart("0", 6, 6, 6, 1);
		ShoppingCarListActivity cart = openCart(2);
		assertEquals("结算(0)", text(cart, R.id.buy_btn));
		// With nothing ticked the total reads 0.00, while computed totals print as 92.5.
		assertEquals("0.00", text(cart, R.id.totalprice));
		cart.findViewById(R.id.sc_cball).performClick();
		assertEquals("结算(2)", text(cart, R.id.buy_btn));
		// 3 × 19.9 for book 6 plus 32.8 for book 1 is 92.5; unticking 猜猜我有多爱你, the 32.8 line,
		// leaves 59.7.
		assertEquals("92.5", text(cart, R.id.totalprice));
		row(cart, "猜猜我有多爱你").findViewById(R.id.sc_cb).performClick();
		assertFalse(((CheckBox) cart.findViewById(R.id.sc_cball)).isChecked());
		assertEquals("结算(1)", text(cart, R.id.buy_btn));
		assertEquals("59.7", text(cart, R.id.totalprice));

		cart.findViewById(R.id.head_edit).performClick();
		cart.findViewById(R.id.sc_cball).performClick();
		assertEquals("删除", text(cart, R.id.buy_btn));
		assertEquals(View.INVISIBLE, cart.findViewById(R.id.ll_total).getVisibility());
		cart.findViewById(R.id.buy_btn).performClick();
		waitFor(() -> rows(cart) == 0);
		assertEquals(0, linesOnServer());
		assertEquals("结算(0)", text(cart, R.id.buy_btn));
		cart.findViewById(R.id.head_edit).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_total).getVisibility());

		// A fresh cart with no lines toasts 暂无数据 after its empty load.
		openCart(0);
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		app.setUserBean(null);
		ShoppingCarListActivity out = openCart(0);
		out.findViewById(R.id.buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void postageIsAddedOnlyForHandmadeOrders() throws Exception {
		signIn();
		// Saves a delivery address directly on the server so the confirmation screen loads it.
		call("SaveDeliverInfo", "uid", uid(), "parents", "王芳", "mobile", "13912345678", "location", "河北,保定,莲池区",
				"parentLocation", "裕华路2号");
		// Book 11 is handmade, so postage applies: 12.0 here, leaving 26.5 of the 38.5 for the
		// book.
		addToCart("0", 11);
		MakeOrderActivity handmade = checkoutAll(1);
		waitFor(() -> text(handmade, R.id.totalPrice).equals("￥38.5"));
		handmade.findViewById(R.id.makeOrder).performClick();
		CreateOrderBean bean = (CreateOrderBean) shadowOf(handmade).getNextStartedActivity().getSerializableExtra("bean");
		assertEquals(12.0, bean.postage, 0);
		assertEquals(38.5, bean.money, 0);
		assertEquals("河北,保定,莲池区裕华路2号", bean.adress);
		offline(() -> {
			// The same intent is opened with the server down: the load fails with a toast and the
			// progress dialog closes.
			MakeOrderActivity lost = Robolectric.buildActivity(MakeOrderActivity.class, handmade.getIntent()).setup().get();
			waitFor(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(lost.mProgressDialog.isShowing());
		});

		call("DeleteShoppingCarByIds", "ids", bean.shopCarIds);
		addToCart("0", 4);
		MakeOrderActivity books = checkoutAll(1);
		// Book 4 is not handmade, so there is no postage and no address, and the total is its
		// price alone.
		assertEquals("￥16.8", text(books, R.id.totalPrice));
		books.findViewById(R.id.makeOrder).performClick();
		bean = (CreateOrderBean) shadowOf(books).getNextStartedActivity().getSerializableExtra("bean");
		assertEquals(0.0, bean.postage, 0);
		assertEquals(16.8, bean.money, 0);
		assertEquals("", bean.adress);
	}

	@Test
	public void aCityWithoutDistrictsIsPicked() {
		// Runs signed out; a location with only a province and a city keeps both and gains an
		// empty third part.
		AddressBean old = new AddressBean();
		old.location = "广东,东莞";
		ModifyAddressActivity address = Robolectric.buildActivity(ModifyAddressActivity.class,
				new Intent(app, ModifyAddressActivity.class).putExtra("bean", old)).setup().get();
		pickRegion(address, -1);
		assertEquals("广东,东莞,", text(address, R.id.tv_paddr_mody));
	}

	@Test
	public void addressFormChecksRunInOrder() throws Exception {
		signIn();
		ModifyAddressActivity address = Robolectric.buildActivity(ModifyAddressActivity.class).setup().get();
		// Each save reports only the first failing field, checked in order: name, phone, region,
		// then street.
		address.findViewById(R.id.text_btn).performClick();
		assertEquals("监护人姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(address, R.id.et_pname_mody, "王芳");
		// Ten digits starting with 2 fail the mobile number check.
		type(address, R.id.et_pphone_mody, "2391234567");
		address.findViewById(R.id.text_btn).performClick();
		assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
		type(address, R.id.et_pphone_mody, "13912345678");
		address.findViewById(R.id.text_btn).performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		pickRegion(address, -1);
		address.findViewById(R.id.text_btn).performClick();
		assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(address.isFinishing());
		assertNull(server.addresses.get(Integer.valueOf(uid())));
	}
}
