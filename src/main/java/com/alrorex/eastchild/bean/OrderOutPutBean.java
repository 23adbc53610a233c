/*
 * Created-order response with an order code, an amount and an order record id.
 */
package com.alrorex.eastchild.bean;

public class OrderOutPutBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	public String orderCode;
	public double Amount;
	public int orderRecordId;
	
}
