/*
 * Serializable address record whose user id, address, mobile, parents and location are all kept as
 * strings.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：服务器返回地址
 * 
 */
public class AddressBean implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String userId;
	public String address;
	public String mobile;
	public String parents;
	public String location;
	
}
