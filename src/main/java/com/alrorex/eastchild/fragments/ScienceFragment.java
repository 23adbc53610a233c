/*
 * Shows one content item for the science id held by TaskDetailActivity, with a progress dialog
 * shown while it loads. onCreateView inflates fragment_draw, binds the views, opens the dialog and
 * calls getDetail. getDetail builds an Api2 with a callback and calls getContentByIds only for a
 * non-empty id. Failure closes the dialog and shows a fixed toast. Success closes the dialog,
 * parses the JSON with Gson and fills the views, or toasts the server message when result is not
 * 1.
 */
package com.alrorex.eastchild.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrorex.eastchild.BaseActivity;
import com.alrorex.eastchild.R;
import com.alrorex.eastchild.TaskDetailActivity;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.SingleTaskDetailEntity;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class ScienceFragment extends BaseFragment{

	private ImageView img;
	private VideoView video;
	private FinalBitmap fb;
	private TextView name;

	private TextView price;

	private TextView author;

	private TextView book_no;

	private TextView pub;

	private TextView des;

	private TextView descript;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout as the other tabs, so the same ids are bound.
		View view=inflater.inflate(R.layout.fragment_draw, null);
		fb=FinalBitmap.create(getActivity());
		img=(ImageView) view.findViewById(R.id.img);
		video=(VideoView) view.findViewById(R.id.video);
		name =(TextView) view.findViewById(R.id.name);

		price =(TextView) view.findViewById(R.id.price);

		author=(TextView) view.findViewById(R.id.author);

		book_no=(TextView) view.findViewById(R.id.book_no);

		pub=(TextView) view.findViewById(R.id.pub);

		des=(TextView) view.findViewById(R.id.des);
		
		descript=(TextView) view.findViewById(R.id.descript);
		((BaseActivity)getActivity()).showProgressDialog("加载中...");
		
		// The dialog shown just before this call is closed by the failure and success callbacks,
		// or at once when no request is sent.
		getDetail();
		
		return view;
	}
	

	private void getDetail() {
	// The callback runs later, when the request completes, and writes into the views bound in
	// onCreateView.
	Api2 api=new Api2(getActivity(),new AjaxCallBack<String>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A fragment that has left its screen has nothing to show it on.
			if (getActivity() == null)
				return;
			((BaseActivity)getActivity()).closeProgressDialog();
			((BaseActivity)getActivity()).showShortToast("接口异常");
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			try {
				
				((BaseActivity)getActivity()).closeProgressDialog();
				// The dialog is closed above before parsing, so it goes away even when parsing
				// throws and the catch drops the error.
				SingleTaskDetailEntity bean=new Gson().fromJson(t, SingleTaskDetailEntity.class);
				if(bean!=null){
					// Only result 1 fills the views, and only when content is non-null; any other
					// result toasts bean.msg.
					if(bean.result==1){
						if(bean.content!=null){
							fb.display(img, bean.content.ImageUrl);
							name.setText(bean.content.Title);
							// For example, a TotalPrice of 25 shows as ￥25.
							price.setText("￥"+bean.content.TotalPrice);
							author.setText("作者:"+bean.content.Author);
							book_no.setText("书号:"+bean.content.Number);
							pub.setText("出版:"+bean.content.Press);
							descript.setText(bean.content.ContentTypeStr);
						}
					}else{
						((BaseActivity)getActivity()).showShortToast(bean.msg);
					}
				}
			} catch (Exception e) {
			}
		}
	});
	// An id that fails Util.isNotEmpty sends no request, and the dialog closes here.
	String id=((TaskDetailActivity)getActivity()).getScienceId();
	if(Util.isNotEmpty(id)){
	api.getContentByIds(id);
	}else
		((BaseActivity)getActivity()).closeProgressDialog();
	}

}
