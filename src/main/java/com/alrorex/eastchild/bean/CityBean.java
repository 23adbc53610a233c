/*
 * Response that carries city names as a list of strings.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：城市的实体类
 * 
 */
public class CityBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public ArrayList<String> cityList;
	
}
