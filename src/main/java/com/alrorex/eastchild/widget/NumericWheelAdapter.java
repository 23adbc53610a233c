/*
 * Gives a wheel the consecutive integers minValue through maxValue. Item index i shows minValue +
 * i, formatted with a String.format pattern when one is set.
 */
package com.alrorex.eastchild.widget;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * @说明：滚轮的数字适配器，显示 minValue 到 maxValue 的数字
 * 
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	// 格式，例如"%02d"；为null时直接显示数字
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0 to count-1 give null. For example, with 1 to 12 and "%02d", index 2
		// gives "03" and index 12 gives null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// max小于min时没有条目
		return Math.max(0, maxValue - minValue + 1);
	}
}
