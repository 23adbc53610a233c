/*
 * Runs the settings screen, whose layout switches between a logged-in and a logged-out state
 * chosen by whether mainApp.getUserIdStr() is non-empty. The push switch saves its state to the
 * server through Api1 and starts or stops MessageService once the server confirms. The screen
 * shows the external cache size and can clear it, using a delayed Handler message to refresh the
 * shown size. Logout sends a relogin broadcast that this screen's own receiver also handles. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.alrorex.eastchild;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.utils.FileUtils;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @description:设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_login_left;
	private TextView head_title;
	private TextView head_edit;
	private Button exit_btn;
	private TextView update_tv;
	private ToggleButton slipswitch;
	private LinearLayout btn_return;
	private LinearLayout teambuy_share;
	private FinalBitmap fb;
	private boolean relogFlag;
	private ImageView bar_icon;
	private TextView baby_login;
	private TextView babyinfo;
	private TextView firs_reginfo;
	private TextView regist_login;
	private TextView tv_login;
	private RelativeLayout childinfo_rl;
	private RelativeLayout login_rl;
	private TextView tvCacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		
		fb = FinalBitmap.create(SetActivity.this);
		head_title = (TextView)findViewById(R.id.head_title);
		bar_icon = (ImageView)findViewById(R.id.bar_icon);
		btn_return = (LinearLayout)findViewById(R.id.btn_return);
		head_title.setText("设置");

		exit_btn = (Button)findViewById(R.id.btn_logout);
		update_tv = (TextView)findViewById(R.id.tv_version_update);
		login_rl = (RelativeLayout)findViewById(R.id.rl_login);
		slipswitch = (ToggleButton)findViewById(R.id.btn_slipswitch);
		babyinfo = (TextView)findViewById(R.id.set_babyinfo);
		baby_login = (TextView)findViewById(R.id.set_baby_login);
		firs_reginfo = (TextView)findViewById(R.id.set_firs_regist);
		regist_login = (TextView)findViewById(R.id.firs_regist_login);
		tv_login = (TextView)findViewById(R.id.tv_login);
		iv_login_left = (ImageView)findViewById(R.id.iv_login_left);
		childinfo_rl = (RelativeLayout)findViewById(R.id.rl_childinfo);
		tvCacheSize = (TextView)findViewById(R.id.tvCacheSize);
		
		// The switch is set before its listener is attached below, so restoring the saved state
		// here does not call SaveIsPost; a stored status of "1" means push is on.
		if("1".equals(mainApp.getMesStatus())){
			slipswitch.setChecked(true);
		}else{
			slipswitch.setChecked(false);
		}

		// A non-empty getUserIdStr is the logged-in test used throughout this screen.
		if (Util.isNotEmpty(mainApp.getUserIdStr())) {	
            initUIForLogon();
		}else{ //需要登录才可使用个人设置功能		
			initUIForLogout();
		}

		exit_btn.setOnClickListener(this);
		findViewById(R.id.tv_version_update).setOnClickListener(this);
		findViewById(R.id.rl_login).setOnClickListener(this);
		findViewById(R.id.rl_childinfo).setOnClickListener(this);
		findViewById(R.id.rl_cache).setOnClickListener(this);
		btn_return.setOnClickListener(this);
		
		// Each user toggle calls SaveIsPost with 1 or 0; the stored status changes only after the
		// server confirms.
		slipswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
				{   
					System.out.println("推送---打开>");
					SaveIsPost(1);//打开

				}
				else
				{
					System.out.println("推送---关闭>");
					SaveIsPost(0);//关闭
				}
			}

		});
		//显示缓存大小
		long tempSize = FileUtils.getDirSize(Util.getExternalCacheDir(SetActivity.this));
		String cacheSize= FileUtils.formatFileSize(tempSize); 
		// kb comes from integer division before widening, so in effect any size under 204,800
		// bytes shows 0.00: 150,000 bytes gives kb 146 and shows 0.00, while 300,000 bytes gives
		// kb 292 and shows the formatted size.
		double kb = tempSize/1024;
		if(tempSize < 1024 * 1024&&kb<200 ){
			 tvCacheSize.setText("0.00");
		}else{
			tvCacheSize.setText(cacheSize);
		}
		// Listens for the relogin action, which this screen also sends on logout.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alrorex.eastchild.relogin");
		registerReceiver(mBroadcastReceiver, filter);// 注册的接收器

	}

	/**
	 * 保存推送开关状态
	 * @param type
	 */
	private void SaveIsPost(final int type) {
		// Without a logged-in user no request is made and the login screen opens instead.
		if (Util.isEmpty(mainApp.getUserIdStr())) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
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
				System.out.println("是否推送--->" + t);
				closeProgressDialog();
				try {
					BaseBean baseBean = new Gson().fromJson(t,
							BaseBean.class);
					if (baseBean != null) {
						// Only on result 1 is type saved as "1" or "0", the same string onCreate
						// compares against, and MessageService started for 1 or stopped for 0.
						if (baseBean.result == 1) {
							 mainApp.setMesStatus(type+"");
							 if(type==1){
								 Intent intent =new Intent(SetActivity.this,MessageService.class);
								 startService(intent);
							 }else{
								 Intent intent =new Intent(SetActivity.this,MessageService.class);
								 stopService(intent);
							 }
						}else{
							showShortToast(baseBean.msg);	
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// The user id string is converted with Integer.valueOf for the API, so it has to be
		// numeric.
		api.SaveIsPost(Integer.valueOf(mainApp.getUserIdStr()), type);		
	}
	
	/**
	 * 显示公用的编辑按钮
	 */
	@Override
	public void setRightEditText(int visable) {
		super.setRightEditText(visable);
		// The views are looked up each time this is called and their clicks routed to onClick,
		// where no case matches their ids, so they fall to default.
		teambuy_share = (LinearLayout) findViewById(R.id.teambuy_share);
		head_edit = (TextView)findViewById(R.id.head_edit);
		findViewById(R.id.head_edit).setOnClickListener(this);
		findViewById(R.id.teambuy_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_return://返回
			onBackPressed();
			break;
		case R.id.rl_childinfo://宝贝信息
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(SetActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent(SetActivity.this,
						BabyInfoActivity.class);
				intent.putExtra("From", "SetActivity");
				startActivity(intent);
			}
    		break;		
		case R.id.rl_login:
			//修改密码
			if (Util.isEmpty(mainApp.getUserIdStr())) {
				Intent intent = new Intent(SetActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent(SetActivity.this,
						ModifyPwdActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_version_update:
			showShortToast("检测更新");
			break;
		case R.id.rl_cache:
			showProgressDialog("清理缓存中...");
			// Files are deleted synchronously on this thread; message 2 then keeps the progress
			// dialog up for two seconds before the handler measures and shows the new size.
			FileUtils.clearFileWithPath(Util.getExternalCacheDir(SetActivity.this).getAbsolutePath());
			//清除缓存
			handler.sendEmptyMessageDelayed(2, 2000);
		break;	
		case R.id.btn_logout:
			//退出登录
			if (Util.isNotEmpty(mainApp.getUserIdStr())) {	
				AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("确定退出本次登录吗？")
                .setCancelable(true)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             relogFlag = true;
                             // After the user bean is cleared, the refresh broadcast makes each
                             // receiver, this screen's own included, re-check getUserIdStr and
                             // pick a layout; initUIForLogout is also called directly here.
                             mainApp.setUserBean(null);
                             //退出登录,刷新界面
                             Intent in = new Intent();
    						 in.putExtra("opera", "refresh");
 							 in.setAction("com.alrorex.eastchild.relogin");
 							 SetActivity.this.sendBroadcast(in);// 发送刷新广播
              				
 							 initUIForLogout();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
         
				dialog.show();
				}else{ //需要登录才可使用个人设置功能		
					if (Util.isEmpty(mainApp.getUserIdStr())) {

						Intent intent = new Intent(SetActivity.this,
								LoginActivity.class);
			     
			       		startActivityForResult(intent, 6);
					}
				}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return for request 6 picks the layout again; a login that returns any
		// other result code leaves the screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6:
				if (Util.isNotEmpty(mainApp.getUserIdStr())) {	
		            initUIForLogon();
				}else{
					initUIForLogout();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 *接收广播，重新登录，刷新页面
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// An opera extra of "refresh" picks the logged-in or logged-out layout again; a
			// missing or empty extra closes the screen; any other value is ignored.
			if("com.alrorex.eastchild.relogin".equals(intent.getAction())){
				String opera = intent.getStringExtra("opera");
				if(Util.isNotEmpty(opera)){
					if ("refresh".equals(opera)) {
						if (Util.isNotEmpty(mainApp.getUserIdStr())) {
							initUIForLogon();
						}else{
							initUIForLogout();
						}
					}
					
				}else{
					finish();
				}
			}
		}
	};
	
	
	/**
	 * 初始化UI
	 */
	private void initUIForLogon(){
			// Hides the four prompt TextViews and relabels the login row and the bottom button for
			// a logged-in user; the three findViewById calls act on views already held in fields.
			babyinfo.setVisibility(View.INVISIBLE);
			baby_login.setVisibility(View.INVISIBLE);
			firs_reginfo.setVisibility(View.INVISIBLE);
			regist_login.setVisibility(View.INVISIBLE);
			exit_btn.setText("退出登录");
			iv_login_left.setImageResource(R.drawable.change_pwd_icon);
			tv_login.setText("修改密码");
			findViewById(R.id.firs_regist_login).setVisibility(View.INVISIBLE);
			findViewById(R.id.set_babyinfo).setVisibility(View.INVISIBLE);
			findViewById(R.id.set_baby_login).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 初始化未登录UI
	 */
	private void initUIForLogout(){						
			// Does the reverse of initUIForLogon: it shows the prompts again and relabels the row
			// and the bottom button as login.
			exit_btn.setText("登录");
			babyinfo.setVisibility(View.VISIBLE);
			baby_login.setVisibility(View.VISIBLE);
			firs_reginfo.setVisibility(View.VISIBLE);
			regist_login.setVisibility(View.VISIBLE);
			iv_login_left.setImageResource(R.drawable.setting_login_icon2x);
			tv_login.setText("登录");
			findViewById(R.id.firs_regist_login).setVisibility(View.VISIBLE);
			findViewById(R.id.set_babyinfo).setVisibility(View.VISIBLE);
			findViewById(R.id.set_baby_login).setVisibility(View.VISIBLE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}		
	
	/**
	 * 处理UI更新Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 2, sent two seconds after a cache clear, is handled: it repeats the
			// size display rule from onCreate, then closes the dialog and confirms the clear.
			switch (msg.what) {
			case 2:
				//清除缓存
				long tempSize = FileUtils.getDirSize(Util.getExternalCacheDir(SetActivity.this));
				String cacheSize= FileUtils.formatFileSize(tempSize); 
				double kb = tempSize/1024;
				if(tempSize < 1024 * 1024&&kb<200 ){
					 tvCacheSize.setText("0.00");
				}else{
					tvCacheSize.setText(cacheSize);
				}
				closeProgressDialog();
				showShortToast("成功清理缓存");	
				break;

			default:
				break;
			}
		}
	};

}
