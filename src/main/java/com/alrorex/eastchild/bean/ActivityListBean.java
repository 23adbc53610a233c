/*
 * Response wrapper that holds a list of activities with the inherited result and message fields.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：活动列表实体类
 * 
 */
public class ActivityListBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public ArrayList<ActivityBean> activitys;
}
