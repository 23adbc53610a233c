/*
 * Response that carries area names as a list of strings.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：区域实体类
 * 
 */
public class AreaBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<String> areaList;
}
