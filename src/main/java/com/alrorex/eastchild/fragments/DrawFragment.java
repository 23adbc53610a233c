/*
 * Shows one content item for the draw id held by TaskDetailActivity. onCreateView inflates
 * fragment_draw, binds its views and calls getDetail. getDetail asks Api2 for that item. On
 * success it parses the JSON with Gson and fills the image, title, price, author, number,
 * publisher and content type. Any result other than 1 shows the server message as a short toast.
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

public class DrawFragment extends BaseFragment{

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
		// Inflated without a parent; the fragment system attaches the returned view itself.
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
		
		// Must run after the views are bound, because the success callback writes straight into
		// them.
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
			try {
				SingleTaskDetailEntity bean=new Gson().fromJson(t, SingleTaskDetailEntity.class);
				if(bean!=null){
					// A result of 1 marks success; a null content then leaves the views untouched.
					if(bean.result==1){
						if(bean.content!=null){
							fb.display(img, bean.content.ImageUrl);
							name.setText(bean.content.Title);
							// Prefixes a yuan sign, so a TotalPrice of 25 shows as ￥25.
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
	// The cast requires the host activity to be a TaskDetailActivity, or it throws
	// ClassCastException.
	String id=((TaskDetailActivity)getActivity()).getDrawId();
	// An id that fails Util.isNotEmpty sends no request, so the views keep their layout defaults.
	if(Util.isNotEmpty(id)){
	api.getContentByIds(id);
	}	}

}
