/*
 * Keeps the current user and baby objects in memory and copies their fields into the default
 * shared preferences as strings, so those values outlast the process while the bean fields do not.
 * Every getter reads a string preference and every setter writes through setPreference, which
 * deletes the key instead of storing an empty value. setUserBean and setBabyBean do the bulk
 * writes: a non-null bean copies its fields across, and a null one blanks them. A static instance
 * set in onCreate gives other classes access without a Context.
 */
package com.alrorex.eastchild;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alrorex.eastchild.bean.BabyInfoBean;
import com.alrorex.eastchild.bean.UserBean;

public class EastChildApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getInstance called before then returns null.
	 */
	private static EastChildApplication instance;
	private SharedPreferences mPrefs;
	private NotificationManager mNotificationManager;

	private UserBean userBean;
	private BabyInfoBean bInfoBean;

	@Override
	public void onCreate() {
		super.onCreate();
		EastChildApplication.instance = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static EastChildApplication getInstance() {
		return instance;
	}

	/**
	 * Returns "" when the key is absent, which is also what any key cleared by setPreference reads
	 * as.
	 */
	public String getPreference(String PrefId) {
		return getPreference(PrefId, "");
	}

	public String getPreference(String PrefId, String defaultValue) {
		return mPrefs.getString(PrefId, defaultValue);
	}

	public void setPreference(String PrefId, String value) {
		// A null or empty value removes the key rather than storing it, so setPreference("Mobile",
		// "") followed by getPreference("Mobile", "x") returns "x". commit writes synchronously on
		// the calling thread.
		if (TextUtils.isEmpty(value))
			mPrefs.edit().remove(PrefId).commit();
		else
			mPrefs.edit().putString(PrefId, value).commit();
	}

	public BabyInfoBean getBabyBean() {
		return bInfoBean;
	}

	/**
	 * Only LocationStr is persisted from the baby bean; the bean itself lives only in memory.
	 */
	public void setBabyBean(BabyInfoBean bInfoBean) {
		this.bInfoBean = bInfoBean;
		if (bInfoBean != null) {
			setLocationStr(bInfoBean.LocationStr);
		} else {
			setLocationStr("");
		}

	}

	public NotificationManager getNotificationManager() {
		// The service is looked up on the first call and cached for every later one.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	public String getLocationStr() {
		return getPreference("LocationStr");
	}

	public void setLocationStr(String location) {
		setPreference("LocationStr", location);
	}

	public UserBean getUserBean() {
		return userBean;
	}

	/**
	 * The field and the preferences are updated together, but getters such as getMobile read only
	 * the preferences.
	 */
	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
		if (userBean != null) {
			// Concatenating with "" turns the id into its string form for storage.
			setUserId(userBean.UserId + "");
			setMobile(userBean.Mobile);
			setPhoto(userBean.Photo);
			setRealName(userBean.RealName);
			setNickName(userBean.NickName);
			setLocation(userBean.Location);
			setBirthdayStr(userBean.BirthdayStr);
			setSexStr(userBean.SexStr);
			setParents(userBean.Parents);
			setParentMobile(userBean.ParentMobile);
			setParentLoaction(userBean.ParentLoaction);
		} else {
			setUserId("");
			setMobile("");
			setPhoto("");
			setRealName("");
			setNickName("");
			setLocation("");
			setBirthdayStr("");
			setSexStr("");
			setParents("");
			setParentMobile("");
			setParentLoaction("");
			// mesStatus is cleared only in this null branch; the non-null branch leaves any stored
			// value in place.
			setMesStatus("");
		}
	}

	public String getUserIdStr() {
		return getPreference("UserId");
	}

	public void setUserId(String userId) {
		setPreference("UserId", userId);
	}

	public String getSexStr() {
		return getPreference("SexStr");
	}

	public void setSexStr(String sexStr) {
		setPreference("SexStr", sexStr);
	}

	public String getParentMobile() {
		return getPreference("ParentMobile");
	}

	public void setParentMobile(String parentMobile) {
		setPreference("ParentMobile", parentMobile);
	}

	public String getParentLoaction() {
		return getPreference("ParentLoaction");
	}

	public void setParentLoaction(String parentLoaction) {
		setPreference("ParentLoaction", parentLoaction);
	}

	public String getMobile() {
		return getPreference("Mobile");
	}

	public void setMobile(String mobile) {
		setPreference("Mobile", mobile);
	}

	public String getPhoto() {
		return getPreference("Photo");
	}

	public void setPhoto(String photo) {
		setPreference("Photo", photo);
	}

	public String getRealName() {
		return getPreference("RealName");
	}

	public void setRealName(String realName) {
		setPreference("RealName", realName);
	}

	public String getNickName() {
		return getPreference("NickName");
	}

	public void setNickName(String nickName) {
		setPreference("NickName", nickName);
	}

	public String getBirthdayStr() {
		return getPreference("BirthdayStr");
	}

	public void setBirthdayStr(String birthdayStr) {
		setPreference("BirthdayStr", birthdayStr);
	}

	public String getLocation() {
		return getPreference("Location");
	}

	public void setLocation(String location) {
		setPreference("Location", location);
	}

	public String getParents() {
		return getPreference("Parents");
	}

	public void setParents(String parents) {
		setPreference("Parents", parents);
	}

	public String getMesStatus() {
		return getPreference("mesStatus");
	}

	public void setMesStatus(String mesStatus) {
		setPreference("mesStatus", mesStatus);
	}
	


}
