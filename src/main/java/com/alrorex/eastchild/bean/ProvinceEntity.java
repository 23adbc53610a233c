/*
 * Response that carries province names as a list of strings.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

/**
 * @说明：省份实体类
 * 
 */
public class ProvinceEntity extends BaseBean {
	private static final long serialVersionUID = 1L;

	public ArrayList<String> provincesList;
	
}
