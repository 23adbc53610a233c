/*
 * A GridView that measures itself at the full height of all its rows, so that inside a ScrollView
 * the outer view does all the scrolling.
 */
package com.alrorex.eastchild.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @说明：放在ScrollView里的GridView，一次显示全部行，不自己滚动
 * 
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度用AT_MOST加一个很大的值，让GridView量出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 keeps the size within the 30 bits MeasureSpec uses for sizes; the
		// top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
