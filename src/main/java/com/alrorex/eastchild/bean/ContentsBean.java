/*
 * One content item in an activity, with price, type, age and area codes and their display strings.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：内容实体类
 * 
 */
public class ContentsBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int Id;
	public String ImageUrl;
	/**
	 * TotalPrice is a boxed Float, so it stays null when unset, and unboxing a null value throws
	 * NullPointerException.
	 */
	public Float TotalPrice;
	public String Title;
	public int ContentId;	//内容id
	public String ContentTypeStr;	//类型string
	public int ContentType;	//类型
	public int Age;
	public String AgeStr;
	public int Area;	//区域
	public String AreaStr;	//区域描述
	public String Number;	//数量
	public String Press;	//出版社
	public String Author;	//作者
	public String ContentFile;	//内容描述
}
