/*
 * Forgot-password response with a result code, a message and a URL, declared without BaseBean.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：忘记密码bean类
 * 
 */
public class ForgetPwdBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int result;
	public String msg;
	public String url;

}
