/*
 * Edits one guardian delivery address (name, phone, province/city/district and street detail) and
 * saves it to the server. It starts from an AddressBean passed in the "bean" extra and splits its
 * comma-separated location so the saved names can be preselected. Tapping the location field runs
 * a chain of requests: provinces, then cities, then areas. Each successful step starts the next
 * one. The last step either opens the three-wheel popup or refreshes it if it is already showing.
 * Moving the province or city wheel reruns the chain from that level. Saving validates the fields
 * in order, posts them, and on success returns a new AddressBean under "bean" with RESULT_OK.
 */
package com.alrorex.eastchild;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrorex.eastchild.api.Api1;
import com.alrorex.eastchild.api.Api2;
import com.alrorex.eastchild.bean.AddressBean;
import com.alrorex.eastchild.bean.AreaBean;
import com.alrorex.eastchild.bean.BaseBean;
import com.alrorex.eastchild.bean.CityBean;
import com.alrorex.eastchild.bean.ProvinceEntity;
import com.alrorex.eastchild.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.http.AjaxCallBack;

public class ModifyAddressActivity extends BaseActivity implements
		OnClickListener {

	private TextView head_title;
	private ImageView bar_icon;
	private LinearLayout btn_return;

	private EditText parentName, parentTel, parentAddr;
	private TextView tvPPC, text_btn;
	private LinearLayout teambuy_share;

	private PopupWindow mdPopupWindow;
	private AddressBean addressBean;

	private WheelView mViewProvince, mViewCity, mViewDistrict;
	private ArrayWheelAdapter<String> pAdapter, cAdapter, aAdapter;
	private ArrayList<String> provinceNameList, cityNameList, areaNameList;
	/**
	 * Arrays built from the fetched name lists; they back the wheel adapters and are indexed by
	 * wheel position, so each one must stay the same length and order as its list.
	 */
	private String[] mProvincesData = null;
	private String[] mCitysData = null;
	private String[] mAreaData = null;
	/**
	 * The current selection, shared by the request callbacks, the wheel listener and setData;
	 * setData uses these names to position the wheels.
	 */
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private String mCurrentAreaName = "";
	/**
	 * Names parsed from the incoming location. They win over the default selection only when they
	 * match a fetched entry exactly. If they are null, equals never matches, so the defaults stay.
	 */
	private String tempProvince, tempCity, tempArea;
	/**
	 * Provinces for which GetAreaList skips the network and shows an empty district wheel.
	 */
	private ArrayList<String> singleProvince = new ArrayList<String>();
	/**
	 * Built just before the save request. It is returned to the caller only if the server reports
	 * success.
	 */
	private AddressBean newAddressBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_address);

		// Null when the starting intent carries no "bean"; initAddress then leaves every field
		// blank.
		addressBean = (AddressBean) getIntent().getSerializableExtra("bean");
		// 北京，天津，上海，重庆，香港，澳门，台湾）
		singleProvince.clear();
		singleProvince.add("北京");
		singleProvince.add("天津");
		singleProvince.add("上海");
		singleProvince.add("重庆");
		singleProvince.add("香港");
		singleProvince.add("澳门");
		singleProvince.add("台湾");

		head_title = (TextView) findViewById(R.id.head_title);
		bar_icon = (ImageView) findViewById(R.id.bar_icon);
		btn_return = (LinearLayout) findViewById(R.id.btn_return);

		parentName = (EditText) findViewById(R.id.et_pname_mody);
		parentTel = (EditText) findViewById(R.id.et_pphone_mody);
		tvPPC = (TextView) findViewById(R.id.tv_paddr_mody);
		parentAddr = (EditText) findViewById(R.id.et_paddress_mody);
		// Tapping the location text starts the province request chain rather than opening an
		// editor.
		findViewById(R.id.tv_paddr_mody).setOnClickListener(this);

		// The overridden setRightTextView below turns the header text into the save button and
		// binds its click handling.
		setRightTextView(View.VISIBLE);// 右上角文字
		head_title.setText("修改地址");
		initAddress();
	}

	/**
	 * Fills the form and derives tempProvince/tempCity/tempArea by position. For example, "P,C,D"
	 * sets all three, "P,C" sets two and "P" sets one. Any other count leaves them null.
	 */
	private void initAddress() {
		if (addressBean != null) {
			parentName.setText(addressBean.parents);
			parentTel.setText(addressBean.mobile);
			tvPPC.setText(addressBean.location);
			parentAddr.setText(addressBean.address);
			String[] tempArray = null;
			if (Util.isNotEmpty(addressBean.location)) {
				// This matches the format the confirm button writes. An empty district ("P,C,")
				// splits to length 2, because Java's split drops trailing empty strings.
				tempArray = addressBean.location.split(",");
				for (int i = 0; i < tempArray.length; i++) {
					System.out
							.println(i + " tempArray =" + tempArray[i]);
				}

			}
			if (tempArray != null) {
				if (tempArray.length == 3) {
					tempProvince = tempArray[0];
					tempCity = tempArray[1];
					tempArea = tempArray[2];
				} else if (tempArray.length == 2) {
					tempProvince = tempArray[0];
					tempCity = tempArray[1];
				} else if (tempArray.length == 1) {
					tempProvince = tempArray[0];
				}
			}
		}
	}

	@Override
	public void setRightTextView(int visable) {
		super.setRightTextView(visable);
		// Both the text and its container route to onClick, so either one triggers the save.
		teambuy_share = (LinearLayout) findViewById(R.id.teambuy_share);
		text_btn = (TextView) findViewById(R.id.text_btn);
		text_btn.setText("保存");
		text_btn.setTextColor(Color.BLACK);
		findViewById(R.id.text_btn).setOnClickListener(this);
		findViewById(R.id.teambuy_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
		case R.id.bar_icon:
			onBackPressed();
			break;
		case R.id.tv_paddr_mody:
			GetProvinceList();
			break;
		case R.id.teambuy_share:
		case R.id.text_btn:
			// The checks run in order and only the first failure shows a toast. saveAddress runs
			// only when all four pass.
			String nameString = parentName.getText().toString().trim();
			String telString = parentTel.getText().toString().trim();
			String pcaString = tvPPC.getText().toString().trim();
			String addrString = parentAddr.getText().toString().trim();
			if (Util.isEmpty(nameString)) {
				showShortToast("监护人姓名不能为空");
			} else if (!Util.checkMobileIsAvailable(telString)) {
				showShortToast("手机号码格式有误");
			} else if (Util.isEmpty(pcaString)) {
				showShortToast("请选择省市区");
			} else if (Util.isEmpty(addrString)) {
				showShortToast("详细地址不能为空");
			} else {
				saveAddress(nameString, telString, pcaString, addrString);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * First step of the chain; on success it picks a province and passes it to GetCityList.
	 */
	private void GetProvinceList() {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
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
					ProvinceEntity proEntity = new Gson().fromJson(t,
							ProvinceEntity.class);
					if (proEntity != null) {
						if (proEntity.result == 1) {
							provinceNameList = proEntity.provincesList;
							// That entry is removed before the array is built, so it never appears
							// on the wheel and cannot be matched.
							provinceNameList.remove("国外");
							if (provinceNameList != null
									&& !provinceNameList.isEmpty()) {
								mProvincesData = provinceNameList
										.toArray(new String[provinceNameList
												.size()]);
								// The province at index 9 is the default. The loop replaces it
								// with the saved province when that exact name is in the list.
								mCurrentProviceName = mProvincesData[9];
								for (int j = 0; j < mProvincesData.length; j++) {
									if (mProvincesData[j].equals(tempProvince)) {
										mCurrentProviceName = mProvincesData[j];
										break;
									}
								}
								// Hands off to the city request; the popup is not touched until
								// the area step finishes.
								GetCityList(mCurrentProviceName);
							}
						} else {
							showShortToast(proEntity.msg);
						}
					}
				} catch (Exception e) {
					System.out.println("省异常--->" + e);
				}
			}
		});
		api.GetProvinceList();
	}

	private void GetCityList(String pName) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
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
					CityBean cityEntity = new Gson().fromJson(t, CityBean.class);
					if (cityEntity != null) {
						if (cityEntity.result == 1) {
							cityNameList = cityEntity.cityList;
							mCitysData = cityNameList
									.toArray(new String[cityNameList.size()]);
							if (cityNameList != null && !cityNameList.isEmpty()) {
								// The first city is the default unless the saved city name is
								// found below.
								mCurrentCityName = mCitysData[0];
								for (int j = 0; j < mCitysData.length; j++) {
									if (mCitysData[j].equals(tempCity)) {
										mCurrentCityName = mCitysData[j];
										break;
									}
								}
								// Passes the chosen province along so GetAreaList can decide
								// whether to skip the request.
								GetAreaList(pName, mCurrentCityName);
							}
						} else {
							showShortToast(cityEntity.msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		api.GetCityList(pName);
	}

	private void GetAreaList(String mCurProvName, String mCurCityName) {
		Api1 api = new Api1(this, new AjaxCallBack<String>() {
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
					AreaBean areaEntity = new Gson().fromJson(t, AreaBean.class);
					if (areaEntity != null) {
						if (areaEntity.result == 1) {
							areaNameList = areaEntity.areaList;
							mAreaData = areaNameList
									.toArray(new String[areaNameList.size()]);
							// Defaults to the first area unless the saved area is in the list; a city
							// without districts has none.
							mCurrentAreaName = mAreaData.length > 0 ? mAreaData[0] : "";
							for (int k = 0; k < mAreaData.length; k++) {
								if (mAreaData[k].equals(tempArea)) {
									mCurrentAreaName = mAreaData[k];
									break;
								}
							}
							// An open popup means a wheel change caused this refresh, so only the
							// adapters and positions are reloaded; otherwise this is the first
							// open.
							if (mdPopupWindow != null
									&& mdPopupWindow.isShowing()) {
								setData();
							} else {
								showAddrDialog();
							}
						} else {
							showShortToast(areaEntity.msg);
						}
					}
				} catch (Exception e) {
					System.out.println("地区异常----" + e);
					e.printStackTrace();
				}
			}
		});
		// For these provinces no area request is sent. The area list becomes empty, the match loop
		// does nothing, and the district name is "". The popup is then opened or refreshed just as
		// in the network path.
		if (singleProvince.contains(mCurProvName)) {
			// 直辖市及特别行政区不显示区县
			areaNameList = new ArrayList<String>();
			mAreaData = areaNameList.toArray(new String[areaNameList
					.size()]);
			mCurrentAreaName = "";
			for (int k = 0; k < mAreaData.length; k++) {
				if (mAreaData[k].equals(tempArea)) {
					mCurrentAreaName = mAreaData[k];
					break;
				}
			}
			if (mdPopupWindow != null && mdPopupWindow.isShowing()) {
				setData();
			} else {
				showAddrDialog();
			}
			return;
		}

		// Only reached for provinces outside singleProvince; the result arrives in onSuccess
		// above.
		api.GetAreaList(mCurProvName, mCurCityName);
	}

	/**
	 * Builds the picker popup each time it is first opened. The wheels are stored in fields so
	 * setData and the update methods can reach them later.
	 */
	private void showAddrDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.baby_adrset_dialog, null);
		Button adrset_cancel = (Button) layout
				.findViewById(R.id.btn_adrset_cancel);
		Button adrset_sure = (Button) layout
				.findViewById(R.id.btn_adrset_sure);
		mViewProvince = (WheelView) layout.findViewById(R.id.wv_province);
		mViewCity = (WheelView) layout.findViewById(R.id.wv_city);
		mViewDistrict = (WheelView) layout.findViewById(R.id.wv_area);

		mViewProvince.setVisibleItems(5);
		mViewDistrict.setVisibleItems(5);
		mViewCity.setVisibleItems(5);

		// Cyclic wheels wrap from the last item to the first, so an index always stays within the
		// current array.
		mViewProvince.setCyclic(true);// 可循环滚动
		mViewCity.setCyclic(true);// 可循环滚动
		mViewDistrict.setCyclic(true);// 可循环滚动

		// 添加change事件
		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A province change refetches cities and then areas. A city change refetches
				// areas. Both end in setData because the popup is showing. A district change only
				// records the name, with no request.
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

		// 添加onchang事件
		mViewProvince.addChangingListener(onWheelChangedListener);
		mViewCity.addChangingListener(onWheelChangedListener);
		mViewDistrict.addChangingListener(onWheelChangedListener);
		// The adapters and positions must be set before the popup is shown, so it opens on the
		// preselected names.
		setData();
		mdPopupWindow = new PopupWindow(this);
		mdPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mdPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mdPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		/** 允许触摸外部区域 */
		mdPopupWindow.setOutsideTouchable(true);
		/** 设置该PopupWindow是否能获得焦点 */
		mdPopupWindow.setFocusable(true);

		mdPopupWindow.setContentView(layout);
		// Anchored to the bottom centre of main_lay with no offset.
		mdPopupWindow.showAtLocation((View) findViewById(R.id.main_lay),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		adrset_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mdPopupWindow.dismiss();
			}
		});

		adrset_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final names come from the wheel positions, not from the fields updated
				// during scrolling, so the visible choice is what gets saved.
				mdPopupWindow.dismiss();

				int pCurrent = mViewProvince.getCurrentItem();
				mCurrentProviceName = mProvincesData[pCurrent];
				System.out.println("地区当前省------" + mCurrentProviceName);
				int cCurrent = mViewCity.getCurrentItem();
				mCurrentCityName = mCitysData[cCurrent];
				int aCurrent = mViewDistrict.getCurrentItem();
				// 直辖市没有区县数据
				mCurrentAreaName = aCurrent < mAreaData.length ? mAreaData[aCurrent] : "";
				StringBuilder TempStr = new StringBuilder();
				TempStr.append(mCurrentProviceName).append(",")
						.append(mCurrentCityName).append(",")
						.append(mCurrentAreaName);
				System.out.println("地区------" + TempStr.toString());
				// TempStr always contains two commas, so this check passes and the field is always
				// overwritten.
				if (!Util.isEmpty(TempStr.toString())) {
					tvPPC.setText(TempStr.toString());
				}

			}
		});
	}

	/**
	 * 设置当前值
	 */
	private void setData() {
		// Adapters are built only for the lists fetched so far. Each wheel is then moved to the
		// index whose name equals the current name; if nothing matches, that wheel keeps its
		// position.
		if (provinceNameList != null) {
			pAdapter = new ArrayWheelAdapter<String>(this, mProvincesData);
			mViewProvince.setViewAdapter(pAdapter);
		}
		if (cityNameList != null) {
			cAdapter = new ArrayWheelAdapter<String>(this, mCitysData);
			mViewCity.setViewAdapter(cAdapter);
		}
		if (areaNameList != null) {
			aAdapter = new ArrayWheelAdapter<String>(this, mAreaData);
			mViewDistrict.setViewAdapter(aAdapter);
		}

		if (provinceNameList != null) {
			for (int k = 0; k < provinceNameList.size(); k++) {
				if (provinceNameList.get(k).equals(mCurrentProviceName)) {
					mViewProvince.setCurrentItem(k);
					break;
				}
			}
		}
		if (cityNameList != null) {
			for (int k = 0; k < cityNameList.size(); k++) {
				if (cityNameList.get(k).equals(mCurrentCityName)) {
					mViewCity.setCurrentItem(k);
					break;
				}
			}
		}
		if (areaNameList != null) {
			for (int k = 0; k < areaNameList.size(); k++) {
				if (areaNameList.get(k).equals(mCurrentAreaName)) {
					mViewDistrict.setCurrentItem(k);
					break;
				}
			}
		}
	}

	/**
	 * 根据当前的省, 更新市WheelView的信息
	 */
	private void updateCities() {
		// Reads the province from the wheel position. GetCityList then keeps the saved tempCity if
		// that city exists in the new province, otherwise it takes the first city.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvincesData[pCurrent];

		GetCityList(mCurrentProviceName);

	}

	/**
	 * 根据当前的省,城市, 更新区WheelView的信息
	 */
	private void updateAreas() {
		// Both positions are read again because the city wheel may have just been given a new
		// adapter by a province change.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvincesData[pCurrent];

		int cCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitysData[cCurrent];
		GetAreaList(mCurrentProviceName, mCurrentCityName);
	}

	/**
	 * Sends the validated values. parentLocation is the street detail, stored as address; location
	 * is the province/city/area string.
	 */
	private void saveAddress(final String parents, final String mobile,
			final String location, final String parentLocation) {
		Api2 api = new Api2(this, new AjaxCallBack<String>() {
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
				System.out.println("地址修改--->" + t);
				closeProgressDialog();
				try {
					BaseBean baseEntity = new Gson().fromJson(t, BaseBean.class);
					if (baseEntity != null) {
						if (baseEntity.result == 1) {
							Intent dataIntent = new Intent();
							// The caller receives the values that were sent, not a copy read back
							// from the server.
							dataIntent.putExtra("bean", newAddressBean);
							setResult(RESULT_OK, dataIntent);
							finish();
						} else {
							showShortToast(baseEntity.msg);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// This must be set before the request starts, because onSuccess reads the field when the
		// response arrives.
		newAddressBean = new AddressBean();
		newAddressBean.parents = parents;
		newAddressBean.address = parentLocation;
		newAddressBean.location = location;
		newAddressBean.mobile = mobile;
		// The user id comes from mainApp; the other arguments match the order of saveAddress's own
		// parameters.
		api.saveDeliverInfo(mainApp.getUserIdStr(), parents, mobile, location,
				parentLocation);
	}

}
