/*
 * Response wrapper that holds one content detail next to the inherited result fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：查询单个任务的content
 * 
 */
public class SingleTaskDetailEntity extends BaseBean {
	private static final long serialVersionUID = 1L;

	public SingleTaskDetailBean content;

}
