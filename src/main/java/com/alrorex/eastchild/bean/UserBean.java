/*
 * User profile with id, password, mobile, nickname, display strings for sex and birthday,
 * location, photo and parent details.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：用户实体类
 * 
 */
public class UserBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int UserId;
	public String password;
	public String Mobile;
	public String NickName;
	public String SexStr;
	public String BirthdayStr;
	public String Location;
	public String Photo;
	public String Parents;
	public String ParentLoaction;
	public String ParentMobile;
	public String RealName;

}
