/*
 * Response wrapper that holds one baby profile next to the inherited result fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：宝宝信息
 * 
 */
public class BabyInfoEntity extends BaseBean {
	private static final long serialVersionUID = 1L;

	public BabyInfoBean user;
}
