/*
 * Content-type list response in which each entry is a plain BaseBean.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：内容类型bean
 * 
 */
public class ContentListBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public ArrayList<BaseBean> contentTypes;
}
