/*
 * Shopping cart row holding the cart, user and related item ids, the item's type, image, price and
 * title, plus money, count and a checked flag.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：购物车内容
 * 
 */
public class ShopCarBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	
	public int CarId;
	public int UserId;
	public int Type;	//类型
	public int RelationId;
	public String RelationTypeTxt;
	public String RelationImgUrl;
	public double RelationPrice;
	public int RelationType;
	public String RelationTitle;
	public double Money;
	public int Number;	//数量
	public boolean CheckFlag;
	
	public boolean ShowFlag;
	public boolean ShowNumber;
	
}
