/*
 * Base fragment that caches the application object when created and offers helpers for a shared
 * header layout in a given root view. The helpers set a title and show a right-hand control that
 * is either an image or a text button, hiding the other one.
 */
package com.alrorex.eastchild.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrorex.eastchild.EastChildApplication;
import com.alrorex.eastchild.R;

public class BaseFragment extends Fragment{
	public EastChildApplication mainApp;
	public static final String  STATUS_DRAW="1";
	public static final String STATUS_SCIENCE="2";
	public static final String STATUS_HAND="3";
	/**
	 * Defaults to STATUS_DRAW.
	 */
	protected String currentStatus=STATUS_DRAW;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the fragment to be attached, since getActivity() is dereferenced here.
		mainApp=(EastChildApplication) getActivity().getApplication();
	}
	
	public void setHeadTitle(View rootView,String title){
		// Any exception, for example when the root has no head_title view, is caught and ignored,
		// so the header stays as it was.
		try {
			TextView mTitleText=(TextView) rootView.findViewById(R.id.head_title);
			mTitleText.setText(title);
		} catch (Exception e) {
		}
	}
	public void setHeadTitle(View rootView,int rId){
		try {
			TextView mTitleText=(TextView) rootView.findViewById(R.id.head_title);
			mTitleText.setText(rId);
		} catch (Exception e) {
		}
	}
	/**
	 * Applies the same visibility value to the image and to teambuy_share, and always hides the
	 * text button; the String overload does the reverse.
	 */
	public void setRightImg(View rootView,int resorceId,int visable){
		try {
			ImageView mRight = (ImageView) rootView.findViewById(R.id.pic_head_right);
			mRight.setImageResource(resorceId);
			mRight.setVisibility(visable);
			rootView.findViewById(R.id.teambuy_share).setVisibility(visable);
			rootView.findViewById(R.id.text_btn).setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	public void setRightImg(View rootView,String btn_name,int visable){
		try {
			TextView mText=(TextView) rootView.findViewById(R.id.text_btn);
			mText.setText(btn_name);
			mText.setVisibility(visable);
			 
			rootView.findViewById(R.id.teambuy_share).setVisibility(visable);
			rootView.findViewById(R.id.pic_head_right).setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
}
