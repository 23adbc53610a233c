/*
 * One notice with title, content, publish and create times, where IsRead and the times are
 * strings.
 */
package com.alrorex.eastchild.bean;

public class NotesBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	public int NoteId;
	public String Title;
	public String Content;
	public String PublishTime;
	public String CreateTime;
	public String IsRead;	//是否阅读
	public String PublishTimeStr; //时间
	
}
