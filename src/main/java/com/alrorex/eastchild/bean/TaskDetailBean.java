/*
 * One entry in a task, which links a content item by id, type and title and has its own status.
 */
package com.alrorex.eastchild.bean;

public class TaskDetailBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int DetailsId;	//任务详情id
	public int TaskId;	//任务id
	public int ContentType;
	public String ContentTypeStr;
	public int ContentId;
	public String ContentTitle;
	public int Status;
}
