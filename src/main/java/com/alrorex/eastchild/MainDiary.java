/*
 * Shows a user's diary tasks in a pull-to-refresh list under a profile header, loading pages from
 * Api1.GetTaskList into mdiaryList, which DiaryAdapter renders. onCreate builds the header and
 * adapter, then initData picks a path from the stored user id and nickname: a signed-out header
 * with six placeholder rows, a BabyInfoActivity step when the nickname is missing, or a signed-in
 * header followed by page 1. Pulling down reloads from page 1, and pulling up asks for the page
 * held in pageIndex, which each successful load advances. A relogin broadcast rebuilds the header
 * for the current sign-in state or closes the screen.
 */
package com.alrorex.eastchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.DiaryAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.TaskBean;
import com.alrorex.eastchild.bean.TaskEntity;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MainDiary extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView head_title;
	private PullToRefreshListView diaryList;
	private DiaryAdapter adapter=null;
	/**
	 * Handed to DiaryAdapter at creation and never replaced: it is only cleared or filled in
	 * place, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TaskBean> mdiaryList=new ArrayList<TaskBean>();
	/**
	 * Next page to request, starting at 1; a successful load of page n sets it to n+1, and
	 * pull-down and logOnUI reset it to 1.
	 */
	private int pageIndex=1;
	/**
	 * Rows asked for per request, sent with every GetTaskList call.
	 */
	private int pageSize=10;
	private View headerView;
	private ImageView userHeadImg;
	private TextView info01,info02;
	private ImageView userHeadSmallImg;
	private BitmapUtils bitmapUtils;
	private RelativeLayout start_info_rl;
	private TextView starnumber_tv;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_diary);
		bitmapUtils=new BitmapUtils(MainDiary.this);
		head_title=(TextView)findViewById(R.id.title_name);
		head_title.setText("成长日记");
		userHeadSmallImg=(ImageView)findViewById(R.id.photo);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.scan).setOnClickListener(this);
		findViewById(R.id.read_book).setOnClickListener(this);
		diaryList=(PullToRefreshListView)findViewById(R.id.diarylist);
		// BOTH turns on pull-down (reload from page 1) and pull-up (next page), handled by the
		// listener below.
		diaryList.setMode(PullToRefreshBase.Mode.BOTH);
		initHeadView();
		adapter=new DiaryAdapter(MainDiary.this, mdiaryList);
		diaryList.setAdapter(adapter);
		diaryList.setOnItemClickListener(this);
		diaryList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// With no signed-in user there is nothing to load, so the handler ends the refresh
				// indicator after 200 ms and the API is not called.
				if (Util.isEmpty(mainApp.getUserIdStr())) {
					handler.sendEmptyMessageDelayed(1, 200);
				}else{
					pageIndex = 1;
					GetTaskList(pageIndex);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (Util.isEmpty(mainApp.getUserIdStr())) {
					handler.sendEmptyMessageDelayed(1, 200);
				}else{
					// Asks for the page after the last one loaded; for example, after pages 1 and
					// 2 succeed, pageIndex is 3.
					GetTaskList(pageIndex);
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		// Matches the action checked in mBroadcastReceiver; the receiver is registered here and
		// unregistered in onDestroy.
		filter.addAction("com.alrorex.eastchild.relogin");
		registerReceiver(mBroadcastReceiver, filter);
		// Runs last because each of its branches writes into the header views or the adapter's
		// list set up above.
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the message service that logOnUI may have started.
		Intent intent = new Intent(this, MessageService.class);
		stopService(intent);
		unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Inflates the profile header, sets both the header photo and the small title-bar photo from
	 * the stored photo path or the default drawable, and adds the header as a non-selectable row.
	 * onCreate calls it after userHeadSmallImg and diaryList are found and before setAdapter, the
	 * order older ListView versions require for addHeaderView.
	 */
	private void initHeadView(){
		headerView=LayoutInflater.from(MainDiary.this).inflate(R.layout.diary_head_view, null);
		headerView.findViewById(R.id.photo_ol).setOnClickListener(this);
		userHeadImg=(ImageView)headerView.findViewById(R.id.photo_in);
		if (Util.isNotEmpty(mainApp.getPhoto())) {
			bitmapUtils.display(userHeadImg,mainApp.getPhoto());
			bitmapUtils.display(userHeadSmallImg,mainApp.getPhoto());
		}else{
			userHeadImg.setImageResource(R.drawable.photo_b);
			userHeadSmallImg.setImageResource(R.drawable.photo_b);
		}
		info01=(TextView)headerView.findViewById(R.id.info01);
		info02=(TextView)headerView.findViewById(R.id.info02);
		start_info_rl=(RelativeLayout)headerView.findViewById(R.id.start_info_rl);
		starnumber_tv=(TextView)headerView.findViewById(R.id.starnumber_tv);
		ListView listView = diaryList.getRefreshableView();
		listView.addHeaderView(headerView,null,false);
	}
	
	/**
	 * Chooses the start state. With no user id, the signed-out view is shown. With no nickname,
	 * BabyInfoActivity opens with request code 7, and its OK result is handled in
	 * onActivityResult. Otherwise the signed-in view loads page 1.
	 */
	private void initData(){
		if (Util.isEmpty(mainApp.getUserIdStr())) {
			logOutUI();
		}else{
			if (Util.isEmpty(mainApp.getNickName())) {
				Intent intent=new Intent(MainDiary.this,BabyInfoActivity.class);
				startActivityForResult(intent, 7);
			}else{
				logOnUI();
			}
		}
	}
	
	private void logOnUI(){
		// The message service starts only when the stored message status equals the string "1".
		if ("1".equals(mainApp.getMesStatus())) {
			Intent intent1 = new Intent(MainDiary.this,MessageService.class);
			startService(intent1);
		}
		if (Util.isNotEmpty(mainApp.getPhoto())) {
			bitmapUtils.display(userHeadImg,mainApp.getPhoto());
			bitmapUtils.display(userHeadSmallImg,mainApp.getPhoto());
		}else{
			userHeadImg.setImageResource(R.drawable.photo_b);
			userHeadSmallImg.setImageResource(R.drawable.photo_b);
		}
		info01.setText(mainApp.getNickName());
		info02.setVisibility(View.GONE);
		start_info_rl.setVisibility(View.VISIBLE);
		starnumber_tv.setText("X2");
		pageIndex=1;
		GetTaskList(pageIndex);
	}
	
	/**
	 * Resets the header to the login prompt, hides the star row and replaces the list contents
	 * with placeholder rows.
	 */
	private void logOutUI(){
		userHeadImg.setImageResource(R.drawable.photo_b);
		userHeadSmallImg.setImageResource(R.drawable.photo_b);
		info01.setText("<点击头像登录");
		info02.setVisibility(View.VISIBLE);
		start_info_rl.setVisibility(View.GONE);
		starnumber_tv.setText("X0");
		getFakeData();
	}
	
	private void getFakeData(){
		mdiaryList.clear();
		// Six placeholder beans flagged isFake; onItemClick ignores taps on them, and a later
		// page-1 load clears them.
		for (int i=0;i<6;i++){
			TaskBean bean=new TaskBean();
			bean.isFake=true;
			mdiaryList.add(bean);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads one page of tasks. pageNum decides whether the list is replaced (1) or appended to,
	 * and it sets pageIndex to pageNum+1 on success. The request itself sends the field pageIndex,
	 * which holds the same value as pageNum at every call site here.
	 */
	private void GetTaskList(final int pageNum) {
		Api1 api=new Api1(this,new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
				// Ending the refresh here as well lets the list be pulled again after a failed
				// request.
				diaryList.onRefreshComplete();
			}

			@Override
			public void onStart() {
				showProgressDialog("正在获取...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				 System.out.println("GetTaskList--->"+t);
				 closeProgressDialog();
				 try {
					 Gson gson = new Gson();
					 TaskEntity taskEntity = gson.fromJson(t,
							 TaskEntity.class);
					 if (taskEntity != null) {
						if (taskEntity.result==1) {
							// Page 1 replaces the list, dropping placeholders or older rows; later
							// pages are appended.
							if (pageNum == 1) {
								mdiaryList.clear();
							 }
							mdiaryList.addAll(taskEntity.tasks);
							// For example, loading page 2 leaves pageIndex at 3 for the next
							// pull-up. A result other than 1 leaves it unchanged, so the same page
							// is asked for again.
							pageIndex=pageNum+1;
							adapter.notifyDataSetChanged();
						}else{
							// An unsuccessful first page shows a no-data toast; later pages show
							// the server's message.
							if (pageNum==1) {
								showShortToast("暂无数据");
							}else{
								showShortToast(taskEntity.msg);
							}
						}
					}
				 }catch (Exception e) {
				 }
				 // Runs after the try block whatever the parse outcome, so the indicator stops
				 // even when parsing throws.
				 diaryList.onRefreshComplete();
			}
		});
		api.GetTaskList(Integer.valueOf(mainApp.getUserIdStr()), pageIndex, pageSize, 0);
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.photo_ol://个人头像点击
			// Signed-out users go to LoginActivity with request code 6, whose OK result reruns
			// initData. Signed-in users open BabyInfoActivity marked as coming from MainDiary.
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				intent = new Intent(MainDiary. this,
						LoginActivity.class);
				startActivityForResult(intent,6);
			}else{
				intent=new Intent(MainDiary.this,BabyInfoActivity.class);
				intent.putExtra("From", "MainDiary");
				startActivity(intent);
			}
			break;
		case R.id.photo://点击阅读界面头像
			intent=new Intent(MainDiary.this,MyCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.read_book://阅读书城
			intent=new Intent(MainDiary.this,BookStoreActivity.class);
			startActivity(intent);
			break;
		case R.id.scan://扫一扫
			// Scanning needs a user id. This login is started without a request code, so
			// onActivityResult does not rerun initData for it.
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				intent = new Intent(MainDiary. this,
						LoginActivity.class);
				startActivity(intent);
			}else{
				intent=new Intent(MainDiary.this,CaptureActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position counts the list's header rows; subtracting 2, for headerView and the
		// pull-to-refresh header, maps the first task row at position 2 to index 0.
		TaskBean tbBean = mdiaryList.get(position-2);
		if (tbBean==null||tbBean.isFake) {
			return;
		}
		Intent intent = new Intent(MainDiary.this,TaskDetailActivity.class);
		intent.putExtra("bean", mdiaryList.get(position-2));
		startActivity(intent);
	}
	
	/**
	 * Message 1 only ends the refresh indicator; the pull callbacks post it with a delay when no
	 * user is signed in.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				diaryList.onRefreshComplete();
				break;
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving the screen unchanged.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {

			case 6:
				initData();
				break;
			// Back from BabyInfoActivity with a nickname set. The header is filled as logOnUI
			// does, but the message service is not started and pageIndex is used as it stands,
			// without a reset.
			case 7:
				showProgressDialog("加载中...");
				info01.setText(mainApp.getNickName());
				info02.setVisibility(View.GONE);
				start_info_rl.setVisibility(View.VISIBLE);
				starnumber_tv.setText("X2");
				GetTaskList(pageIndex);
				break;
			default:
				break;
			}
		}
	}
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other actions are ignored. A "refresh" extra rebuilds the screen for the current
			// sign-in state, any other non-empty extra does nothing, and a missing or empty extra
			// closes the activity.
			if ("com.alrorex.eastchild.relogin".equals(intent.getAction())) {

				String opera = intent.getStringExtra("opera");
				if (Util.isNotEmpty(opera)) {
					if ("refresh".equals(opera)) {
						if(Util.isNotEmpty(mainApp.getUserIdStr())){
							logOnUI();
						}else{
							logOutUI();
						}
					}
				} else {
					finish();
				}
			}
		}
	};
}
