/*
 * Full detail of one content item in a task. Unlike ContentsBean, Area is a String and ContentFile
 * is a nested DetailContentFile object.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：查询单个任务的content
 * 
 */
public class SingleTaskDetailBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int Id;
	public String ImageUrl;	//图片地址
	public double TotalPrice;
	public String Title;
	public int ContentId;
	public String ContentTypeStr;
	public int ContentType;
	public int Age;
	public String AgeStr;
	public String Area;
	public String AreaStr;
	public String Number;
	public String Press;
	public String Author;
	public DetailContentFile ContentFile;
	
}
