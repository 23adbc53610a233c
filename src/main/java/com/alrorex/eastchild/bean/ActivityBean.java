package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：活动实体类
 * 
 */
public class ActivityBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int ActivityId;	//活动id
	public String ActiveName;	//活动名称
	public double OriginalPrice;	//原价
	public double TotalPrice;	//现价
	public int Type;	//类型
	public String Introduce;	//简介
	public String PicUrl;	//图片Url
	public String ContentIds;	//内容id
	/**
	 * Stays null unless assigned; ContentIds is a separate String and is not derived from this
	 * list here.
	 */
	public ArrayList<ContentsBean> Contents;	//活动内容
	
}
