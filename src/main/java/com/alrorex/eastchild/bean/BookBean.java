package com.alrorex.eastchild.bean;

/**
 * @说明：书籍实体类
 * 
 */
public class BookBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int Id;
	public int ContentId;	//内容id
	public String ContentTypeStr;	//类型string
	public int ContentType;	//类型
	public int Area;	//区域
	public String AreaStr;	//区域描述
	public String Title;	//标题
	public double TotalPrice;	//价格
	public String Number;	//数量
	public String Press;	//出版社
	public String Author;	//作者
	/**
	 * ContentFile is a String here but a DetailContentFile object in SingleTaskDetailBean.
	 */
	public String ContentFile;	//内容描述
	public String ImageUrl;	//图片URL
}
