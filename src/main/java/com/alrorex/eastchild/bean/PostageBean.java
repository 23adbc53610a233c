/*
 * Postage entry for one area with Price and FreePrice amounts.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：邮费实体类
 * 
 */
public class PostageBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int Id;
	public String Area;
	public double Price;
	public double FreePrice;
	
}
