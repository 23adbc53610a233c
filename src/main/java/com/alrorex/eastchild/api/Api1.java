/*
 * Sends form requests to the app's server, one public method per endpoint, each passed to
 * Client.post. Every method follows the same steps: it builds the URL from ROOT_URL plus a fixed
 * path, fills a new AjaxParams with string values, logs a summary, and posts. All calls on one
 * instance share the Context and AjaxCallBack given to the constructor, so every response from
 * that instance arrives at the same callback. No method returns a value or keeps per-request
 * state, so the methods need no particular call order.
 */
package com.alrorex.eastchild.api;

import android.content.Context;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Holds no request state beyond the two fields below, so one instance can send any number of
 * requests in turn.
 */
public class Api1 {
	/**
	 * A compile-time constant; while it is true, log writes every request summary to logcat.
	 */
	public static final boolean DEBUG_ENABLED = true;
	private static final String ROOT_URL = System.getProperty("eastchild.rootUrl", "http://203.0.113.10:8006/");
	/**
	 * Static and not final, so changing it changes the log tag for every instance.
	 */
	static String TAG = "Api";
	/**
	 * Public and mutable: assigning a new callback sends the responses of later calls to it.
	 */
	public AjaxCallBack<String> mCallBack;
	public Context mContext;

	/**
	 * Stores both arguments without checks; a null callback or context is passed on to Client.post
	 * unchanged.
	 */
	public Api1(Context context, AjaxCallBack<String> callBack) {
		mCallBack = callBack;
		mContext = context;
	}

