package com.alrorex.eastchild.bean;

/**
 * @说明：宝宝信息
 * 
 */
public class BabyInfoBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int UserId;
	public String Password;	//密码
	public String UserName;	//用户名
	public String NickName;	//昵称
	public int Sex;		//性别
	/**
	 * Each raw value such as Sex or Birthday has a separate Str field, and nothing here keeps the
	 * pair consistent.
	 */
	public String SexStr;	//性别描述
	public String Birthday;	//出生年月
	public String BirthdayStr;	//出生年月描述
	public String Photo;	//头像图片
	public String PhotoStr;	//头像图片描述
	public String Location;		//住址
	public String LocationStr;	//住址描述
	public String Parents;	//家长
	public String ParentLoaction;	//家长住址
	public String ParentMobile;	//家长电话号码
	public String RealName;	//真实姓名
	
}
