/*
 * Response wrapper that holds one postage entry next to the inherited result fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：邮费实体类
 * 
 */
public class PostageEntity extends BaseBean {
	private static final long serialVersionUID = 1L;

	public PostageBean postage;
}
