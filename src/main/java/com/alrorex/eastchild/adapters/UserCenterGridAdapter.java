/*
 * A BookGridViewAdapter under another name: it adds nothing, so every cell binds exactly as in the
 * parent.
 */
package com.alrorex.eastchild.adapters;

import android.content.Context;

import com.alrorex.eastchild.bean.BookBean;

import java.util.ArrayList;

/**
 * 个人中心图书网格适配器：与书城的网格一样，每格显示图片、标题和价格
 *
 */
public class UserCenterGridAdapter extends BookGridViewAdapter {

	public UserCenterGridAdapter(Context c, ArrayList<BookBean> list) {
		super(c, list);
	}
}
