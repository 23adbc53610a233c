/*
 * Third-party login response with the matched user, the third-party user id and the login type.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：第三方登录返回结果bean
 * 
 */
public class ThirdLoginResultBean extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public UserBean user;
	public String thirdUserId;
	public int loginType;

}
