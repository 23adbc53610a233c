/*
 * Age-group list response in which each entry is a plain BaseBean.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：年龄段bean类
 * 
 */
public class AgeListBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public ArrayList<BaseBean> contentAges;
}
