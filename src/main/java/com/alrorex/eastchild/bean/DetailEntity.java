/*
 * Declares no fields of its own and carries only the inherited BaseBean fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：查询单个任务的实体
 * 
 */
public class DetailEntity extends BaseBean {
	private static final long serialVersionUID = 1L;
	
}
