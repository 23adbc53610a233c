/*
 * Response wrapper that holds one activity next to the inherited result and message fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：活动实体类
 * 
 */
public class ActivityEntity extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public ActivityBean activity;	//活动
	
}
