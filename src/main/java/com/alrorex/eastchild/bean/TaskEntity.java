/*
 * Task list response that holds tasks and the server's recordCount.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：任务实体类
 * 
 */
public class TaskEntity extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int recordCount;
	public ArrayList<TaskBean> tasks;
}
