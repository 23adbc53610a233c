/*
 * One task with its id, owning user, star, status and its list of task detail entries.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：任务单实体类
 * 
 */
public class TaskBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int TaskId;	//任务id
	public int UserId;	//用户id
	public int Star;
	public int Status;
	public boolean isFake;
	public ArrayList<TaskDetailBean> TaskDetails;
}
