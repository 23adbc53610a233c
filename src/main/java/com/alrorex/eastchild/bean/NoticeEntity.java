/*
 * Notice list response that holds notes and the server's recordCount.
 */
package com.alrorex.eastchild.bean;

import java.util.ArrayList;

public class NoticeEntity extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int recordCount;
	public ArrayList<NotesBean> notes;
}
