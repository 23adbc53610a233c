/*
 * One order line with its goods name, related item id, type and money.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：创建订单详情实体类
 * 
 */
public class CreateOrderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String goodName;
	public int RelationId;
	public int Type;
	public double Money;
}
