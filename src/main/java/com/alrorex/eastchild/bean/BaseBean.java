/*
 * Base class for the response and list-item beans, with a result code, a message, and id, text and
 * selection fields.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：最基本的实体类
 * 
 */
public class BaseBean implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int result;	//服务器返回结果
	public String msg;
	public int cateId;	//显示数据的id
	public String Text;	//显示数据的名字
	public int ContentTypeId;
	public int ContentAgeId;
	public boolean selectFlag;
	
	/**
	 * Sets only cateId and Text, so the other fields keep their defaults of 0, null and false.
	 */
	public BaseBean(int cateId, String text) {
		this.cateId = cateId;
		this.Text = text;
	}
	
	public BaseBean() {
		
	}
	
}
