/*
 * Shows one content item for the hand id held by TaskDetailActivity, reusing the draw layout.
 * onCreateView binds the views and then calls getDetail, which sends the request through Api2 only
 * when the id is non-empty. The success callback parses the reply with Gson and fills the views
 * when result is 1 and content is present. Otherwise it toasts the server message. Failures are
 * passed to the base callback with nothing shown to the user.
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

public class HandFragment extends BaseFragment{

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
		// Reuses the fragment_draw layout, so the same view ids are bound as in DrawFragment.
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
		// Runs after binding so that the callback finds every view already set.
		getDetail();
		
		return view;
	}
	

	private void getDetail() {
	Api2 api=new Api2(getActivity(),new AjaxCallBack<String>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The parse and all view updates share one try block, so malformed JSON or an
			// exception partway through silently stops the remaining updates.
			try {
				SingleTaskDetailEntity bean=new Gson().fromJson(t, SingleTaskDetailEntity.class);
				if(bean!=null){
					if(bean.result==1){
						if(bean.content!=null){
							// FinalBitmap loads the image at ImageUrl into img.
							fb.display(img, bean.content.ImageUrl);
							name.setText(bean.content.Title);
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
	// The cast requires the host to be a TaskDetailActivity; an id that fails Util.isNotEmpty
	// sends no request.
	String id=((TaskDetailActivity)getActivity()).getHandId();
	if(Util.isNotEmpty(id)){
	api.getContentByIds(id);
	}	}

}
