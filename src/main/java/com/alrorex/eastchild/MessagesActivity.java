package com.alrorex.eastchild;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.eastchild.adapters.NotesAdapter;
import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.NotesBean;
import com.alrorex.eastchild.bean.NoticeEntity;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 消息
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the logged-in user's notes in pages of pageSize (10), marks the loaded notes as read,
	 * and can delete them all.
	 */
	private TextView head_title;
	private ImageView bar_icon;
	private LinearLayout btn_return, teambuy_share;
	private TextView text_btn;

	private ListView mListView;
	private NotesAdapter mAdapter = null;
	private ArrayList<NotesBean> mMessageList = new ArrayList<NotesBean>();
	private int mTotalSize = 0;
	/**
	 * Starts at 1 and advances by one after each successful load that reports records.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.message);

		// Without a user id the activity goes to login and returns before any view setup, so no
		// request is sent without an id.
		if (Util.isEmpty(mainApp.getUserIdStr())) {
			Intent intent = new Intent(MessagesActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		head_title = (TextView) this.findViewById(R.id.head_title);
		bar_icon = (ImageView) this.findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) this.findViewById(R.id.btn_return);
		head_title.setText("消息");
		setRightTextView(View.VISIBLE);

		mListView = (ListView) findViewById(R.id.messagelist);
		mAdapter = new NotesAdapter(this, mMessageList);
		mListView.setAdapter(mAdapter);

		initData();
	}

	@Override
	public void setRightTextView(int visable) {
		super.setRightTextView(visable);
		teambuy_share = (LinearLayout) this.findViewById(R.id.teambuy_share);
		text_btn = (TextView) this.findViewById(R.id.text_btn);
		text_btn.setText("清空");
		text_btn.setTextColor(Color.BLACK);

		findViewById(R.id.teambuy_share).setOnClickListener(this);
		findViewById(R.id.text_btn).setOnClickListener(this);
		btn_return.setOnClickListener(this);
	}

	private void initData() {
		GetNoteList(pageIndex);
	}

	/**
	 * 消息状态改变为已读
	 */
	private void ChangeReadStatus(String ids) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("消息状态改变已读--->" + t);
				closeProgressDialog();
				try {
					BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {
							// Marking notes read changes nothing in the local list. This only
							// refreshes the view.
							mAdapter.notifyDataSetChanged();
						} else {
							showShortToast(baseBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		api.SetAlreadyReadNoteStatus(Integer.valueOf(mainApp.getUserIdStr()),
				 ids);
	}

	/**
	 * 获取消息列表
	 */
	private void GetNoteList(final int pageNum) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("正在获取...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("消息GetNoteList--->" + t);
				closeProgressDialog();
				try {
					NoticeEntity nEntity = new Gson().fromJson(t,
							NoticeEntity.class);
					if (nEntity != null) {
						if (nEntity.result == 1) {
							mTotalSize = nEntity.recordCount;
							// A recordCount of 0 hides the clear button and leaves the list as it
							// is.
							if (mTotalSize != 0) {
								text_btn.setVisibility(View.VISIBLE);
								// Page 1 replaces the list, and later pages append to it.
								if(pageNum==1){
									mMessageList.clear();
								}
								mMessageList.addAll(nEntity.notes);
								pageIndex++;
								mAdapter.notifyDataSetChanged();
								// Sends every loaded note to be marked read, not just the newest
								// page.
								changeNotesStatus(mMessageList);
							} else {
								showShortToast("目前没有消息!");
								text_btn.setVisibility(View.INVISIBLE);
							}
						} else {
							showShortToast(nEntity.msg);
						}
					}
				} catch (Exception e) {
				}
			}
			
		});
		api.GetNoteList(Integer.valueOf(mainApp.getUserIdStr()),
				pageIndex, pageSize, 0);
	}
	/**
	 * Joins the NoteIds with commas and drops the trailing comma, so ids 5 and 8 become "5,8". The
	 * list must not be empty: with no ids the end index is -1 and substring throws.
	 */
	protected void changeNotesStatus(ArrayList<NotesBean> mList) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < mList.size(); i++) {
			NotesBean notesBean = mList.get(i);
			String id = String.valueOf(notesBean.NoteId);
			ids.append(id).append(",");
		}
		ChangeReadStatus(ids.toString().substring(0,
				ids.toString().length() - 1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.teambuy_share:
		case R.id.text_btn:
			// 清空所有消息
			showClearDialog();
			break;
		}
	}

	private void showClearDialog() {
		// The dialog opens only when notes are loaded, which also keeps the id string below
		// non-empty.
		if (mMessageList.size() > 0)
			new AlertDialog.Builder(this).setTitle("清空").setMessage("您确定清空所有消息吗？")
					.setPositiveButton("全部清空", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder ids = new StringBuilder();
							for (int i = 0; i < mMessageList.size(); i++) {
								NotesBean notesBean = mMessageList.get(i);
								String id = String.valueOf(notesBean.NoteId);
								ids.append(id).append(",");
							}
							DeleteNotesByIds(ids.toString().substring(0,
									ids.toString().length() - 1));
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).show();

	}

	/**
	 * 删除消息
	 */
	private void DeleteNotesByIds(String ids) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("加载中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("清空消息--->" + t);
				closeProgressDialog();
				try {
					BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {
							// Clears the local list only after the server confirms with result 1.
							// On failure the notes stay visible.
							mMessageList.clear();
							text_btn.setVisibility(View.INVISIBLE);
							mAdapter.notifyDataSetChanged();
						} else {
							showShortToast(baseBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});

		api.ClearNoteList(Integer.valueOf(mainApp.getUserIdStr()),
				 ids);
	}
}
