/*
 * Base screen for the app's activities, giving each one a title-less window, a handle on the
 * EastChildApplication instance and shared helpers. The helpers cover the header bar, a single
 * reusable progress dialog and toasts. Subclasses call super.onCreate before setContentView, the
 * order requestWindowFeature needs. The header helpers look up fixed view ids and do nothing when
 * a layout lacks them.
 */
package com.alrorex.eastchild;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {
    /**
     * Cast of getApplication(), set in onCreate and null before it runs.
     */
    public EastChildApplication mainApp;
	public ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before any content view is set, which holds because subclasses call
		// super.onCreate ahead of their own setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainApp = (EastChildApplication) this.getApplication();

	}

    /**
     * A layout without head_title makes the cast or setText throw, and the catch turns that into a
     * no-op.
     */
    public void  setHeadTitle(String title){
        try {
			 ((TextView)findViewById(R.id.head_title)).setText(title);
			 
		} catch (Exception e) {
		}
       
    }
    
    public void  setHeadTitle(int resId){
    	try {
    		((TextView)findViewById(R.id.head_title)).setText(resId);
    		
    	} catch (Exception e) {
    	}
    	
    }

    /**
     * Shows the image button and its teambuy_share container with the given visibility and hides
     * the text button, so only the image control shows.
     */
    public void  setRightImg(int resorceId,int visable){
    	try {
    		ImageView img = (ImageView)findViewById(R.id.pic_head_right) ;
    		img.setImageResource(resorceId);
    		img.setVisibility(visable);
    		findViewById(R.id.teambuy_share).setVisibility(visable);
    		findViewById(R.id.text_btn).setVisibility(View.GONE);
    	} catch (Exception e) {
    	}
    	
    }
    /**
     * Mirror of the image variant: sets and shows the text button and hides the image.
     */
    public void  setRightImg(String btnName,int visable){
    	try {
    		TextView img = (TextView)findViewById(R.id.text_btn) ;
    		img.setText(btnName);
    		img.setVisibility(visable);
    		findViewById(R.id.teambuy_share).setVisibility(visable);
    		findViewById(R.id.pic_head_right).setVisibility(View.GONE);
    	} catch (Exception e) {
    	}
    	
    }

    /**
     * Both controls are forced visible; visable applies only to their teambuy_share container.
     */
    public void  setRightImgAndText(String btnName,int resorceId,int visable){
    	try {
    		TextView img = (TextView)findViewById(R.id.text_btn) ;
    		img.setText(btnName);
    		ImageView image = (ImageView)findViewById(R.id.pic_head_right) ;
    		image.setImageResource(resorceId);
    		findViewById(R.id.teambuy_share).setVisibility(visable);
    		findViewById(R.id.pic_head_right).setVisibility(View.VISIBLE);
    		findViewById(R.id.text_btn).setVisibility(View.VISIBLE);
    	} catch (Exception e) {
    	}
    	
    }

    public void  setRightEditText(int visable){
    	try {
    		findViewById(R.id.teambuy_share).setVisibility(visable);
    		findViewById(R.id.head_edit).setVisibility(View.VISIBLE);
    	} catch (Exception e) {
    	}
    	
    }
    
    public void  setRightTextView(int visable){
    	try {
    		findViewById(R.id.teambuy_share).setVisibility(visable);
    		findViewById(R.id.text_btn).setVisibility(View.VISIBLE);
    	} catch (Exception e) {
    	}
    	
    }

	/**
	 * One dialog is kept per activity; a second call cancels the current one and shows it again
	 * with the new message. setCancelable(true) lets the back key close it.
	 */
	public void showProgressDialog(String msg) {
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
		} else {
			mProgressDialog.cancel();
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * The isShowing check lets every callback path call this, including when no dialog was ever
	 * created.
	 */
	public void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
		
	public void showShortToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}
	
	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}
	
	public void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
}
