/*
 * File record for a content item, with its file id, names, file type, content id and pack id.
 */
package com.alrorex.eastchild.bean;

/**
 * @说明：查询单个任务的Content
 * 
 */
public class DetailContentFile extends BaseBean {
	private static final long serialVersionUID = 1L;

	public int FileId;
	public String FileName;
	public int FileType;
	public String SaveName;
	public int ContentId;
	public int PackId;
	
}