	/**
	 * Only debug-level output, gated by DEBUG_ENABLED; it has no effect on what is sent.
	 */
	private static void log(String msg) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 检查更新
	 */
	public void appUpdate() {
		String url = ROOT_URL + "Mobile/UpdateVersion";
		AjaxParams paramMap = new AjaxParams();
		// The type value is fixed at "1"; callers cannot choose it.
		paramMap.put("type", "1");
		log("appUpdate:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取任务列表
	 */
	public void GetTaskList(int uid, int pageIndex, int pageSize,
			int orderbytype) {
		String url = ROOT_URL + "Mobile/GetTaskList";
		AjaxParams paramMap = new AjaxParams();
		// Appending "" turns each int into its decimal string, so uid 42 is sent as "42" and
		// pageIndex 0 as "0".
		paramMap.put("uid", uid + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");
		paramMap.put("orderbytype", orderbytype + "");

		log("GetTaskList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 */
	public void longin(String username, String password) {
		String url = ROOT_URL + "Mobile/Login";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("userName", username);
		paramMap.put("pwd", password);

		// Logs only the user name rather than the whole map, so the password does not reach the
		// log.
		log("longin:userName=" + username);

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @param type
	 */
	public void getVerCode(String mobile, int type) {
		String url = ROOT_URL + "Mobile/SendVerification";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("mobile", mobile);
		// The int type becomes a string, so type 2 is sent as "2".
		paramMap.put("type", type + "");

		log("getVerCode:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 
	 * 注册
	 */
	public void registerUser(String mobile, String password, String code) {
		String url = ROOT_URL + "Mobile/RegisterUser";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("mobile", mobile);
		paramMap.put("pwd", password);
		paramMap.put("code", code);

		// Logs only the mobile number, which keeps the password and code out of the log.
		log("registerUser:mobile=" + mobile);

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 验证验证码
	 * 
	 * @param code
	 *            验证码
	 * @param mobile
	 *            手机号
	 */
	public void ConfirmVerification(String code, String mobile) {
		String url = ROOT_URL + "Mobile/ConfirmVerification";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("code", code);
		paramMap.put("mobile", mobile);

		log("ConfirmVerification:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 密码设置
	 * 
	 * @param uid
	 *            用户ID
	 * @param newpwd
	 * @param oldpwd
	 *            原始密码
	 * @param type
	 */
	public void setNewPassword(String uid, String newpwd, String oldpwd,
			int type) {
		String url = ROOT_URL + "Mobile/SetNewPassword";
		AjaxParams paramMap = new AjaxParams();
		// uid is already a String here, so appending "" changes nothing except turning a null uid
		// into the text "null".
		paramMap.put("uid", uid + "");
		paramMap.put("newPassword", newpwd);
		paramMap.put("oldPassword", oldpwd);
		paramMap.put("type", type + "");

		// Logs uid and type only, so neither password value reaches the log.
		log("SetNewPassword:uid=" + uid + " type=" + type);

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 上传头像
	 * 
	 * @param uid
	 * @param imagedata
	 *            图片数据
	 */
	public void PhotoUpdate(int uid, String imagedata) {
		String url = ROOT_URL + "Mobile/PhotoUpdate";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("imagedata", imagedata);

		// The whole map is logged, so the full imagedata string is written to logcat.
		log("PhotoUpdate:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 *            用户ID
	 */
	public void GetUserInfo(String uid) {
		String url = ROOT_URL + "Mobile/GetUserInfo";
		AjaxParams paramMap = new AjaxParams();
		// As in setNewPassword, a null uid is sent as the text "null".
		paramMap.put("uid", uid + "");

		log("GetUserInfo:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 保存用户信息
	 */
	public void SavePersonInfo(int uid, String realMame, String nickName,
			String birthday, int sex, String location, String parentName,
			String phone, String parentLocation) {
		String url = ROOT_URL + "Mobile/SavePersonInfo";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		// Keys are sent exactly as written, so renaming one changes what the server receives.
		paramMap.put("realMame", realMame);
		paramMap.put("nickName", nickName);
		paramMap.put("birthday", birthday);
		// sex is an int sent as its decimal string, for example 1 becomes "1".
		paramMap.put("sex", sex + "");
		paramMap.put("location", location);
		paramMap.put("parentName", parentName);
		paramMap.put("phone", phone);
		paramMap.put("parentLocation", parentLocation);

		log("SavePersonInfo:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取个人中心信息
	 */
	public void GetPersonCenterInfo(int uid) {
		String url = ROOT_URL + "Mobile/GetPersonCenterInfo";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		log("GetPersonCenterInfo:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取我的浏览内容列表
	 */
	public void GetMyViewContentList(int uid, int pageIndex, int pageSize) {
		String url = ROOT_URL + "Mobile/GetMyViewContentList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");

		log("GetMyViewContentList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 我的购买列表
	 */
	public void GetMyBuyContentList(int uid, int pageIndex, int pageSize) {
		String url = ROOT_URL + "Mobile/GetMyBuyContentList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");

		log("GetMyBuyContentList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 省份列表
	 */
	public void GetProvinceList() {
		String url = ROOT_URL + "Mobile/GetProvinceList";
		// Sends an empty parameter map; the endpoint path alone selects the data.
		AjaxParams paramMap = new AjaxParams();
		log("GetProvinceList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 城市列表，通过省份
	 */
	public void GetCityList(String province) {
		String url = ROOT_URL + "Mobile/GetCityList";
		AjaxParams paramMap = new AjaxParams();
		// The province string is passed as-is; the caller supplies the exact value the server
		// expects.
		paramMap.put("province", province);
		log("GetCityList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 区列表，通过城市
	 */
	public void GetAreaList(String province, String city) {
		String url = ROOT_URL + "Mobile/GetAreaList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("province", province);
		paramMap.put("city", city);
		log("GetAreaList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	public void GetActivityById(int id) {
		String url = ROOT_URL + "Mobile/GetActivityById";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("id", id + "");
		log("GetActivityById:" + paramMap.toString());
		// Same single-id pattern as GetContentById, with the int id sent as a string.
		Client.post(mContext, url, paramMap, mCallBack);
	}

	public void AddShoppingCar(int uid, int relationid, int type, Double price) {
		String url = ROOT_URL + "Mobile/AddShoppingCar";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("relationid", relationid + "");
		paramMap.put("type", type + "");
		// price is a boxed Double, so concatenation gives Double.toString output: 12.5 becomes
		// "12.5", 10000000.0 becomes "1.0E7", and a null price becomes "null".
		paramMap.put("price", price + "");

		log("AddShoppingCar:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	public void GetShoppingCarList(int uid, int pageIndex, int pageSize,
			int orderbytype) {
		String url = ROOT_URL + "Mobile/GetShoppingCarList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");
		paramMap.put("orderbytype", orderbytype + "");

		log("GetShoppingCarList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	public void DeleteShoppingCarByIds(String ids) {
		String url = ROOT_URL + "Mobile/DeleteShoppingCarByIds";
		AjaxParams paramMap = new AjaxParams();
		// The ids string is sent as one value, so its list format is up to the caller.
		paramMap.put("ids", ids);
		log("DeleteShoppingCarByIds:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 消息列表
	 */
	public void GetNoteList(int uid, int pageIndex, int pageSize,
			int orderbytype) {
		String url = ROOT_URL + "Mobile/GetNoteList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");
		paramMap.put("orderbytype", orderbytype + "");

		log("GetNoteList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 设置消息已读
	 */
	public void SetAlreadyReadNoteStatus(int uid, String ids) {
		String url = ROOT_URL + "Mobile/SetAlreadyReadNoteStatus";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		// Like DeleteShoppingCarByIds, several ids travel as one caller-formatted string.
		paramMap.put("ids", ids);

		log("SetAlreadyReadNoteStatus:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 清空信息
	 */
	public void ClearNoteList(int uid, String ids) {
		String url = ROOT_URL + "Mobile/ClearNoteList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		// Uses the same uid plus ids-string shape as SetAlreadyReadNoteStatus, sent to a different
		// endpoint.
		paramMap.put("ids", ids);

		log("ClearNoteList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 保存是否推送消息
	 */
	public void SaveIsPost(int uid, int type) {
		String url = ROOT_URL + "Mobile/SaveIsPost";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid + "");
		// type is the only setting sent; its meaning is defined by the server.
		paramMap.put("type", type + "");
		log("SaveIsPost:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取书籍详情
	 * 
	 * @param id
	 */
	public void GetContentById(int id) {
		String url = ROOT_URL + "Mobile/GetContentById";
		AjaxParams paramMap = new AjaxParams();
		// The int id is sent as its decimal string, for example 7 becomes "7".
		paramMap.put("id", id + "");

		log("GetContentById:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取运费信息
	 */
	public void GetPostageByArea(String area) {
		String url = ROOT_URL + "Mobile/GetPostageByArea";
		AjaxParams paramMap = new AjaxParams();
		// The area string is sent as-is.
		paramMap.put("area", area);

		log("GetPostageByArea:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 *更新购物车
	 */
	public void UpdateShoppingCarById(int uid,int id,int newNum) {
		String url = ROOT_URL + "Mobile/UpdateShoppingCarById";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid+"");
		paramMap.put("id", id+"");
		// The new count is sent as given; no check for zero or negative values is done here.
		paramMap.put("newNum", newNum+"");
		
		log("UpdateShoppingCarById:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

}
