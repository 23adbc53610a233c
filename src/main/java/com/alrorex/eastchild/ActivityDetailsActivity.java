/*
 * Shows one promotional activity fetched by id and lets a logged-in user add it to the cart or buy
 * it. onCreate reads the id extra, binds the views and starts GetActivityById. That method's
 * success callback copies the server's activity into bean and the m* fields, then fills the
 * picture, name, price, intro and contents list. The add button sends mActivityId and mTotalPrice
 * to the cart API. The buy button opens a quantity dialog whose confirm step builds a one-item
 * order list from bean and opens MakeOrderActivity. A user with an empty stored user id is sent to
 * LoginActivity by either button instead.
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

import com.alrorex.eastchild.adapters.ActivityContentsAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.ActivityBean;
import com.alrorex.eastchild.bean.ActivityEntity;
import com.alrorex.eastchild.bean.ContentsBean;
import com.alrorex.eastchild.bean.ShopCarBean;
import com.alrorex.eastchild.utils.AdvLog;
import com.alrorex.eastchild.utils.Util;
import com.alrorex.eastchild.widget.CustomListView;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class ActivityDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private String TAG = getClass().getSimpleName();
	private ArrayList<ContentsBean> contentsList = null;
	private FinalBitmap fbmBitmap;
	/**
	 * Id as returned by the server, set only by a successful load and 0 until then, unlike actyId,
	 * which comes from the launching Intent.
	 */
	private int mActivityId = 0;
	private TextView head_title,tv_actvname,tv_totalprice,tv_introduce,actv_detail,tvAdd, tvBuy;
	private LinearLayout btn_return,ll_btn;
	private ImageView iv_picurl,bar_icon;
	private CustomListView mListView;
	private ActivityContentsAdapter mAdapter = null;
	private String mActiveName, mIntroduce, mPicUrl,mContentIds;
	private double mTotalPrice, mOriginalPrice;
	private int mType;
	/**
	 * Full activity from the last load with result 1 and a non-null activity, and null before
	 * that; makeOrderConform reads every order field from it.
	 */
	private ActivityBean bean;
	/**
	 * Upper bound shared by the plus button and the confirm check in the quantity dialog.
	 */
	private int maxPurchase = 100;// 最大购买量
	private AlertDialog numPickDialog;
	private EditText numEdit;
	private int actyId= 0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_details);
		
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra gives 0, which is still sent to the server as the id.
			actyId = intent.getIntExtra("id", 0);
			AdvLog.d(TAG, "BookStoreActivity--->bab.ActivityId:"+actyId);
		}
		fbmBitmap = FinalBitmap.create(this);
		head_title = (TextView)findViewById(R.id.head_title);
		ll_btn = (LinearLayout)findViewById(R.id.ll_btn);
		bar_icon = (ImageView)findViewById(R.id.bar_icon);
		btn_return = (LinearLayout)findViewById(R.id.btn_return);
		head_title.setText("活动详情");
		tvAdd = (TextView)findViewById(R.id.add_btn);
		tvBuy = (TextView)findViewById(R.id.buy_btn);
		iv_picurl = (ImageView) findViewById(R.id.actv_picurl);
		tv_actvname = (TextView) findViewById(R.id.actv_name);
		tv_totalprice = (TextView) findViewById(R.id.actv_totalprice);
		tv_introduce = (TextView) findViewById(R.id.actv_introduce);
		actv_detail = (TextView) findViewById(R.id.actv_detail);
		mListView = (CustomListView)  findViewById(R.id.activelvlist);
		
		
		findViewById(R.id.add_btn).setOnClickListener(this);
		findViewById(R.id.buy_btn).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
		// The load starts only after every view field is bound, because its callbacks write to
		// those views.
		GetActivityById(actyId);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.add_btn:
			// Login is judged by the app's stored user id string; the cart call also parses that
			// string as an integer.
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			// Uses the server-returned id and price, so a tap before the load completes sends 0
			// and 0.0.
			AddShoppingCar(mActivityId,mTotalPrice);
			break;
		case R.id.buy_btn:
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else
				showNumPickDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * Requests the activity by id and, on result 1, copies it into the fields and views; other
	 * result codes show the server's msg, and a null activity hides the button row with a toast.
	 */
	private void GetActivityById(int id) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			};

			public void onStart() {
				showProgressDialog("正在获取...");
				super.onStart();
			};

			public void onSuccess(String t) {
				super.onSuccess(t);
				AdvLog.d(TAG, "活动详情GetActivityById--->"+t);
				closeProgressDialog();
				// Any exception while parsing or binding is caught and dropped; the progress
				// dialog is already closed by then and no toast is shown.
				try {
					Gson gson = new Gson();
					ActivityEntity actvEntity = gson.fromJson(t,
							ActivityEntity.class);
					if (actvEntity != null) {
						if (actvEntity.result == 1) {
							  if(actvEntity.activity!=null){
								  bean = actvEntity.activity ;
								    ll_btn.setVisibility(View.VISIBLE);
									contentsList = actvEntity.activity.Contents;
									mActivityId = actvEntity.activity.ActivityId;
									mActiveName = actvEntity.activity.ActiveName;
									mIntroduce = actvEntity.activity.Introduce;
									mPicUrl = actvEntity.activity.PicUrl;
									mTotalPrice =actvEntity.activity.TotalPrice;
									mOriginalPrice = actvEntity.activity.OriginalPrice;
									mType  = actvEntity.activity.Type;
									mContentIds = actvEntity.activity.ContentIds;
									
									fbmBitmap.display(iv_picurl, mPicUrl);
									tv_actvname.setText(mActiveName);
									tv_totalprice.setText("￥ "+mTotalPrice);
									tv_introduce.setText(mIntroduce);
									// 课程搭配列表
									if(mAdapter == null){
										mAdapter = new ActivityContentsAdapter(ActivityDetailsActivity.this, contentsList);
										mListView.setAdapter(mAdapter);
									}else{
										mAdapter.notifyDataSetChanged();
									}
							  }else{
								  ll_btn.setVisibility(View.INVISIBLE);
								 showShortToast("活动详情为null");
							  }
						} else {
							showShortToast(actvEntity.msg);
						}
					}
				} catch (Exception e) {
				}
			};
		});
		api.GetActivityById(id);
	}
	

	/**
	 * Adds the activity to the cart with a fixed quantity of 1; a reply with result 1 shows
	 * nothing, and any other result shows the server msg.
	 */
	private void AddShoppingCar(int mActivityId, double mTotalPrice) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			};
			
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			};
			
			public void onSuccess(String t) {
				super.onSuccess(t);
				AdvLog.d(TAG, "加入购物车AddShoppingCar--->"+actyId);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					ActivityEntity actvEntity = gson.fromJson(t,
							ActivityEntity.class);
					
					if (actvEntity != null) {
						if(actvEntity.result != 1){
							showShortToast(actvEntity.msg);
						}
					}
				} catch (Exception e) {
				}
			};
		});
		api.AddShoppingCar(Integer.valueOf(mainApp.getUserIdStr()), mActivityId,1, mTotalPrice);
	}
	// 跳转订单确认
	private void makeOrderConform(int num) {
		// Builds a single-item list from bean: Money and RelationPrice both take TotalPrice and
		// Number holds the quantity, so 3 units of a 50.0 activity give Money 50.0 and Number 3.
		// The list travels as a Serializable under the key "list".
		ArrayList<ShopCarBean> selectItemList = new ArrayList<ShopCarBean>();
		ShopCarBean shopCarBean=new ShopCarBean();

		shopCarBean.RelationId=bean.ActivityId;
		shopCarBean.Type=bean.Type;
		shopCarBean.Money=bean.TotalPrice;
		shopCarBean.RelationImgUrl=bean.PicUrl;
		shopCarBean.RelationTitle=bean.ActiveName;
		shopCarBean.RelationPrice=bean.TotalPrice;
		shopCarBean.Number=num;
		selectItemList.add(shopCarBean);
		Intent intent=new Intent(ActivityDetailsActivity.this, MakeOrderActivity.class);
		Bundle bundleObject = new Bundle();  
		bundleObject.putSerializable("list", selectItemList); 
		intent.putExtras(bundleObject);
		startActivity(intent);
	}
	/**
	 * Each call builds a new dialog and rebinds numEdit, so the handlers below read the field of
	 * the dialog now on screen.
	 */
	private void showNumPickDialog() {
		numPickDialog = new AlertDialog.Builder(this).create();
		numPickDialog.show();
		// The layout is set after show(), and the lookups below search this select_num content.
		numPickDialog.getWindow().setContentView(R.layout.select_num);

		numEdit = (EditText) numPickDialog.getWindow()
				.findViewById(R.id.num);
		
		numPickDialog.getWindow().findViewById(R.id.closeImg)
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						numPickDialog.dismiss();
					}
				});
		numPickDialog.getWindow().findViewById(R.id.cut_num)
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text counts as 0; any value at or below 1 is set to 1 with a
						// toast, and anything else drops by one, e.g. 3 becomes 2 while 1 stays 1.
						String numTemp = numEdit.getText().toString();
						if (Util.isEmpty(numTemp))
							numTemp = "0";
						int num = Integer.parseInt(numTemp);
						if (num <= 1) {
							num = 1;
							showShortToast("请至少选择一件商品");
						} else
							num--;
						String temp = String.valueOf(num);
						numEdit.setText(temp);
						numEdit.setSelection(temp.length());
					}
				});
		numPickDialog.getWindow().findViewById(R.id.add_num)
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty counts as 0, so the first tap gives 1; values below maxPurchase
						// rise by one, e.g. 99 becomes 100, while 100 stays put and shows the
						// limit toast.
						String numTemp = numEdit.getText().toString();
						if (Util.isEmpty(numTemp))
							numTemp = "0";
						int num = Integer.parseInt(numTemp);

						if (num < maxPurchase) {
							num++;
						} else
							showShortToast("本商品限购" + maxPurchase + "件");
						String temp = String.valueOf(num);
						numEdit.setText(temp);
						numEdit.setSelection(temp.length());
					}
				});
		numPickDialog.getWindow().findViewById(R.id.goods_confirm_btn)
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the confirm path trims. A typed value above maxPurchase is refused,
						// as the plus button stops there.
						String numTemp = numEdit.getText().toString().trim();
						if (Util.isEmpty(numTemp))
							numTemp = "0";
						// Empty input becomes 0 and is refused; only 1 to maxPurchase inclusive
						// reaches makeOrderConform, and only that case closes the dialog.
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
