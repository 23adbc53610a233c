/*
 * Shared response bean that adds a flag, a verification code, a photo and a message count to the
 * base fields.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：公共实体类
 * 
 */
public class CommonBean extends BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public boolean isHas;
	public String codeNum;	//验证码
	public String photo;	//特卖实体图
	public int msgCount;	//消息数量
}
