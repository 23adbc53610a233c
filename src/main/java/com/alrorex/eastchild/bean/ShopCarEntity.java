/*
 * Shopping cart response that holds cart rows and the recordCount sent with them.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：购物车内容
 * 
 */
public class ShopCarEntity extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int recordCount;	//记录数
	public ArrayList<ShopCarBean> shoppingcars;
}
