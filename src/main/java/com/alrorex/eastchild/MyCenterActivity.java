/*
 * Shows the user's profile header and a grid with three tabs: the viewed list in data1, the bought
 * list in data2 and the hot list in data3. The adapter displays data, which is refilled with a
 * copy of the selected tab's list. tabIndex starts at 2, so bought items feed the grid until
 * another tab is picked. When a user id exists, onCreate requests all three lists at once behind
 * one progress dialog. Pulling from the end loads the next page for tabs 1 and 2. A relogin
 * broadcast either reloads or clears the screen, or finishes it when no "opera" extra is present.
 */
package com.alrorex.eastchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.UserCenterGridAdapter;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.BookBean;
import com.alrorex.eastchild.bean.BookListBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView cate1,cate2,cate3,name,des;
	private GridView gridview;
	private ImageView cate1_img, cate2_img, cate3_img,head_img;
	private RelativeLayout cate1_lay,cate2_lay,cate3_lay;
	private UserCenterGridAdapter adapter;
	/**
	 * data is the adapter's backing list; the other three keep each tab's full results so
	 * switching tabs needs no request.
	 */
	private ArrayList<BookBean> data,data1,data2,data3;
	private PullToRefreshScrollView mScrollView;
	private BitmapUtils bitmapUtils;
	/**
	 * Each counter is the page the next request will ask for; while it is 1, a non-empty response
	 * replaces the list instead of appending.
	 */
	private int pageIndex1 = 1,pageIndex2=1,pageIndex3=1;
	private int pageSize = 10;
	/**
	 * Selected tab, 1 to 3; the callbacks use it to decide whether to touch the grid and whether
	 * to show toasts.
	 */
	private int tabIndex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter);
		bitmapUtils = new BitmapUtils(this);
		data = new ArrayList<>();
		data1 = new ArrayList<>();
		data2 = new ArrayList<>();
		data3 = new ArrayList<>();
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new UserCenterGridAdapter(this, data);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		name = (TextView) findViewById(R.id.name);
		des = (TextView) findViewById(R.id.des);
		head_img = (ImageView) findViewById(R.id.head_img);
		cate1 = (TextView) findViewById(R.id.cate1);
		cate2 = (TextView) findViewById(R.id.cate2);
		cate3 = (TextView) findViewById(R.id.cate3);
		cate1_lay = (RelativeLayout) findViewById(R.id.cate1_lay);
		cate2_lay = (RelativeLayout) findViewById(R.id.cate2_lay);
		cate3_lay = (RelativeLayout) findViewById(R.id.cate3_lay);
		cate1_img = (ImageView) findViewById(R.id.cate1_img);
		cate2_img = (ImageView) findViewById(R.id.cate2_img);
		cate3_img = (ImageView) findViewById(R.id.cate3_img);
		cate1_lay.setOnClickListener(this);
		cate2_lay.setOnClickListener(this);
		cate3_lay.setOnClickListener(this);
		findViewById(R.id.set_iv).setOnClickListener(this);
		findViewById(R.id.message_iv).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The start branch resets the tab's counter before reloading, while the end branch
				// requests the counter's current value, which the last non-empty response already
				// advanced.
				switch (refreshView.getCurrentMode()) {
				case PULL_FROM_START:
					if (tabIndex==1) {
						pageIndex1 = 1;
						getMyViewContentList();
					}else if (tabIndex==2) {
						pageIndex2 = 1;
						getMyBuyContentList();
					}else if (tabIndex==3) {
						pageIndex3 = 1;
						getHotContentList();
					}
					break;
				case PULL_FROM_END:
					if (tabIndex==1) {
						getMyViewContentList();
					}else if (tabIndex==2) {
						getMyBuyContentList();
					}else if (tabIndex==3) {
						// The hot list has no paging here, so pulling on tab 3 only ends the
						// refresh animation.
						mScrollView.onRefreshComplete();
						showShortToast("数据加载完成");
					}
					break;
				default:
					break;
				}
			}
		});

		String uid = mainApp.getUserIdStr();
		String nickName = mainApp.getNickName();
		if (Util.isNotEmpty(uid)) {
			if (Util.isNotEmpty(nickName)) {
				name.setText(nickName);
			}else{
				name.setText("暂无昵称");
			}
			if (Util.isNotEmpty(mainApp.getPhoto())) {
				bitmapUtils.display(head_img, mainApp.getPhoto());
			}else{
				head_img.setImageResource(R.drawable.photo_b);
			}
			des.setText("");
			// One dialog is shared by the three requests, so the first callback to arrive closes
			// it.
			showProgressDialog("加载中...");
			getMyViewContentList();
			getMyBuyContentList();
			getHotContentList();
		}else{
			name.setText("未登录");
			des.setText("");
		}
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrorex.eastchild.relogin");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.alrorex.eastchild.relogin".equals(intent.getAction())) {
				// A refresh with a logged-in user reloads the profile and lists, a refresh without
				// one empties every list, any other opera value is ignored, and a missing or empty
				// opera finishes the activity.
				String opera = intent.getStringExtra("opera");
				if (Util.isNotEmpty(opera)) {
					if ("refresh".equals(opera)) {
						if (Util.isNotEmpty(mainApp.getUserIdStr())) {
							if (Util.isNotEmpty(mainApp.getNickName())) {
								name.setText(mainApp.getNickName());
							}else{
								name.setText("暂无昵称");
							}
							if (Util.isNotEmpty(mainApp.getPhoto())) {
								bitmapUtils.display(head_img, mainApp.getPhoto());
							}else{
								head_img.setImageResource(R.drawable.photo_b);
							}
							des.setText("");
							showProgressDialog("加载中...");
							// The paged lists start again from their first page.
							pageIndex1 = 1;
							pageIndex2 = 1;
							getMyViewContentList();
							getMyBuyContentList();
							getHotContentList();
						}else{
							head_img.setImageResource(R.drawable.photo_b);
							name.setText("未登录");
							des.setText("");
							// All four lists are cleared, and the adapter is notified so the grid
							// empties too.
							data.clear();
							data1.clear();
							data2.clear();
							data3.clear();
							adapter.notifyDataSetChanged();
						}
					}
				}else{
					finish();
				}
			}
		}
	};
	
	/**
	 * Requests with a fixed "1" and no user id. pageIndex3 is only reset to 1 and never
	 * incremented, so each non-empty response replaces data3.
	 */
	private void getHotContentList(){
		Api2 api2 = new Api2(this, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				showShortToast("数据加载异常");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				BookListBean result = new Gson().fromJson(t, BookListBean.class);
				if (result != null) {
					if (result.result == 1) {
						if (result.contents!=null) {
							if (result.contents.size()>0) {
								if (pageIndex3==1) {
									data3.clear();
								}
								// data3 is not copied into data here, so new hot results reach the
								// grid only when selectTab switches to tab 3.
								data3.addAll(result.contents);
							}
							else{
								// Empty-result toasts are limited to the selected tab so
								// background loads stay silent.
								if (tabIndex==3) {
									if (pageIndex3==1) {
										showShortToast("暂无数据");
									}else{
										showShortToast("数据加载完成");
									}
								}
							}
						}
					} else {
						showShortToast(result.msg);
					}
				}
				
			}
			
		});
		api2.getHotContentList("1");
	}
	
	private void getMyViewContentList(){
		Api2 api2 = new Api2(this, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				showShortToast("数据加载异常");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				BookListBean result = new Gson().fromJson(t, BookListBean.class);
				if (result != null) {
					if (result.result == 1) {
						if (result.contents!=null) {
							if(result.contents.size()>0){
								// data1 reaches the grid only while tab 1 is selected.
								if (pageIndex1==1) {
									data1.clear();
								}
								data1.addAll(result.contents);
								if (tabIndex==1) {
									data.clear();
									data.addAll(data1);
									adapter.notifyDataSetChanged();
								}
								// Advanced only after a non-empty page. For example, after pages 1
								// and 2 have loaded the counter is 3; an empty response keeps it
								// at 3, so the next pull asks for page 3 again.
								pageIndex1++;
							}
							else if (tabIndex==1) {
								if (pageIndex1==1) {
									showShortToast("暂无数据");
								}else{
									showShortToast("数据加载完成");
								}
							}
						}
					} else {
						showShortToast(result.msg);
					}
				}
			}
		});
		// The counter is read when the request is sent, so its current value decides which page is
		// fetched.
		api2.getMyViewContentList(mainApp.getUserIdStr(),pageIndex1,pageSize);
	}
	
	private void getMyBuyContentList(){
		Api2 api2 = new Api2(this, new AjaxCallBack<String>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				showShortToast("数据加载异常");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				closeProgressDialog();
				mScrollView.onRefreshComplete();
				
				BookListBean result = new Gson().fromJson(t, BookListBean.class);
				if (result != null) {
					if (result.result == 1) {
						if (result.contents!=null) {
							if(result.contents.size()>0){
								// Page 1 starts the bought list over and later pages are appended.
								// data2 reaches the grid only while tab 2 is selected.
								if (pageIndex2==1) {
									data2.clear();
								}
								data2.addAll(result.contents);
								if (tabIndex==2) {
									data.clear();
									data.addAll(data2);
									adapter.notifyDataSetChanged();
								}
								// Like pageIndex1, this counter is advanced only when the page was
								// non-empty.
								pageIndex2++;
							}
							else{
								if (tabIndex==2) {
									if (pageIndex2==1) {
										showShortToast("暂无数据");
									}else{
										showShortToast("数据加载完成");
									}
								}
							}
						}
					} else {
						showShortToast(result.msg);
					}
				}
				
			}
			
		});
		api2.getMyBuyContentList(mainApp.getUserIdStr(),pageIndex2,pageSize);
	}
	
	/**
	 * Recolors the three tab headers and shows the chosen tab's indicator. The grid is refilled
	 * only when the tab actually changes, so tapping the current tab leaves data untouched.
	 * tabIndex is updated after the copy.
	 */
	private void selectTab(int id){
		switch (id) {
		case R.id.cate1_lay:
			cate1_lay.setBackgroundColor(Color.parseColor("#FFCB24"));
			cate2_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate3_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate1_img.setVisibility(View.VISIBLE);
			cate2_img.setVisibility(View.GONE);
			cate3_img.setVisibility(View.GONE);
			cate1.setTextColor(Color.parseColor("#ffffff"));
			cate2.setTextColor(Color.parseColor("#999999"));
			cate3.setTextColor(Color.parseColor("#999999"));
			// Compared against the old tabIndex, before the assignment below overwrites it.
			if (tabIndex!=1) {
				data.clear();
				data.addAll(data1);
				adapter.notifyDataSetChanged();
			}
			tabIndex = 1;
			break;
		case R.id.cate2_lay:
			cate1_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate2_lay.setBackgroundColor(Color.parseColor("#FFCB24"));
			cate3_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate1_img.setVisibility(View.GONE);
			cate2_img.setVisibility(View.VISIBLE);
			cate3_img.setVisibility(View.GONE);
			cate2.setTextColor(Color.parseColor("#ffffff"));
			cate1.setTextColor(Color.parseColor("#999999"));
			cate3.setTextColor(Color.parseColor("#999999"));
			if (tabIndex!=2) {
				data.clear();
				data.addAll(data2);
				adapter.notifyDataSetChanged();
			}
			tabIndex = 2;
			break;
		case R.id.cate3_lay:
			cate1_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate2_lay.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cate3_lay.setBackgroundColor(Color.parseColor("#FFCB24"));
			cate1_img.setVisibility(View.GONE);
			cate2_img.setVisibility(View.GONE);
			cate3_img.setVisibility(View.VISIBLE);
			cate3.setTextColor(Color.parseColor("#ffffff"));
			cate2.setTextColor(Color.parseColor("#999999"));
			cate1.setTextColor(Color.parseColor("#999999"));
			if (tabIndex!=3) {
				data.clear();
				data.addAll(data3);
				adapter.notifyDataSetChanged();
			}
			tabIndex = 3;
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cate1_lay:
			case R.id.cate2_lay:
			case R.id.cate3_lay:
				selectTab(v.getId());
				break;
			
			case R.id.btn_return:
				onBackPressed();
				break;
			case R.id.set_iv:
				Intent intent = new Intent(this, SetActivity.class);
				startActivity(intent);
				break;
			case R.id.message_iv:
				// Without a user id the message icon opens the login screen instead of the
				// messages screen.
				if (Util.isEmpty(mainApp.getUserIdStr())) {
					Intent in = new Intent(this, LoginActivity.class);
					startActivity(in);
				}else{
					Intent in = new Intent(this, MessagesActivity.class);
					startActivity(in);
				}
				break;
		}
		
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from data through the adapter, so the position refers to the list of the
		// tab shown at the time of the tap.
		BookBean bb = (BookBean) adapter.getItem(position);
		if (bb != null) {
			Intent intent = new Intent(this, ContentTypeDetailActivity.class);
			// The content id, type string and total price are passed as extras for the detail
			// screen to read.
			intent.putExtra("id", bb.ContentId);
			intent.putExtra("name", bb.ContentTypeStr);
			intent.putExtra("price", bb.TotalPrice);
			startActivity(intent);
		}
	}

}
