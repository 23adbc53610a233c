/*
 * Shows the details of one item. Its id, title and price come from the launching intent, and the
 * rest is loaded through Api1.GetContentById. For a logged-in user, the view is also recorded
 * through Api2.addMyViewContent. The add button puts the item in the cart at the intent price. The
 * buy button opens a quantity dialog; the confirmed number and the loaded details become a
 * one-item ShopCarBean list that is passed to MakeOrderActivity. Both buttons refuse when the id
 * is 0 and send a logged-out user to LoginActivity.
 */
package com.alrorex.eastchild;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.alrorex.eastchild.bean.SingleTaskDetailEntity;
import com.alrorex.eastchild.utils.AdvLog;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 点击电子绘本查看细节
 */
public class ContentTypeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = this.getClass().getSimpleName();
	private FinalBitmap fb;
	private ImageView bar_icon;
	private LinearLayout btn_return;
	/**
	 * Set only by getDetail's success callback; it stays null until that response arrives or when
	 * parsing fails.
	 */
	private SingleTaskDetailEntity bean;
	private TextView head_title;
	private ImageView img;
	private TextView name;
	private TextView price;
	private TextView author;
	private TextView book_no;
	private TextView pub;
	private TextView des;
	private TextView descript;
	private VideoView video;
	/**
	 * Stays 0 when the intent has no "id"; with 0 no detail request or view record is sent, and
	 * both buttons refuse to act.
	 */
	private int ctypeId;
	private String ctypeTitle;
	/**
	 * Defaults to 0.0 when the intent has no "price". It is used only for the cart request; the
	 * order page gets TotalPrice from the loaded details instead.
	 */
	private double mPrice;
	private TextView tvAdd;
	private TextView tvBuy;

	/** 用户选择份数 */
	private EditText numEdit;
	/** 选择数量的dialog */
	private AlertDialog numPickDialog;

	/**
	 * Upper bound used by the dialog's plus button and by its confirm check.
	 */
	private int maxPurchase = 100;// 最大可购买数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an intent the id, title and price keep their defaults of 0, null and 0.0.
		Intent intent = getIntent();
		if (intent != null) {
			ctypeId = intent.getIntExtra("id", 0);
			ctypeTitle = intent.getStringExtra("name");
			mPrice = intent.getDoubleExtra("price", 0.0);
			System.out.println("接收到的绘本id---" + ctypeId);
			System.out.println("接收到的绘本mPrice---" + mPrice);
			AdvLog.d(TAG, "ContentTypeId--->" + ctypeId);
		}
		setContentView(R.layout.content_type_details);
		head_title = (TextView) findViewById(R.id.head_title);
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) findViewById(R.id.btn_return);
		if (Util.isNotEmpty(ctypeTitle))
			head_title.setText(ctypeTitle + "详情");
		else
			head_title.setText("详情");
		img = (ImageView) findViewById(R.id.cdetail_img);
		fb = FinalBitmap.create(this);
		video = (VideoView) findViewById(R.id.cdetail_video);
		name = (TextView) findViewById(R.id.cdetail_name);
		price = (TextView) findViewById(R.id.cdetail_price);
		author = (TextView) findViewById(R.id.cdetail_author);
		book_no = (TextView) findViewById(R.id.cdetail_book_no);
		pub = (TextView) findViewById(R.id.cdetail_pub);
		des = (TextView) findViewById(R.id.cdetail_des);
		descript = (TextView) findViewById(R.id.cdetail_descript);

		tvAdd = (TextView) findViewById(R.id.add_btn);
		tvBuy = (TextView) findViewById(R.id.buy_btn);

		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.buy_btn).setOnClickListener(this);

		getDetail();// 获取详情
		// The view is recorded only for a real id and a logged-in user.
		if (ctypeId != 0 && Util.isNotEmpty(mainApp.getUserIdStr()))
			addMyView();// 记录浏览

	}

	/**
	 * Every callback here only calls super, so the result of recording the view is ignored.
	 */
	private void addMyView() {
		Api2 api2 = new Api2(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
			}
		});
		api2.addMyViewContent(mainApp.getUserIdStr(), ctypeId);
	}

	private void getDetail() {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println("绘本详情---" + response);
				try {
					bean = new Gson().fromJson(response,
							SingleTaskDetailEntity.class);
					// Labels are filled only when result is 1 and content is present. Another
					// result shows msg, and a parse exception is swallowed, which leaves the
					// labels as they were.
					if (bean != null) {
						if (bean.result == 1) {
							if (bean.content != null) {
								System.out.println("绘本名称---" + bean.content.Title);
								name.setText(bean.content.Title);
								fb.display(img, bean.content.ImageUrl);
								price.setText("￥" + bean.content.TotalPrice);
								author.setText("作者:" + bean.content.Author);
								book_no.setText("书号:" + bean.content.Number);
								pub.setText("出版:" + bean.content.Press);
								descript.setText(bean.content.ContentTypeStr);
							}
						} else
							showShortToast(bean.msg);
					}
				} catch (Exception e) {
				}
			}
		});
		// With id 0 no request is sent, so bean stays null and buying is refused later.
		if (ctypeId != 0)
			api.GetContentById(ctypeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.add_btn:
			if (ctypeId == 0) {
				showShortToast("商品id为空,无法加入购物车");
			} else if (Util.isEmpty(mainApp.getUserIdStr())) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				AddCTypeShopCar();
			}
			break;
		case R.id.buy_btn:
			if (ctypeId == 0) {
				showShortToast("商品id为空,无法购买");
			} else {
				if (Util.isEmpty(mainApp.getUserIdStr())) {
					Intent intent = new Intent(ContentTypeDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					showNumPickDialog();
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the cart request with a progress dialog, which onStart shows and both onFailure and
	 * onSuccess close. Integer.valueOf needs the user id string to be numeric or it throws
	 * NumberFormatException.
	 */
	private void AddCTypeShopCar() {
		Api1 api = new Api1(ContentTypeDetailActivity.this,
				new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable throwable, int errorNo,
							String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
						closeProgressDialog();
						showShortToast("请求失败，请稍后再试");
					}

					@Override
					public void onStart() {
						showProgressDialog("加载中...");
						super.onStart();
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						AdvLog.d(TAG, "绘本加入购物车AddCTypeShopCar--->");
						closeProgressDialog();
						try {
							BaseBean baseBean = new Gson().fromJson(response,
									BaseBean.class);
							if (baseBean != null) {
								if (baseBean.result == 1) {
									showShortToast("加入购物车成功！");
								} else {
									showShortToast(baseBean.msg);
								}
							}
						} catch (Exception e) {
						}
					}
				});
		api.AddShoppingCar(Integer.valueOf(mainApp.getUserIdStr()), ctypeId, 0,
				mPrice);
	}

	/**
	 * 根据选择的绘本数量及绘本信息生成列表接口,供下一页使用
	 * 
	 * @param i
	 */
	private void makeOrderConform(final int i) {
		// The order is built from the loaded details, so there is none before they arrive.
		if (bean == null || bean.content == null) {
			showShortToast("商品信息获取失败,无法购买");
			return;
		}

		// 列表数据封装
		ArrayList<ShopCarBean> selectItemList = new ArrayList<ShopCarBean>();
		// 列表对象
		ShopCarBean shopCarBean = new ShopCarBean();
		// 商品id
		shopCarBean.RelationId = bean.content.ContentId;
		// 绘本类别
		shopCarBean.Type = bean.content.ContentType;
		// 价格
		shopCarBean.Money = bean.content.TotalPrice;
		// 图片Url
		shopCarBean.RelationImgUrl = bean.content.ImageUrl;
		// 标题
		shopCarBean.RelationTitle = bean.content.Title;
		// 价格
		shopCarBean.RelationPrice = bean.content.TotalPrice;
		// 类别
		shopCarBean.RelationType = bean.content.ContentType;
		// 数量
		shopCarBean.Number = i;

		selectItemList.add(shopCarBean);

		// 跳转
		Intent intent = new Intent(ContentTypeDetailActivity.this,
				MakeOrderActivity.class);
		Bundle bundleObject = new Bundle();
		// The list travels to MakeOrderActivity as a Serializable extra under the key "list".
		bundleObject.putSerializable("list", selectItemList);
		intent.putExtras(bundleObject);
		startActivity(intent);

	}

	/**
	 * 点击购买按钮时弹窗选择数量
	 */
	private void showNumPickDialog() {
		// A new dialog is built on every buy tap, and the numEdit and numPickDialog fields are
		// reassigned each time.
		numPickDialog = new AlertDialog.Builder(this).create();
		numPickDialog.show();
		numPickDialog.getWindow().setContentView(R.layout.select_num);
		numEdit = (EditText) numPickDialog.getWindow().findViewById(R.id.num);
		numPickDialog.getWindow().findViewById(R.id.closeImg)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						numPickDialog.dismiss();
					}
				});
		// 数量选项的减按钮
		numPickDialog.getWindow().findViewById(R.id.cut_num)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text counts as 0, and anything at or below 1 is reset to 1 with a
						// toast: "5" becomes 4, while "1" or "0" becomes 1. This handler does not
						// trim, and Integer.parseInt throws on any text that is not a plain
						// integer.
						String numTemp = numEdit.getText().toString();
						if (Util.isEmpty(numTemp)) {
							numTemp = "0";
						}
						int num = Integer.parseInt(numTemp);
						if (num <= 1) {
							num = 1;
							showShortToast("请至少选择一件商品");
						} else {
							num--;
						}
						String temp = String.valueOf(num);
						numEdit.setText(temp);
						numEdit.setSelection(temp.length());
					}
				});
		// 数量选项的加按钮
		numPickDialog.getWindow().findViewById(R.id.add_num)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text counts as 0, so the first tap shows 1. The value goes up only
						// while it is below maxPurchase: 99 becomes 100, and both 100 and a typed
						// 150 stay as they are with the limit toast.
						String numTemp = numEdit.getText().toString();
						if (Util.isEmpty(numTemp)) {
							numTemp = "0";
						}
						int num = Integer.parseInt(numTemp);
						if (num < maxPurchase) {
							num++;
						} else {
							showShortToast("本商品限购" + maxPurchase + "件");
						}

						String temp = String.valueOf(num);
						numEdit.setText(temp);
						numEdit.setSelection(temp.length());
					}
				});

		// 确认选择的数量并进行下一页面
		numPickDialog.getWindow().findViewById(R.id.goods_confirm_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only this handler trims the text. A value from 1 to maxPurchase is
						// accepted here. The dialog is dismissed after the order page is started.
						String numTemp = numEdit.getText().toString().trim();
						if (Util.isEmpty(numTemp)) {
							numTemp = "0";
						}
						// For example, "" or "0" shows the at-least-one toast, "101" shows the
						// limit toast, and "3" opens the order page with a quantity of 3.
						int num = Integer.parseInt(numTemp);
						if (num < 1) {
							showShortToast("请至少选择一件商品");
						} else if (num > maxPurchase) {
							showShortToast("本商品限购" + maxPurchase + "件");
						} else {
							makeOrderConform(num);
							numPickDialog.dismiss();
						}
					}
				});
	}

}
