/*
 * Minimal response with only a result code and a message, declared without BaseBean.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：返回参数
 * 
 */
public class ResultStatusBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int result;
	public String msg;

}
