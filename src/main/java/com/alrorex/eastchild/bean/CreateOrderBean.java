/*
 * Order request data holding the user, order name, address, postage, total money, shopping-cart
 * ids and one detail item per ordered product.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @说明：创建订单实体类
 * 
 */
public class CreateOrderBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String orderName;
	public String adress;
	public double postage;
	public double money;
	public String shopCarIds;
	public int ordertype;
	public ArrayList<CreateOrderItem> details;
}
