/*
 * Response wrapper that holds one user profile next to the inherited result fields.
 */
package com.alrorex.eastchild.bean;

import java.io.Serializable;

/**
 * @说明：用户实体类
 * 
 */
public class UserEntity extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserBean user;

}
