/*
 * Sends a second set of form requests to the same server, using the same steps as Api1: ROOT_URL
 * plus a fixed path, a new AjaxParams, a log line, then Client.post with the shared callback.
 * Several endpoints are also reached through Api1 (UpdateVersion, PhotoUpdate, SetNewPassword,
 * SendVerification, GetContentById, and the bought and viewed lists), but here user ids are
 * Strings passed through without conversion. Some requests fix their paging values instead of
 * taking them from the caller. Login here goes to a different endpoint with a different password
 * key.
 */
package com.alrorex.eastchild.api;

import android.content.Context;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Like Api1, it keeps only the constructor's context and callback, which every method reuses.
 */
public class Api2 {
	public static final boolean DEBUG_ENABLED = true;
	/**
	 * Resolved separately from Api1's copy; both give the same value unless the property changes
	 * between the two class initializations.
	 */
	private static final String ROOT_URL = System.getProperty("eastchild.rootUrl", "http://203.0.113.10:8006/");
	static String TAG = "Api";
	public AjaxCallBack<String> mCallBack;
	public Context mContext;

	/**
	 * Stores both arguments as given; all later requests use them.
	 */
	public Api2(Context context, AjaxCallBack<String> callBack) {
		mCallBack = callBack;
		mContext = context;
	}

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
		// Identical to Api1.appUpdate: the type is fixed at "1".
		paramMap.put("type", "1");
		log("appUpdate:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 是否有新消息
	 * 
	 * @param uid
	 */
	public void hasNewsNote(String uid) {
		String url = ROOT_URL + "Mobile/IsHasNewsNote";
		AjaxParams paramMap = new AjaxParams();
		// The String uid goes into the map directly, with no conversion.
		paramMap.put("uid", uid);
		log("hasNewsNote:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 保存配送信息
	 * 
	 * @param uid
	 * @param parents
	 *            家长姓名
	 * @param mobile
	 * @param location
	 *            收件地址
	 * @param parentLocation
	 *            家长收件地址
	 */
	public void saveDeliverInfo(String uid, String parents, String mobile,
			String location, String parentLocation) {
		String url = ROOT_URL + "Mobile/SaveDeliverInfo";
		AjaxParams paramMap = new AjaxParams();
		// The keys here are parents, location, parentLocation and mobile; parentName and phone are
		// used only by Api1's SavePersonInfo.
		paramMap.put("uid", uid);
		paramMap.put("parents", parents);
		paramMap.put("location", location);
		paramMap.put("parentLocation", parentLocation);
		paramMap.put("mobile", mobile);
		log("saveDeliverInfo:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取配送信息
	 */
	public void getDeliverInfo(String uid) {
		String url = ROOT_URL + "Mobile/GetDeliverInfo";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid);
		log("getDeliverInfo:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 修改头像
	 * @param uid
	 * @param imagedata 头像图片数据
	 */
	public void channgeHeadImg(String uid, String imagedata) {
		// Reaches the same PhotoUpdate endpoint and keys as Api1.PhotoUpdate, but takes uid as a
		// String.
		String url = ROOT_URL + "Mobile/PhotoUpdate";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid);
		paramMap.put("imagedata", imagedata);
		log("channgeHeadImg:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 手机号绑定或注册
	 * @param mobile
	 * @param code
	 * @param thirdUserId
	 * @param loginType
	 */
	public void registerUserBind(String mobile,String code,String thirdUserId,int loginType) {
		String url = ROOT_URL + "Mobile/RegisterUserBind";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("mobile", mobile);
		paramMap.put("code", code);
		paramMap.put("thirdUserId", thirdUserId);
		// loginType is converted to its decimal string; the same key and conversion are used in
		// getThirdLogin.
		paramMap.put("loginType", loginType+"");
		log("registerUserBind:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 第三方登录
	 * @param thirdUserId 第三方平台的用户ID
	 * @param loginType 第三方登录类型
	 */
	public void getThirdLogin(String thirdUserId,int loginType) {
		String url = ROOT_URL + "Mobile/GetThirdLogin";
		AjaxParams paramMap = new AjaxParams();
	
		// Only the third-party id and login type are sent; no password or code goes with this
		// request.
		paramMap.put("thirdUserId", thirdUserId);
		paramMap.put("loginType", loginType+"");
		log("getThirdLogin:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 增加订单信息
	 * 
	 * @param uid
	 * @param money
	 *            订单总金额
	 * @param ordertype
	 * @param adress
	 *            收货地址
	 * @param postage
	 *            邮费
	 * @param details
	 * @param shopCarIds
	 */
	public void addOrderRecord(String uid, double money, int ordertype,
			String adress, double postage, String details, String shopCarIds) {
		String url = ROOT_URL + "Mobile/AddOrderRecord";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid);
		// Doubles become their Double.toString form, so 30.0 is sent as "30.0" and 25.5 as "25.5",
		// not as fixed two-decimal amounts.
		paramMap.put("money", money + "");
		paramMap.put("ordertype", ordertype + "");
		paramMap.put("adress", adress);
		// postage is formatted the same way as money, so 8.0 is sent as "8.0".
		paramMap.put("postage", postage + "");
		paramMap.put("details", details);
		// The cart ids travel as one caller-formatted string, in the same way as
		// DeleteShoppingCarByIds in Api1.
		paramMap.put("shopCarIds", shopCarIds);

		log("addOrderRecord:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 游客登录
	 * @param uid
	 * @param code 验证码
	 */
	public void loginGuest(String uid,String code){
		String url = ROOT_URL + "Mobile/LoginGuest";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid",uid);
		paramMap.put("code",code);
		// The whole map is logged, including the code.
		log("loginGuest:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}
	/**
	 * 增加浏览记录
	 * @param uid 用户ID
	 * @param contentid 内容ID
	 */
	public void addMyViewContent(String uid,int contentid){
		String url = ROOT_URL + "Mobile/AddMyViewContent";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid",uid);
		// contentid is an int converted to its decimal string, while uid stays a String.
		paramMap.put("contentid",contentid+"");
		log("addMyViewContent:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}
	/**
	 * 获取热门内容列表
	 * @param recommend
	 */
	public void getHotContentList(String recommend){
		String url = ROOT_URL + "mobile/GetContentList";
		AjaxParams paramMap = new AjaxParams();
		// Only recommend is sent, with no paging or filter values, unlike getGetContentList.
		paramMap.put("recommend",recommend);
		log("getHotContentList:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 我的购买
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 */
	public void getMyBuyContentList(String uid, int pageIndex, int pageSize) {
		String url = ROOT_URL + "Mobile/GetMyBuyContentList";
		AjaxParams paramMap = new AjaxParams();
		// Same endpoint as Api1.GetMyBuyContentList, but uid is passed through as a String.
		paramMap.put("uid", uid);
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");

		log("getMyBuyContentList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 我的浏览记录
	 */
	public void getMyViewContentList(String uid, int pageIndex, int pageSize) {
		String url = ROOT_URL + "Mobile/GetMyViewContentList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid);
		paramMap.put("pageIndex", pageIndex + "");
		paramMap.put("pageSize", pageSize + "");

		log("getMyViewContentList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取内容年龄段分类
	 */
	public void getContentAgeStyleList() {
		String url = ROOT_URL + "Mobile/GetContentAgeStyleList";
		// Sends an empty map; the server returns the full category list for this path.
		AjaxParams paramMap = new AjaxParams();

		log("getContentAgeStyleList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 获取内容类别分类
	 */
	public void getContentTypeList() {
		String url = ROOT_URL + "Mobile/GetContentTypeList";
		AjaxParams paramMap = new AjaxParams();

		log("getContentTypeList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取活动列表
	 */
	public void getActivityList() {
		String url = ROOT_URL + "Mobile/GetActivityList";
		AjaxParams paramMap = new AjaxParams();
		// Paging is fixed: pageIndex "0", pageSize "9", orderbytype "0", so callers cannot ask for
		// any other page or order.
		paramMap.put("pageIndex", "0");
		paramMap.put("pageSize", "9");
		paramMap.put("orderbytype", "0");

		log("getActivityList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取书籍列表
	 * 
	 * @param pageIndex
	 * @param ContentType
	 * @param AgeStyle
	 * @param kb
	 * @param recommend
	 */
	public void getGetContentList(int pageIndex, int ContentType,
			int AgeStyle, String kb, String recommend) {
		String url = ROOT_URL + "Mobile/GetContentList";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("pageIndex", pageIndex + "");
		// pageSize is fixed at 10 and orderbytype at 0, so only pageIndex, the two filters, kb and
		// recommend vary per call.
		paramMap.put("pageSize", "10");
		paramMap.put("ContentType", ContentType + "");
		paramMap.put("AgeStyle", AgeStyle + "");
		// Concatenation turns the literal 0 into the string "0".
		paramMap.put("orderbytype", 0 + "");
		paramMap.put("kb", kb);
		paramMap.put("recommend", recommend);

		log("getGetContentList:" + paramMap.toString());

		Client.post(mContext, url, paramMap, mCallBack);
	}
	
	/**
	 * 按多个ID获取书籍列表
	 * 
	 * @param ids
	 */
	public void getContentByIds(String ids) {
		String url = ROOT_URL + "Mobile/GetContentListByIds";
		AjaxParams paramMap = new AjaxParams();
		// The ids string is sent as a single value, formatted by the caller.
		paramMap.put("ids", ids);
		log("getContentByIds:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 获取书籍详情
	 * 
	 * @param id
	 */
	public void getContentById(String id) {
		String url = ROOT_URL + "Mobile/GetContentById";
		AjaxParams paramMap = new AjaxParams();
		// Takes the id as a String, where Api1.GetContentById takes an int.
		paramMap.put("id", id);
		log("getContentById:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);

	}

	/**
	 * 修改密码
	 * 
	 * @param uid
	 *            用户ID
	 * @param newPassword
	 *            新密码
	 * @param oldPassword
	 *            原始密码
	 * @param type
	 *            修改类型
	 */
	public void channgePwd(String uid, String newPassword, String oldPassword,
			int type) {
		String url = ROOT_URL + "Mobile/SetNewPassword";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("uid", uid);
		paramMap.put("newPassword", newPassword);
		paramMap.put("oldPassword", oldPassword);
		paramMap.put("type", type + "");
		// Logs uid and type only, keeping both password values out of the log.
		log("channgePwd:uid=" + uid + " type=" + type);
		Client.post(mContext, url, paramMap, mCallBack);

	}

	/**
	 * 发送验证码
	 * 
	 * @param uid
	 * @param mobile
	 * @param type
	 */
	public void getVerCode(String uid, String mobile, int type) {
		String url = ROOT_URL + "Mobile/SendVerification";
		AjaxParams paramMap = new AjaxParams();
		// Adds a uid parameter that Api1.getVerCode does not send.
		paramMap.put("uid", uid);
		paramMap.put("mobile", mobile);
		paramMap.put("type", type + "");
		log("getVerCode:" + paramMap.toString());
		Client.post(mContext, url, paramMap, mCallBack);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 */
	public void longin(String username, String password) {
		// Unlike Api1.longin, this posts to TeacherLogin, sends the password under the key
		// "password" rather than "pwd", and adds source "android".
		String url = ROOT_URL + "Mobile/TeacherLogin";
		AjaxParams paramMap = new AjaxParams();
		paramMap.put("userName", username);
		paramMap.put("password", password);
		paramMap.put("source", "android");
		// Only the user name is logged; the map holding the password is not.
		log("longin:userName=" + username);

		Client.post(mContext, url, paramMap, mCallBack);
	}

}
