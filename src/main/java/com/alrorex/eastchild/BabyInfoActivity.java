/*
 * Lets a signed-in user view and edit a child's profile, with a guardian's name, phone and
 * address. On create it fetches the stored profile and fills the form. The finish button checks
 * each required field and posts them all back. A photo is picked or shot (request codes 2 and 1),
 * cropped (request code 0), then uploaded from the path in protraitPath while a thumbnail loads on
 * a worker thread. The region picker chains three server calls, province then city then area, each
 * success starting the next; the last one opens or refreshes a popup of three wheels that share
 * the array and current-name fields.
 */
package com.alrorex.eastchild;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.AreaBean;
import com.alrorex.eastchild.bean.BabyInfoEntity;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.CityBean;
import com.alrorex.eastchild.bean.CommonBean;
import com.alrorex.eastchild.bean.ProvinceEntity;
import com.alrorex.eastchild.utils.FileUtils;
import com.alrorex.eastchild.utils.ImageUtils;
import com.alrorex.eastchild.utils.Util;
import com.alrorex.eastchild.widget.NumericWheelAdapter;
import com.alrorex.eastchild.widget.SelectBirthday;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

public class BabyInfoActivity extends BaseActivity implements
		OnClickListener {
	public EastChildApplication mainApp;
	private FinalBitmap finalBitmap;
	private View persionView;
	private Button btnFinsh;
	private TextView head_edit, head_title;
	private EditText nickName, realName;
	private TextView mTextBirth, address,
			tvbabyinfo, sex,parent_name;
	private ImageView mImageView;

	/**
	 * Pixel width and height asked of the crop activity; with the 1:1 aspect ratio the crop comes
	 * out 200 by 200.
	 */
	private static final int CROP = 200;
	/**
	 * Set by getCameraTempFile and again by getUploadTempFile; by the time a crop starts it points
	 * at the crop output file.
	 */
	private Uri cropUri;
	/**
	 * Kept separately because getUploadTempFile replaces cropUri with the crop file while the
	 * camera shot is still needed as the crop's input.
	 */
	private Uri origUri;
	private File protraitFile;
	/**
	 * Absolute path of the newest temp image; read when the crop result arrives, both for the
	 * upload and for the thumbnail.
	 */
	private String protraitPath;

	/** 拍照后的路径 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/eastchild/image/";
	/**
	 * Rebuilt on each birthday tap and shown as a popup anchored at the bottom of the root view.
	 */
	private SelectBirthday selectbirth;
	/**
	 * Null until the first area list arrives; GetAreaList checks whether it is showing to choose
	 * between refreshing the wheels and building a new popup.
	 */
	private PopupWindow mAddrPopupWindow;
	/**
	 * Shared by the sex dialog and the photo dialog; each reassigns it before showing, and their
	 * listeners dismiss whichever was assigned last.
	 */
	private Dialog dialog;
	/**
	 * Loads the profile photo from the URL string the server returns.
	 */
	private BitmapUtils bitmapUtils;
	private EditText et_parent,et_pphone,et_addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_info_set);
		mainApp = (EastChildApplication) getApplication();
		finalBitmap = FinalBitmap.create(this);
		bitmapUtils=new BitmapUtils(this);
		persionView = findViewById(R.id.persion_layout);// 个人信息
		head_title = (TextView) findViewById(R.id.head_title);
		realName = (EditText) findViewById(R.id.tv_name_must);
		nickName = (EditText) findViewById(R.id.tv_nickname_must);
		mTextBirth = (TextView) findViewById(R.id.tv_birth_must);
		sex = (TextView) findViewById(R.id.tv_sex_must);
		address = (TextView) findViewById(R.id.tv_address_must);
		btnFinsh = (Button) findViewById(R.id.btn_finsh);
		mImageView = (ImageView) findViewById(R.id.img_photo);
		tvbabyinfo = (TextView) findViewById(R.id.tvbabyinfo);
		et_parent=(EditText) findViewById(R.id.et_parent_must);
		et_pphone=(EditText) findViewById(R.id.et_pphone_must);
		et_addr=(EditText) findViewById(R.id.et_addr_must);
		
		// Must run after setContentView because it looks up the header views and routes the edit
		// button to onClick.
		setRightEditText(View.VISIBLE);
		tvbabyinfo.setVisibility(View.INVISIBLE);
		persionView.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_sex_must).setOnClickListener(this);
		findViewById(R.id.tv_birth_must).setOnClickListener(this);
		findViewById(R.id.tv_address_must).setOnClickListener(this);
		findViewById(R.id.img_photo).setOnClickListener(this);
		findViewById(R.id.btn_finsh).setOnClickListener(this);
		findViewById(R.id.bar_icon).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		head_title.setText("宝宝信息");
	
		// Runs last so every view field is already bound when the response fills the form.
		QueryBabyInfo();

	}

	/**
	 * Public accessors for the birthday field, which is otherwise private to this activity.
	 */
	public TextView getBirth() {
		return mTextBirth;
	}

	public void setBirth(String strBirth) {
		mTextBirth.setText(strBirth);
	}

	/**
	 * 右上角编辑的位置
	 * 
	 * @param visable
	 */
	@Override
	public void setRightEditText(int visable) {
		// The base class runs first, then this adds black edit text and sends both header buttons
		// to onClick's edit case, which enables every field; the share button is then hidden.
		super.setRightEditText(visable);
		head_edit = (TextView) findViewById(R.id.head_edit);
		head_edit.setTextColor(Color.BLACK);
		findViewById(R.id.teambuy_share).setOnClickListener(this);
		findViewById(R.id.head_edit).setOnClickListener(this);
		findViewById(R.id.teambuy_share).setVisibility(View.GONE);
	}

	/**
	 * 给已存在的区域赋值
	 */
	private void QueryBabyInfo() {
		// With no stored user id there is nothing to look up, so the form stays empty.
		if (Util.isNotEmpty(mainApp.getUserIdStr())) {
			GetBabyInfo();
		}

	}

	/**
	 * 查询宝宝信息
	 */
	private void GetBabyInfo() {
		// The callback runs later, after the request sent at the end of this method; its progress
		// dialog opens in onStart and closes on either success or failure.
		Api1 api=new Api1(BabyInfoActivity.this, new AjaxCallBack<String>() {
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
				System.out.println("获得宝宝信息--->" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					BabyInfoEntity bInfoEntity = gson.fromJson(t,
							BabyInfoEntity.class);
					// Fields are filled only when result is 1; a missing user object still sets
					// the reward text and button background, while any other result shows the
					// server's message.
					if (bInfoEntity != null) {
						if (bInfoEntity.result == 1) {
							if (bInfoEntity.user != null) {
								realName.setText(bInfoEntity.user.RealName);
								nickName.setText(bInfoEntity.user.NickName);
								mTextBirth
										.setText(bInfoEntity.user.BirthdayStr);
								sex.setText(bInfoEntity.user.SexStr);
								address.setText(bInfoEntity.user.LocationStr);
								et_parent.setText(bInfoEntity.user.Parents);
								et_pphone.setText(bInfoEntity.user.ParentMobile);
								et_addr.setText(bInfoEntity.user.ParentLoaction);
								bitmapUtils.display(mImageView, bInfoEntity.user.PhotoStr);

							}
							tvbabyinfo.setText("奖励已发送至您的个人中心里，快去查看吧~");
							btnFinsh.setBackgroundResource(R.drawable.bg_button_focused);
						} else {
							showShortToast(bInfoEntity.msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		api.GetUserInfo(mainApp.getUserIdStr());
	}

	/**
	 * 拍照、选照参照
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers, cameras or crops are ignored, so a temp path already chosen is simply
		// not used.
		if (resultCode == Activity.RESULT_OK) {
			// Created on the main thread, so handleMessage sets the thumbnail on the UI thread
			// after the worker thread below posts it with what = 1.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1 && msg.obj != null) {
						mImageView.setImageBitmap((Bitmap) msg.obj);
						mImageView.setVisibility(View.VISIBLE);
					}
				}
			};
			switch (requestCode) {
			case 1:// 调用相机拍照
				// The camera wrote its picture to origUri, set by getCameraTempFile, so that file
				// becomes the crop input.
				startActionCrop(origUri);
				break;
			case 2:// 直接从相册获取
				// A gallery pick returns its image Uri in the result intent rather than in a
				// field.
				startActionCrop(data.getData());
				break;
			case 0:// 剪裁后的结果
				// The upload starts first; both it and the thumbnail thread read protraitPath,
				// which getUploadTempFile pointed at the cropped file.
				channgeHeadImg();
				new Thread() {
					public void run() {
						Bitmap bitmap = null;
						if (bitmap == null && !Util.isEmpty(protraitPath)) {
							// Decodes a thumbnail bounded at 100 by 100 off the UI thread; if
							// decoding yields null no message is sent and the image view is left
							// alone.
							bitmap = ImageUtils.loadImgThumbnail(protraitPath,
									100, 100);
						}
						if (bitmap != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 修改头像的请求
	 */
	private void channgeHeadImg() {
		// Uploads the cropped portrait; on result 1 the photo value returned by the server is
		// stored in the application object, and either way the server's message is shown.
		Api2 api=new Api2(BabyInfoActivity.this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("接口调用异常，请稍后再试");

			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("上传中...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					closeProgressDialog();
					CommonBean bean = new Gson()
							.fromJson(t, CommonBean.class);
					if (bean != null) {
						if (bean.result == 1) {
							mainApp.setPhoto(bean.photo);
							showShortToast(bean.msg);
						} else {
							showShortToast(bean.msg);
						}
					}

				} catch (Exception e) {

				}
			}
		});
		try {
			// The image file is encoded into a string before the call; if encoding throws, the
			// stack trace is printed and no request is sent.
			api.channgeHeadImg(mainApp.getUserIdStr(), Util.encodeImageToString(protraitPath));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 宝宝信息的保存
	 */
	private void SavePersonInfo(String realStr, String nickStr,
			String birthStr, int sexStr, String locationStr,String parentNamestr,String phoneStr,String parentLocationStr) {
		// Posts every profile field; the caller in onClick has already checked that all but the
		// real name are non-empty and has mapped the sex text to 0 or 1.
		Api1 api=new Api1(BabyInfoActivity.this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");

			}

			@Override
			public void onStart() {
				showProgressDialog("信息录入中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("宝宝信息保存---" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					BaseBean baseBean = gson.fromJson(t, BaseBean.class);
					if (baseBean != null) {
						if (baseBean.result == 1) {
							showShortToast("宝宝信息保存成功");
							// Reads the region from the address view when the response arrives
							// rather than from the locationStr argument, and copies it and the
							// nickname into the application object.
							mainApp.setLocationStr(address.getText().toString());
							mainApp.setNickName(nickStr);
							// Marks the result as OK for whichever screen started this one; the
							// activity itself stays open.
							setResult(RESULT_OK);
						} else {
							showShortToast(baseBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// The stored user id string is parsed to an int for this call.
		api.SavePersonInfo(Integer.valueOf(mainApp.getUserIdStr()), realStr, nickStr, birthStr, sexStr, locationStr, parentNamestr, phoneStr, parentLocationStr);

	}

	public void imageChooseItem(CharSequence[] items) {
		// Item indexes follow the order of the array onClick builds: 0 opens the album and 1 the
		// camera.
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("编辑头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {// 手机相册
							startImagePick();
						} else if (item == 1) {// 手机拍照
							startActionCamera();
						}
					}
				}).create();

		imageDialog.show();
	}

	/**
	 * 从手机相册选择照片
	 * */
	private void startImagePick() {
		Intent intent;
		// Asks for any openable image; the chooser's answer comes back with request code 2.
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	/**
	 * 拍照获取原始图片
	 * */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile returns null when storage is not mounted, and then the camera receives
		// no output Uri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	/**
	 * 此帮助方法建立照相用的临时文件
	 * */
	private Uri getCameraTempFile() {
		Uri result = null;
		// 判断是否挂载了SD卡

		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// Names are unique only to the second, so two shots in the same second map to the same
			// file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "camera_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			// The camera output path doubles as the crop source until getUploadTempFile replaces
			// cropUri.
			origUri = cropUri;
			result = cropUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * 此帮助方法建立裁剪用的临时文件
	 * */
	private Uri getUploadTempFile(Uri uri) {
		Uri result = null;
		String storageState = Environment.getExternalStorageState();

		// 判断是否挂载了SD卡
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// Resolves the picked image's real path only to reuse its extension: a path ending
			// ".png" gives a crop named complete_crop_ plus the fourteen-digit timestamp plus
			// ".png", and a path with no extension falls back to "jpg".
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			// 如果是标准Uri
			if (Util.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = Util.isEmpty(ext) ? "jpg" : ext;
			// 照片命名
			String cropFileName = "complete_crop_" + timeStamp + "." + ext;
			// 裁剪头像的绝对路径

			protraitPath = FILE_SAVEPATH + cropFileName;
			// protraitPath now points at the crop output, which is the path the request-code-0
			// branch uploads.
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			result = cropUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();

		}
		return result;
	}

	/**
	 * 剪裁图片方法实现
	 * 
	 * @param data
	 * */
	private void startActionCrop(Uri data) {
		// Uses the platform crop action with a square ratio and a fixed 200-pixel output size; the
		// result comes back with request code 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile runs here, before the crop starts, so protraitPath already names the
		// output file when the result arrives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));// 输出路径
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, 0);// 剪裁后的结果
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 1.顶部按钮
		case R.id.btn_return:
		// Both the return button and the bar icon just go back.
		case R.id.bar_icon:
			BabyInfoActivity.this.onBackPressed();
			break;
		// 2.照片选择按钮
		case R.id.img_photo:
			CharSequence[] items = {
					this.getString(R.string.img_from_album),
					this.getString(R.string.img_from_camera)};
			imageChooseItem(items);
			break;
		case R.id.tv_birth_must:// 出生日期
			// 拉起日期选择器
			selectbirth = new SelectBirthday(BabyInfoActivity.this);
			// The birthday picker is anchored at the bottom of the root layout.
			selectbirth.showAtLocation((View) findViewById(R.id.babyroot),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_sex_must:// 性别选择
			showSexDialog();

			break;

		case R.id.tv_address_must:// 地址信息

			// Starts the province, city, area request chain; the popup appears only after the area
			// list arrives.
			GetProvinceList();

			break;
		case R.id.btn_finsh:// 完成事件点击,信息的保存
			String realStr = realName.getText().toString().trim();
			String nickStr = nickName.getText().toString().trim();
			String birthStr = mTextBirth.getText().toString().trim();
			String sexStr = sex.getText().toString().trim();
			String locationStr = address.getText().toString().trim();
			String parentNameStr=et_parent.getText().toString().trim();
			String phoneStr=et_pphone.getText().toString().trim();
			String parentLocan=et_addr.getText().toString().trim();
			// The sex text maps "男" to 0 and "女" to 1; any other non-empty text keeps 0.
			int sexstr = 0;
			// Checks run in a fixed order: nickname, birthday, sex, region, guardian name, phone,
			// then detailed address. The first empty one shows its toast and stops; the real name
			// is never checked.
			if (Util.isEmpty(nickStr)) {
				showShortToast("昵称不能为空");
				return;
			} else if (Util.isEmpty(birthStr)) {
				showShortToast("生日不能为空");
				return;
			} else if (Util.isEmpty(sexStr)) {
				showShortToast("性别不能为空");
				return;
			} else {
				if (sexStr.equals("男")) {
					sexstr = 0;
				} else if (sexStr.equals("女")) {
					sexstr = 1;
				}
			}
			if (Util.isEmpty(locationStr)) {
				showShortToast("所属地区不能为空");
				return;
			}
			if (Util.isEmpty(parentNameStr)) {
				showShortToast("监护人姓名不能为空");
				return;
			}
			if (Util.isEmpty(phoneStr)) {
				showShortToast("监护人手机号不能为空");
				return;
			}
			if (Util.isEmpty(parentLocan)) {
				showShortToast("详细住址不能为空");
				return;
			}
			SavePersonInfo(realStr, nickStr, birthStr, sexstr, locationStr,parentNameStr,phoneStr,parentLocan);

			break;
		// 3.右边编辑区域点击事件
		case R.id.teambuy_share:
		case R.id.head_edit:
			// Edit mode shows the finish button and enables every input, including the photo,
			// birthday, sex and region pickers.
			btnFinsh.setVisibility(View.VISIBLE);
			btnFinsh.setEnabled(true);
			nickName.setEnabled(true);
			realName.setEnabled(true);
			mImageView.setEnabled(true);
			mTextBirth.setEnabled(true);
			sex.setEnabled(true);
			address.setEnabled(true);
			tvbabyinfo.setEnabled(true);
			et_parent.setEnabled(true);
			et_pphone.setEnabled(true);
			et_addr.setEnabled(true);

			break;
		}
	}

	/**
	 *
	 *市级信息
	 */
	private String[] mProvincesData = null;
	/**
	 * Arrays back the three wheel adapters and are replaced by each province, city or area
	 * response; the current-name fields hold the selection that the next request uses.
	 */
	private String[] mCitysData = null;
	private String[] mAreaData = null;
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private String mCurrentAreaName = "";
	/**
	 * Raw lists from the latest responses; the province listener indexes provinceNameList
	 * directly.
	 */
	private ArrayList<String> provinceNameList;
	private ArrayList<String> cityNameList;
	private ArrayList<String> areaNameList;
	private WheelView mViewProvince, mViewCity, mViewDistrict;
	private ArrayWheelAdapter pAdapter, cAdapter, aAdapter;

	/**
	 * 获得全部省级信息
	 */
	private void GetProvinceList() {
		// First step of the region chain; each success below triggers the next request.
		Api1 api=new Api1(BabyInfoActivity.this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("正在获取信息...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("省GetProvinceList--->" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					ProvinceEntity provinceEntity = gson.fromJson(t,
							ProvinceEntity.class);
					if (provinceEntity != null) {
						if (provinceEntity.result == 1) {
							provinceNameList = provinceEntity.provincesList;
							if (provinceNameList != null
									&& !provinceNameList.isEmpty()) {
								mProvincesData = provinceNameList
										.toArray(new String[provinceNameList
												.size()]);
								// Starts on the province at index 9, the same position
								// showAddrDialog later sets on the province wheel.
								mCurrentProviceName = mProvincesData[9];
								GetCityList(mCurrentProviceName);
							}

						} else {
							showShortToast(provinceEntity.msg);
						}
					}
				} catch (Exception e) {
					System.out.println("省异常--->" + e);
				}
			}
		});
		api.GetProvinceList();

	}

	/**
	 * 获得全部市级信息
	 */
	private void GetCityList(String pName) {
		Api1 api=new Api1(BabyInfoActivity.this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("信息获取中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("CityList--->" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					CityBean cityBean = gson.fromJson(t, CityBean.class);
					if (cityBean != null) {
						if (cityBean.result == 1) {
							cityNameList = cityBean.cityList;
							mCitysData = cityNameList
									.toArray(new String[cityNameList.size()]);
							if (cityNameList != null && !cityNameList.isEmpty()) {
								// The first city becomes the default, and its areas are fetched
								// next.
								mCurrentCityName = mCitysData[0];
								GetAreaList(pName, mCurrentCityName);
							}
						} else {
							showShortToast(cityBean.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		api.GetCityList(pName);
	}

	/**
	 * 获得区
	 */
	private void GetAreaList(String mCurProvName, String mCurCityName) {
		Api1 api=new Api1(BabyInfoActivity.this, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeProgressDialog();
				showShortToast("请求失败，请稍后再试");
			}

			@Override
			public void onStart() {
				showProgressDialog("信息获取中...");
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("GetAreaList--->" + t);
				closeProgressDialog();
				try {
					Gson gson = new Gson();
					AreaBean areaBean = gson.fromJson(t, AreaBean.class);
					if (areaBean != null) {
						if (areaBean.result == 1) {

							areaNameList = areaBean.areaList;
							mAreaData = areaNameList.toArray(new String[areaNameList.size()]);
							// An empty area list leaves the area name as the empty string.
							mCurrentAreaName = mAreaData.length > 0 ? mAreaData[0] : "";
							// A showing popup means a wheel change caused this fetch, so only the
							// adapters are rebuilt; otherwise this is the first load and the popup
							// is built.
							if (mAddrPopupWindow != null
									&& mAddrPopupWindow.isShowing()) {
								setData();
							} else {	
								showAddrDialog();
							}

						} else {
							showShortToast(areaBean.msg);
						}
					}
				} catch (Exception e) {
					System.out.println("地区异常----" + e);
				}
			}
		});
		api.GetAreaList(mCurProvName, mCurCityName);
	}

	/**
	 * 展示区域信息
	 */
	private void showAddrDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.baby_adrset_dialog, null);
		Button adrset_cancel = (Button) layout
				.findViewById(R.id.btn_adrset_cancel);
		Button adrset_sure = (Button) layout.findViewById(R.id.btn_adrset_sure);
		mViewProvince = (WheelView) layout.findViewById(R.id.wv_province);
		mViewCity = (WheelView) layout.findViewById(R.id.wv_city);
		mViewDistrict = (WheelView) layout.findViewById(R.id.wv_area);
		mViewProvince.setVisibleItems(5);
		mViewDistrict.setVisibleItems(5);
		mViewCity.setVisibleItems(5);
		// All three wheels wrap around and show five rows at a time.
		mViewProvince.setCyclic(true);
		mViewCity.setCyclic(true);
		mViewDistrict.setCyclic(true);

		// A province change refetches its cities, which in turn refetches areas and rebuilds the
		// wheels; a city change refetches only areas; a district change just records the name.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == mViewProvince) {
					mCurrentProviceName = provinceNameList.get(newValue);
					updateCities();
				} else if (wheel == mViewCity) {
					updateAreas();
				} else if (wheel == mViewDistrict) {
					mCurrentAreaName = mAreaData[newValue];
				}
			}
		};
		mViewProvince.addChangingListener(listener);
		mViewCity.addChangingListener(listener);
		mViewDistrict.addChangingListener(listener);

		// 列数据的设置
		setData();
		// Set after setData so the province adapter exists; this matches the index-9 default
		// chosen in GetProvinceList.
		mViewProvince.setCurrentItem(9);

		// 弹出框
		mAddrPopupWindow = new PopupWindow(this);

		// A background drawable is needed for PopupWindow to dismiss on an outside touch.
		mAddrPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mAddrPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mAddrPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mAddrPopupWindow.setOutsideTouchable(true);
		mAddrPopupWindow.setFocusable(true);
		mAddrPopupWindow.setContentView(layout);
		mAddrPopupWindow.showAtLocation((View) findViewById(R.id.main_lay),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		adrset_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddrPopupWindow.dismiss();
			}
		});

		adrset_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads all three wheel positions at confirm time rather than trusting the
				// current-name fields, which the listeners may not have updated.
				mAddrPopupWindow.dismiss();
				int pCurrent = mViewProvince.getCurrentItem();
				mCurrentProviceName = mProvincesData[pCurrent];
				System.out.println("地区当前省------" + mCurrentProviceName);
				int cCurrent = mViewCity.getCurrentItem();
				// A city wheel left past a shorter province's list keeps the city whose areas
				// were loaded.
				mCurrentCityName = cCurrent < mCitysData.length ? mCitysData[cCurrent] : mCurrentCityName;
				int aCurrent = mViewDistrict.getCurrentItem();
				// An area wheel past the end of the area array gives an empty area, so province P
				// and city C become "P,C,".
				mCurrentAreaName = aCurrent < mAreaData.length ? mAreaData[aCurrent] : "";
				StringBuilder TempStr = new StringBuilder();
				TempStr.append(mCurrentProviceName).append(",")
						.append(mCurrentCityName).append(",")
						.append(mCurrentAreaName);
				System.out.println("地区------" + TempStr.toString());
				if (!Util.isEmpty(TempStr.toString())) {
					address.setText(TempStr.toString());
				}
			}
		});

	}

	/**
	 * 设置数据
	 */
	private void setData() {

		// Rebuilds all three adapters from whatever arrays the latest responses stored.
		pAdapter = new ArrayWheelAdapter<String>(this, mProvincesData);
		mViewProvince.setViewAdapter(pAdapter);
		cAdapter = new ArrayWheelAdapter<String>(this, mCitysData);
		mViewCity.setViewAdapter(cAdapter);
		aAdapter = new ArrayWheelAdapter<String>(this, mAreaData);
		mViewDistrict.setViewAdapter(aAdapter);

	}

	private void updateCities() {
		// Takes the province from the wheel position and starts the city, area chain for it.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvincesData[pCurrent];
		GetCityList(mCurrentProviceName);
	}

	private void updateAreas() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvincesData[pCurrent];
		int cCurrent = mViewCity.getCurrentItem();
		// Uses the province and city at the current wheel positions to fetch the matching areas.
		mCurrentCityName = mCitysData[cCurrent];
		GetAreaList(mCurrentProviceName, mCurrentCityName);

	}

	/**
	 * 展示性别信息
	 */
	private void showSexDialog() {
		View dialogSexView = LayoutInflater.from(this).inflate(
				R.layout.baby_sexset_dialog, null);
		TextView tv_sex_man = (TextView) dialogSexView
				.findViewById(R.id.tv_sex_man);
		TextView tv_sex_woman = (TextView) dialogSexView
				.findViewById(R.id.tv_sex_woman);
		TextView tv_sex_exit = (TextView) dialogSexView
				.findViewById(R.id.tv_sex_exit);
		tv_sex_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog field is assigned below before the dialog is shown, so it is set
				// before any of these clicks can happen.
				dialog.dismiss();
				sex.setText("男");
			}
		});

		tv_sex_woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sex.setText("女");
			}
		});
		tv_sex_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(this, R.style.Bottom_dialog);
		dialog.setContentView(dialogSexView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes();
		// Stretches the bottom-anchored dialog to the full display width.
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * 拍照、选照弹出框--拍照完成
	 */
	private void showSelectPhotoDialog() {
		View dialogPhotoView = LayoutInflater.from(this).inflate(
				R.layout.baby_photoset_dialog, null);
		TextView photos_take = (TextView) dialogPhotoView
				.findViewById(R.id.tv_photos_take);
		TextView photos_select = (TextView) dialogPhotoView
				.findViewById(R.id.tv_photos_select);
		TextView photos_exit = (TextView) dialogPhotoView
				.findViewById(R.id.tv_photos_exit);
		// Uses the same request codes as the other photo path: 1 for the camera and 2 for the
		// gallery, both of which lead on to a crop.
		photos_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 1);
			}
		});

		photos_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(
						"android.intent.action.PICK", null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 2);
			}
		});
		photos_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(this, R.style.Bottom_dialog);
		dialog.setContentView(dialogPhotoView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialogWindow
				.getAttributes();
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	private static SimpleDateFormat mSDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
	private String[] dateType;
	private DateNumericAdapter yearAdapter, monthAdapter, dayAdapter;

	/**
	 * Numeric wheel adapter in 14-point sans-serif text; it remembers the value it was built with
	 * and the last index it rendered.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			System.out.println("当前值----" + current + "---当前值min----" + minValue
					+ "---当前值max----" + maxValue);
			setTextSize(14);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index of the most recently requested row before delegating to the base
			// adapter.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
