/*
 * Shows a book store screen with a swipeable banner of activity images and indicator dots, three
 * filter dropdowns (order, content type, age), and a paged grid of books inside a pull-to-refresh
 * scroll view. onCreate wires the views and then starts four requests: the banner, the book list,
 * and both filter lists. Each successful reply is parsed with Gson and copied into a list that an
 * adapter already holds. The fields orderId, ContentType, AgeStyle and pageIndex are shared state
 * that requestBooksList reads on every call, so each filter change resets pageIndex to 1 before
 * requesting. A relogin broadcast closes the screen, and the cart and scan buttons open login
 * first when no user id is stored.
 */
package com.alrorex.eastchild;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.BookGridViewAdapter;
import com.alrorex.eastchild.adapters.PopAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.ActivityBean;
import com.alrorex.eastchild.bean.ActivityListBean;
import com.alrorex.eastchild.bean.AgeListBean;
import com.alrorex.eastchild.bean.BabyInfoEntity;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.BookBean;
import com.alrorex.eastchild.bean.BookListBean;
import com.alrorex.eastchild.bean.ContentListBean;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class BookStoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	/**
	 * Set to the selected banner page by MyPageChangeListener.
	 */
	private int currentItem = 0;// 记录当前View的Item
	/**
	 * imageViews holds one prebuilt ImageView per banner page and is read directly by
	 * VpImgAdapter; dots holds the indicator dots, indexed by the same page position.
	 */
	private List<ImageView> imageViews, dots;

	private VpImgAdapter mAdsAdapter;

	/**
	 * Backing list shared with the grid adapter; it is changed in place and then the adapter is
	 * notified, so the instance must never be replaced.
	 */
	private ArrayList<BookBean> dataList;
	private BookGridViewAdapter adapter;
	private GridView gridview;
	private TextView head_title;
	private TextView read_book;
	private PullToRefreshScrollView mScrollView;
	private BitmapUtils bitmapUtils;
    private FinalBitmap fb;
	/**
	 * Next page to request: starts at 1, goes up by one after each non-empty page, and is reset to
	 * 1 by a pull from the top and by any filter change.
	 */
	private int pageIndex = 1;
	private TextView cate1, cate2, cate3;
	/**
	 * Entries shown in each popup: cate1Data is fixed in onCreate, while cate2Data and cate3Data
	 * are filled from the server.
	 */
	private ArrayList<BaseBean> cate1Data;
	private ArrayList<BaseBean> cate2Data;
	private ArrayList<BaseBean> cate3Data;
	private PopAdapter popAdapter1, popAdapter2, popAdapter3;
	/**
	 * Holds the most recently built popup; each showCate call replaces it, and an item click
	 * dismisses whichever one is current.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * ContentType and AgeStyle are sent with every book request; both start at 0.
	 */
	private int ContentType = 0;
	private int AgeStyle = 0;
	/**
	 * Sort choice (0, 1 or 2), which requestBooksList turns into the Price and IsRecommend
	 * parameters.
	 */
	private int orderId = 0;
	private ImageView photoSmall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store);
		bitmapUtils = new BitmapUtils(this);
		mDotLayout = (LinearLayout) findViewById(R.id.v_dot_root);
		read_book = (TextView) findViewById(R.id.read_book);
		head_title = (TextView) findViewById(R.id.title_name);
		photoSmall = (ImageView) findViewById(R.id.photo);
		cate1 = (TextView) findViewById(R.id.cate1);
		cate2 = (TextView) findViewById(R.id.cate2);
		cate3 = (TextView) findViewById(R.id.cate3);
		cate1.setOnClickListener(this);
		cate2.setOnClickListener(this);
		cate3.setOnClickListener(this);
		
		// The lists are created before the adapters, so each adapter wraps the same instance that
		// the callbacks later fill.
		cate1Data = new ArrayList<BaseBean>();
		cate2Data = new ArrayList<BaseBean>();
		cate3Data = new ArrayList<BaseBean>();
		popAdapter1 = new PopAdapter(BookStoreActivity.this, cate1Data);
		popAdapter2 = new PopAdapter(BookStoreActivity.this, cate2Data);
		popAdapter3 = new PopAdapter(BookStoreActivity.this, cate3Data);
		
		// The cateId values 0, 1 and 2 are the orderId values that requestBooksList maps. The
		// first entry is marked selected to match the initial orderId of 0.
		cate1Data.add(new BaseBean(0, "全部"));
		cate1Data.add(new BaseBean(1, "推荐"));
		cate1Data.add(new BaseBean(2, "最受欢迎"));
		cate1Data.get(0).selectFlag = true;
		head_title.setText("书城");
		read_book.setText("成长日记");
		read_book.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_return), null, null, null);
		read_book.setOnClickListener(this);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		fb = FinalBitmap.create(this);
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<ImageView>();
		dataList = new ArrayList<BookBean>();
		// The adapter receives the dataList reference, so the list must exist first.
		adapter = new BookGridViewAdapter(this, dataList);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		
		findViewById(R.id.shop_cart).setOnClickListener(this);
		findViewById(R.id.scan).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.vp);
		/** 设置适配器 **/
		mAdsAdapter = new VpImgAdapter();
		mViewPager.setAdapter(mAdsAdapter);

		// 绑定回调
		MyPageChangeListener myPageChangeListener = new MyPageChangeListener();
		mViewPager.setOnPageChangeListener(myPageChangeListener);

		// Asks the parent views not to intercept down, move and up events so that horizontal
		// swipes reach the pager inside the scroll view; returning false still lets the pager
		// handle the event itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			PointF downP = new PointF();
			PointF curP = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				if (act == MotionEvent.ACTION_DOWN
						|| act == MotionEvent.ACTION_MOVE
						|| act == MotionEvent.ACTION_UP) {
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if (downP.x == curP.x
							&& downP.y == curP.y) {

					}
				}
				return false;
			}
		});
		// Only the book-list callbacks close this dialog, on both success and failure; the banner
		// and filter requests leave it open.
		showProgressDialog("加载中...");
		requestAds();
		requestBooksList();
		
		// A pull from the top restarts at page 1 and replaces the grid. A pull from the bottom
		// sends the current pageIndex, which is already the next page, so its results are
		// appended.
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						switch (refreshView.getCurrentMode()) {
						case PULL_FROM_START:
							System.out.println("PULL_FROM_START");
							pageIndex = 1;
							requestBooksList();
							break;
						case PULL_FROM_END:
							System.out.println("PULL_FROM_END");
							requestBooksList();
							break;
						default:
							break;
						}
					}
				});
		
		// The avatar is loaded only when a user id is stored; otherwise the layout's default image
		// stays.
		if (Util.isNotEmpty(mainApp.getUserIdStr())) {
			bitmapUtils.display(photoSmall, mainApp.getPhoto());
    	}
		getContentTypeList();
		getAgeStyleList();
		
		 // Registered here and unregistered in onDestroy; the two calls must stay paired.
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("com.alrorex.eastchild.relogin");            //登录失效登录
	     registerReceiver(mBroadcastReceiver, filter);
	}
	
	/**
     * 接收广播
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {  
        	// Comparing the constant against the action means a null action simply gives false.
        	if("com.alrorex.eastchild.relogin".equals(intent.getAction())){  //登录失效登录
        		BookStoreActivity.this.finish();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mBroadcastReceiver);
    }

	/** 获取绘本筛选年龄 **/
	private void getAgeStyleList() {
		// Fetches the age filter entries. A failure or bad JSON is ignored, so cate3Data keeps its
		// old content, which is empty at first.
		Api2 api = new Api2(this, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				try {
					AgeListBean bean = new Gson().fromJson(response, AgeListBean.class);
					if (bean != null && bean.result == 1) {
						// Clearing and then refilling keeps the list instance that the popup
						// adapter wraps; no notify is needed because showCate3 builds a new
						// adapter each time it opens.
						cate3Data.clear();
						cate3Data.addAll(bean.contentAges);
						// The first entry's id is taken only when AgeStyle is negative; with the
						// initial 0, the value stays 0.
						if (AgeStyle < 0 && cate3Data.size() > 0) {
							AgeStyle = cate3Data.get(0).ContentTypeId;
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		api.getContentAgeStyleList();
	}

	/** 获取绘本内容分类 **/
	private void getContentTypeList() {
		// Fetches the content-type filter entries into cate2Data; errors are ignored in the same
		// way as for the age list.
		Api2 api = new Api2(this, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					ContentListBean bean = new Gson().fromJson(response, ContentListBean.class);
					if (bean != null && bean.result == 1) {
						cate2Data.clear();
						cate2Data.addAll(bean.contentTypes);
						// Only when ContentType is negative does the first entry become the
						// current selection and its text become the cate2 label.
						if (ContentType < 0 && cate2Data.size() > 0) {
							ContentType = cate2Data.get(0).ContentTypeId;
							cate2.setText(cate2Data.get(0).Text);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		
		api.getContentTypeList();
	}

	private void requestBooksList() {
		// Requests one page of books with the current filters. The reply replaces or extends
		// dataList depending on pageIndex.
		Api2 api2 = new Api2(this, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Ends the pull animation and closes the loading dialog before the error toast, so
				// the screen does not stay stuck in a loading state.
				mScrollView.onRefreshComplete();
				closeProgressDialog();
				showShortToast("接口异常，请稍后再试");
			}

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println("requestBooksList="+response);
				try {
					// Closed before parsing, so the dialog goes away even if parsing throws.
					closeProgressDialog();
					BookListBean bean = new Gson().fromJson(response, BookListBean.class);
					if (bean != null) {
						if (bean.result == 1) {
							if (bean.contents != null && bean.contents.size() > 0) {
								// Page 1 replaces the list and later pages append. For example,
								// page 1 returns 10 books, the list holds those 10 and pageIndex
								// becomes 2; a pull from the bottom then appends page 2 and
								// pageIndex becomes 3.
								if (pageIndex == 1)
									dataList.clear();
								dataList.addAll(bean.contents);
								pageIndex++;
							} else {
								// An empty page 1 clears the grid. An empty later page leaves both
								// the list and pageIndex unchanged, so the next pull from the
								// bottom asks for the same page again.
								if (pageIndex == 1) {
									dataList.clear();
									showShortToast("暂无数据");
								} else {
									showShortToast("加载完成");
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							// When result is not 1, the server message is shown and the list is
							// left untouched.
							showShortToast(bean.msg);
						}
					}
				} catch (Exception e) {
				}
				// Runs after the try block whatever the outcome of parsing, so the pull-to-refresh
				// indicator always stops on success.
				mScrollView.onRefreshComplete();
			}
		});
		// orderId 0 sends Price "0" and IsRecommend "0"; 1 sends "0" and "1"; 2 sends "2" and "0".
		// Any other value keeps the "0" and "0" defaults.
		String Price = "0";
		String IsRecommend = "0";
		if (orderId == 0) {
			//全部
			Price = "0";
			IsRecommend = "0";
		} else if (orderId == 1) {
			//推荐
			Price = "0";
			IsRecommend = "1";
		} else if (orderId == 2) {
			//最受欢迎
			Price = "2";
			IsRecommend = "0";
		}
		api2.getGetContentList(pageIndex, ContentType, AgeStyle, Price, IsRecommend);
	}
	
	private void requestAds() {
		// Rebuilds the banner from the activity list: one page ImageView and one indicator dot per
		// entry.
		Api2 api2 = new Api2(this, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {
					ActivityListBean bean = new Gson().fromJson(response, ActivityListBean.class);
					if (bean != null && bean.result == 1) {
						// Old pages and dot views are removed before the new ones are added.
						imageViews.clear();
						mDotLayout.removeAllViews();
						for (int i = 0; i < bean.activitys.size(); i++) {
							// Held final so that each page's click listener opens the details
							// screen for its own ActivityId.
							final ActivityBean bab = bean.activitys.get(i);
							ImageView imageView = new ImageView(BookStoreActivity.this);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(BookStoreActivity.this, ActivityDetailsActivity.class);
									intent.putExtra("id", bab.ActivityId);
									startActivity(intent);
								}
							});
							imageViews.add(imageView);
							
							fb.display(imageView, bab.PicUrl);
							imageView.setTag(i);
							ImageView dotItem = new ImageView(BookStoreActivity.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The first dot is highlighted to match page 0 and the listener's
							// starting oldPosition of 0.
							if (i == 0) {// 默认选中第一张图片
								dotItem.setBackgroundResource(R.drawable.dot_pre);
							} else {
								dotItem.setBackgroundResource(R.drawable.dot);
							}
							lp.setMargins(5, 0, 0, 0);
							dotItem.setLayoutParams(lp);
							mDotLayout.addView(dotItem);
							dots.add(dotItem);
						}
						// Makes the pager read getCount again and create the new pages.
						mAdsAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		});
		api2.getActivityList();
	}
	
	/** 排序 **/
	private void showCate1() {
		// Each call inflates a new list view and popup; nothing is reused between openings.
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_list, null);
		ListView listView = (ListView) mLinearLayout.findViewById(R.id.list);
		// Sets selectFlag from orderId so that a reopened popup marks the current choice.
		for (int i = 0; i < cate1Data.size(); i++) {
			if (orderId == cate1Data.get(i).cateId) {
				cate1Data.get(i).selectFlag = true;
			} else {
				cate1Data.get(i).selectFlag = false;
			}
		}
		popAdapter1 = new PopAdapter(BookStoreActivity.this, cate1Data);
		listView.setAdapter(popAdapter1);
		mPopupWindow = new PopupWindow(BookStoreActivity.this);
		// Setting a background drawable together with outside-touchable lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(mLinearLayout);
		mPopupWindow.showAsDropDown(findViewById(R.id.pop_lay));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On a tap, only the tapped entry is marked, its cateId becomes orderId, the label
				// is updated, the popup closes, and page 1 is requested with a loading dialog.
				for (int i = 0; i < cate1Data.size(); i++) {
					cate1Data.get(i).selectFlag = false;
				}
				cate1Data.get(position).selectFlag = true;
				orderId = cate1Data.get(position).cateId;
				popAdapter1.notifyDataSetChanged();
				cate1.setText(cate1Data.get(position).Text);
				mPopupWindow.dismiss();
				showProgressDialog("加载中...");
				pageIndex = 1;
				requestBooksList();
			}
		});

	}

	/** 内容分类 **/
	private void showCate2() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_list, null);
		ListView listView = (ListView) mLinearLayout.findViewById(R.id.list);
		// The current entry is found by comparing ContentTypeId with ContentType.
		for (int i = 0; i < cate2Data.size(); i++) {
			if (ContentType == cate2Data.get(i).ContentTypeId) {
				cate2Data.get(i).selectFlag = true;
			} else {
				cate2Data.get(i).selectFlag = false;
			}
		}
		popAdapter2 = new PopAdapter(BookStoreActivity.this, cate2Data);
		listView.setAdapter(popAdapter2);
		mPopupWindow = new PopupWindow(BookStoreActivity.this);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(mLinearLayout);
		mPopupWindow.showAsDropDown(findViewById(R.id.pop_lay));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same steps as the sort popup, except that no loading dialog is shown; the grid
				// changes when the reply arrives.
				for (int i = 0; i < cate2Data.size(); i++) {
					cate2Data.get(i).selectFlag = false;
				}
				cate2Data.get(position).selectFlag = true;
				ContentType = cate2Data.get(position).ContentTypeId;
				popAdapter2.notifyDataSetChanged();
				cate2.setText(cate2Data.get(position).Text);
				mPopupWindow.dismiss();
				pageIndex = 1;
				requestBooksList();
			}
		});

	}
	
	/** 年龄筛选 **/
	private void showCate3() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		LinearLayout mLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_list, null);
		ListView listView = (ListView) mLinearLayout.findViewById(R.id.list);
		for (int i = 0; i < cate3Data.size(); i++) {
			// The current entry is found by comparing ContentAgeId with AgeStyle.
			if (AgeStyle == cate3Data.get(i).ContentAgeId) {
				cate3Data.get(i).selectFlag = true;
			} else {
				cate3Data.get(i).selectFlag = false;
			}
		}
		popAdapter3 = new PopAdapter(BookStoreActivity.this, cate3Data);
		listView.setAdapter(popAdapter3);
		mPopupWindow = new PopupWindow(BookStoreActivity.this);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setContentView(mLinearLayout);
		mPopupWindow.showAsDropDown(findViewById(R.id.pop_lay));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped entry's ContentAgeId as AgeStyle, updates the label, and
				// reloads from page 1.
				for (int i = 0; i < cate3Data.size(); i++) {
					cate3Data.get(i).selectFlag = false;
				}
				cate3Data.get(position).selectFlag = true;
				AgeStyle = cate3Data.get(position).ContentAgeId;
				popAdapter3.notifyDataSetChanged();
				cate3.setText(cate3Data.get(position).Text);
				mPopupWindow.dismiss();
				pageIndex = 1;
				requestBooksList();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Cart and scan send a user without a stored id to login. The avatar opens login with
		// request code 6, so onActivityResult can refresh the avatar afterwards.
		switch (v.getId()) {
		case R.id.cate1:
			showCate1();
			break;
		case R.id.cate2:
			showCate2();
			break;
		case R.id.cate3:
			showCate3();
			break;
		case R.id.shop_cart:
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(BookStoreActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(BookStoreActivity.this, ShoppingCarListActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.photo:
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(BookStoreActivity.this, LoginActivity.class);
				startActivityForResult(intent,6);
			} else {
				Intent intent = new Intent(BookStoreActivity.this, MyCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.read_book:
			// The left header text, labelled as the growth diary, acts as a back button.
			onBackPressed();
			break;
		case R.id.scan:
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(BookStoreActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(BookStoreActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Request code 6 reloads the avatar if login has stored a user
		// id.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6:
				if (Util.isNotEmpty(mainApp.getUserIdStr())) {
					bitmapUtils.display(photoSmall, mainApp.getPhoto());
            	}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Calls GetBabyInfo only when a user id is stored.
	 */
	private void QueryBabyInfo() {
		if (Util.isNotEmpty(mainApp.getUserIdStr())) {
			GetBabyInfo();
    	}
	}
	
	private void GetBabyInfo() {
		// Fetches the user's info through Api1. The progress dialog opened in onStart is closed in
		// both onSuccess and onFailure.
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			public void onStart() {
				showProgressDialog("正在获取...");
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				System.out.println("获得宝宝信息--->"+response);
				closeProgressDialog();
				try {
					BabyInfoEntity bInfoEntity = new Gson().fromJson(response,BabyInfoEntity.class);
					if (bInfoEntity != null) {
						// The location is read only when user is non-null and result is 1. A null
						// user shows the server message instead.
						if (bInfoEntity.user != null) {
							if (bInfoEntity.result == 1) {
								String LocationStr = bInfoEntity.user.LocationStr;
								String parentLocation = bInfoEntity.user.ParentLoaction;
								System.out.println("[所在地区]----"+LocationStr);
								if (Util.isNotEmpty(LocationStr)) {
									// LocationStr is split on "-" and the first three parts are
									// read. A string with fewer parts throws an index exception,
									// which the catch below absorbs; only the province is passed
									// to the cart screen.
									String[] LocationStrName = LocationStr.split("-");
									String sStrNameP = LocationStrName[0];
									String locationCity = LocationStrName[1];
									String locationDistrict = LocationStrName[2];
									

									Intent intent = new Intent(BookStoreActivity.this,ShoppingCarListActivity.class);
									intent.putExtra("Province", sStrNameP);
									startActivity(intent);
								} else {
									// Builds a prompt whose confirm button opens BabyInfoActivity
									// with request code 1 and whose cancel button only dismisses
									// the prompt.
									new AlertDialog.Builder(BookStoreActivity.this).setTitle("提示").setMessage("请完善地址信息").setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													Intent intent = new Intent(BookStoreActivity.this,BabyInfoActivity.class);
													startActivityForResult(intent,1);
												}
									}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
								}
							}
						} else {
							showShortToast(bInfoEntity.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		api.GetUserInfo(mainApp.getUserIdStr());
	}
	
	// 头部广告栏的adapter
	private class VpImgAdapter extends PagerAdapter {
		/**
		 * Page count equals the number of prebuilt banner views, or 0 while the list is null.
		 */
		@Override
		public int getCount() {
			return imageViews != null ? imageViews.size() : 0;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved or restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Adds the prebuilt view for this position to the pager and returns that view as the page
		 * key, which isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Only detaches the view from the pager; it stays in imageViews and can be added again
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	// 头部广告的翻页监听事件
		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
			// Indicator
			private int oldPosition = 0;// 记录上一次的位置

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			/**
			 * Resets the previous dot, highlights the new one, and remembers the new position. For
			 * example, swiping from page 0 to page 1 sets dots[0] to dot, dots[1] to dot_pre, and
			 * oldPosition to 1. This relies on dot indexes matching page indexes.
			 */
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot);
				dots.get(position).setBackgroundResource(R.drawable.dot_pre);
				oldPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}

	/**
	 * Opens the detail screen for the tapped book, passing its ContentId, ContentTypeStr and
	 * TotalPrice.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(BookStoreActivity.this, ContentTypeDetailActivity.class);
		intent.putExtra("id", dataList.get(position).ContentId);
		intent.putExtra("name", dataList.get(position).ContentTypeStr);
		intent.putExtra("price", dataList.get(position).TotalPrice);
		startActivity(intent);
	}
}
