/*
 * Verification-code response with a result, a message and the code itself, which can also be read
 * and set through a getter and a setter.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：验证码bean类
 * 
 */
public class YZCodeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int result;
	public String msg;
	public String codeNum;

	public String getCodeNum() {
		return codeNum;
	}

	public void setCodeNum(String codeNum) {
		this.codeNum = codeNum;
	}
	
}
