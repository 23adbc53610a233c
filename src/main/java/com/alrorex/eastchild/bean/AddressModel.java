/*
 * Response wrapper that holds one delivery address next to the inherited result fields.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：地址实体类
 * 
 */
public class AddressModel extends BaseBean{
	private static final long serialVersionUID = 1L;

	public AddressBean deliver;

}
