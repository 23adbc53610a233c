/*
 * Book list response that holds book entries and a recordCount from the server.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：图书列表实体类
 * 
 */
public class BookListBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int recordCount;
	
	public ArrayList<BookBean> contents;
	
}
