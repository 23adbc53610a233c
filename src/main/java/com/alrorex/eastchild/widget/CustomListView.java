/*
 * A ListView that measures itself at the full height of all its items, so every row is laid out
 * and a surrounding ScrollView does the scrolling.
 */
package com.alrorex.eastchild.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @说明：放在ScrollView里的ListView，一次显示全部条目，不自己滚动
 * 
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度用AT_MOST加一个很大的值，让ListView量出全部条目的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size within MeasureSpec's 30 size bits; the top two
		// bits carry the AT_MOST mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
